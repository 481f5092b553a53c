/*
 * Binds a layout that has no variables or binding expressions. The constructor maps the root and
 * six id-carrying views into a seven-slot array and passes six of them to ScooterPanelBinding. The
 * dirty flags start at -1, and invalidateAll, run at the end of construction, sets them to 1. So
 * hasPendingBindings reports true until executeBindings resets them to 0, and executeBindings
 * pushes nothing into the views.
 */
package com.galmetia.uilibgtc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galmetia.uilibgtc.R;

public class ParkingFrameBinding extends ScooterPanelBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps each view id to its slot in the array built by mapBindings; slot 0 is kept for the
     * root, so the indexes here run 1 to 6.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // views that carry an id but no binding expression
        sViewsWithIds.put(R.id.contentLayout, 1);
        sViewsWithIds.put(R.id.panelImage, 2);
        sViewsWithIds.put(R.id.rootLayout, 3);
        sViewsWithIds.put(R.id.imageView, 4);
        sViewsWithIds.put(R.id.title, 5);
        sViewsWithIds.put(R.id.subtitleView, 6);
    }

    @NonNull
    private final FrameLayout mRoot;
    private long mDirtyFlags = -1;

    public ParkingFrameBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 7 sizes the bindings array: the root in slot 0 plus the six ids registered
        // above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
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
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    private ParkingFrameBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are reordered to match the parent's parameter order: slot 3 becomes rootLayout, 1
        // contentLayout, 5 titleView, 4 imageView, 2 the image parameter and 6 subtitleView.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[3]
            , (LinearLayout) bindings[1]
            , (AppCompatTextView) bindings[5]
            , (ImageView) bindings[4]
            , (ImageView) bindings[2]
            , (AppCompatTextView) bindings[6]
            );
        this.mRoot = (FrameLayout) bindings[0];
        // Clears the view's tag; setRootTag then stores this binding on root so it can be found
        // again from the view.
        this.mRoot.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first executeBindings pass runs and clears the flags.
        invalidateAll();
    }

}
