/*
 * Concrete binding for the progress-list layout. The public constructor has mapBindings collect
 * the root and three id'd views into an array, and the private constructor casts the array slots
 * into the base-class fields. A long bit set, mDirtyFlags, records pending work and is guarded by
 * synchronizing on this. invalidateAll sets it and requests a rebind, and executeBindings clears
 * it without touching any view.
 */
package com.galmetia.common.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.galmetia.common.ui.R;
import com.galmetia.common.ui.message.livedata.MessageViewModel;
import com.galmetia.uilibgtc.BR;

public class ProgressListBindingImpl extends ProgressListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final ConstraintLayout mboundView0;
    private long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // Maps each view id to its slot in the bindings array. Slot 0 is left for the root, which
        // the private constructor reads as the ConstraintLayout.
        sparseIntArray.put(R.id.recyclerView, 1);
        sViewsWithIds.put(R.id.topDivider, 2);
        sViewsWithIds.put(R.id.progressBar, 3);
    }

    public ProgressListBindingImpl(DataBindingComponent bindingComponent, @NonNull View view) {
        // 4 is the array size: the root in slot 0 plus the three id'd views in slots 1 to 3.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Any other id returns false, so the caller learns this binding does not declare that
        // variable; a value that is not a MessageViewModel fails the cast with ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((MessageViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    private ProgressListBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The slot order follows sViewsWithIds: 2 is topDivider, 3 is progressBar and 1 is
        // recyclerView, passed in the base constructor's parameter order.
        super(bindingComponent, view, 0, (View) bindings[2], (ProgressBar) bindings[3], (RecyclerView) bindings[1]);
        this.mDirtyFlags = -1;
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
        this.mboundView0 = constraintLayout;
        constraintLayout.setTag(null);
        // Records this binding on the root view, after the plain tag above has been cleared.
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void setViewModel(MessageViewModel messageViewModel) {
    }
}
