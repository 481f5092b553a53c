/*
 * Concrete binding for the tab-pager layout. mapBindings finds the root and six id'd views, and
 * the private constructor casts the array slots into the base-class fields. mDirtyFlags is guarded
 * by synchronizing on this. invalidateAll sets it to 0x1 and requests a rebind. executeBindings,
 * which updates no views, sets it back to 0, so the flag only tracks whether a rebind is pending.
 */
package com.galmetia.common.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.galmetia.common.ui.R;
import com.google.android.material.tabs.TabLayout;

public class TabPagerBindingImpl extends TabPagerBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final ConstraintLayout mboundView0;
    private long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.viewPager, 1);
        sViewsWithIds.put(R.id.bottomDivider, 2);
        sViewsWithIds.put(R.id.titleText, 3);
        sViewsWithIds.put(R.id.logoImage, 4);
        sViewsWithIds.put(R.id.topDivider, 5);
        sViewsWithIds.put(R.id.tabLayout, 6);
    }

    public TabPagerBindingImpl(DataBindingComponent bindingComponent, @NonNull View view) {
        // 7 slots: the root in slot 0 and the six id'd views in slots 1 to 6.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 7, sIncludes, sViewsWithIds));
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
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    private TabPagerBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The slots come from sViewsWithIds: 5 topDivider, 4 logoImage, 6 tabLayout, 3 titleText,
        // 2 bottomDivider, 1 viewPager, given in the base constructor's parameter order.
        super(bindingComponent, view, 0, (View) bindings[5], (ImageView) bindings[4], (TabLayout) bindings[6], (TextView) bindings[3], (View) bindings[2], (ViewPager2) bindings[1]);
        this.mDirtyFlags = -1;
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
        this.mboundView0 = constraintLayout;
        // Clears the root's plain view tag; setRootTag then records this binding on the root.
        constraintLayout.setTag(null);
        setRootTag(view);
        // Replaces the initial -1 with 0x1 and schedules the first executeBindings pass.
        invalidateAll();
    }
}
