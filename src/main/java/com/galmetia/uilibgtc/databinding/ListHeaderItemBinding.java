/*
 * Binds a list-header layout whose four views are located by id into fixed slots and handed to
 * ListHeaderBinding. It has no variables and no observed fields, so its binding cycle only sets
 * and clears one dirty bit.
 */
package com.galmetia.uilibgtc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class ListHeaderItemBinding extends ListHeaderBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps resource ids to binding slots for mapBindings; slot 0 is the root, so the four
        // views take slots 1 to 4, matching the casts in the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.galmetia.uilibgtc.R.id.title, 1);
        sViewsWithIds.put(com.galmetia.uilibgtc.R.id.headerButton, 2);
        sViewsWithIds.put(com.galmetia.uilibgtc.R.id.list, 3);
        sViewsWithIds.put(com.galmetia.uilibgtc.R.id.divider, 4);
    }
    
    @NonNull
    private final ConstraintLayout rootLayout;
    
    /**
     * Starts at -1 so every bit reads dirty until the constructor's invalidateAll narrows it to
     * bit 1, the only bit this binding uses.
     */
    private long dirtyFlags = -1L;

    public ListHeaderItemBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus the four views registered in sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ListHeaderItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Field count 0 means nothing is observed, which is why onFieldChange always returns
        // false.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (View) bindings[4]
            , (RecyclerView) bindings[3]
            , (TextView) bindings[1]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId
    ) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
            return true;
    }

    @Override
    protected void executeBindings() {
        // No expressions are bound, so a pass only clears the flags and hasPendingBindings turns
        // false.
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
