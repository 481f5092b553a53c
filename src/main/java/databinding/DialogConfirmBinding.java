/*
 * A data binding for a layout with no variables and no observed fields. The constructor clears the
 * root's tag and registers the root through setRootTag, and each binding hook does nothing and
 * reports no change.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the common confirm dialog layout (dialog_confirm), which binds no variables.
 */
public class DialogConfirmBinding extends ViewDataBinding {

    public DialogConfirmBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 is the count of observed local fields, which fits onFieldChange never having a
        // field to react to.
        super(bindingComponent, root, 0);
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // It returns false for every id, including BR.viewModel, so no variable is ever accepted.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
