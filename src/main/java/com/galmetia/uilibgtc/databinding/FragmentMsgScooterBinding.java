/*
 * Binds an AbnormalInfo model to a ConstraintLayout row: the model supplies a category name, an
 * icon drawable and two flags that show or hide an ImageView and a TextView. setViewModel or
 * invalidateAll marks dirty bits and asks for a rebind. executeBindings then snapshots and clears
 * the bits under the lock and writes the views only when bit 1 or bit 2 was set. The constructor
 * maps thirteen views, hands eleven of them to ScooterBindingBase in a fixed order, and ends with
 * invalidateAll so the first pass runs.
 */
package com.galmetia.uilibgtc.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galmetia.uilibgtc.BR;
import com.galmetia.uilibgtc.R;
import com.galmetia.uilibgtc.view.alert.AbnormalInfo;

public class FragmentMsgScooterBinding extends ScooterBindingBase  {

    private static final ViewDataBinding.IncludedLayouts INCLUDES =
    null;

    /**
     * Views found only by android:id go to slots 5 to 12 of the bindings array, while slots 0 to 4
     * hold the root and the four views the bindings write to.
     */
    private static final SparseIntArray VIEW_ID_MAP =
    new SparseIntArray();
    static {
        VIEW_ID_MAP.put(R.id.iconLeft, 5);
        VIEW_ID_MAP.put(R.id.includedLayout, 6);
        VIEW_ID_MAP.put(R.id.deleteButton, 7);
        VIEW_ID_MAP.put(R.id.categoryBadge, 8);
        VIEW_ID_MAP.put(R.id.buttonBar, 9);
        VIEW_ID_MAP.put(R.id.messageCountViewSql, 10);
        VIEW_ID_MAP.put(R.id.content, 11);
        VIEW_ID_MAP.put(R.id.badge, 12);
    }

    /**
     * Starts with every bit set, so a pending binding is reported before anything is bound. Bit 1
     * marks a new view model and bit 2 a full invalidation.
     */
    private long dirtyFlags = -1L;

    // views
    @androidx.annotation.NonNull
    private final ConstraintLayout rootLayout;

    @androidx.annotation.NonNull
    private final ImageView batteryIcon;

    public FragmentMsgScooterBinding(DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // 13 is the number of slots in the bindings array, indices 0 to 12.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, INCLUDES, VIEW_ID_MAP));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs the flags, so a pending bit 1 is folded into bit 2;
                // both bits lead to the same full rebind in executeBindings.
                dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            if (BR.viewModel == variableId) {
                setViewModel((AbnormalInfo) variable);
            } else {
                variableSet = false;
            }
            return variableSet;
        }

    @Override
    public void setViewModel(AbnormalInfo modelView) {
        this.viewModel = modelView;
        synchronized(this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags;
        synchronized(this) {
            // Copying and zeroing under the lock means a setViewModel on another thread sets fresh
            // bits that the next pass handles, instead of being lost.
            dirtyFlags = this.dirtyFlags;
                this.dirtyFlags = 0L;
        }
        String subtitleSql = null;
        boolean viewModelCmd = false;
        int count = 0;
        Drawable avatarSql = null;
        boolean viewModelFall = false;
        int countFall = 0;
        AbnormalInfo clickHandler = viewModel;

        // A null model leaves the defaults: no subtitle, no drawable, and both flags false, so
        // batteryIcon and timeView end up GONE.
        if ((dirtyFlags & 3L) != 0) {
            if (clickHandler != null) {
                subtitleSql = clickHandler.getCategoryName(getRoot().getContext());
                viewModelCmd = clickHandler.isScooterEvent();
                avatarSql = clickHandler.getIcon(getRoot().getContext());
                viewModelFall = clickHandler.isFallDown();
            }

            if ((dirtyFlags & 3L) != 0) {
                if (viewModelCmd) {
                    dirtyFlags |= 8L;
                } else {
                    dirtyFlags |= 4L;
                }
            }
            if ((dirtyFlags & 3L) != 0) {
                if (viewModelFall) {
                    dirtyFlags |= 32L;
                } else {
                    dirtyFlags |= 16L;
                }
            }

            // Example: isScooterEvent true and isFallDown false make batteryIcon VISIBLE and
            // timeView GONE.
            count = (viewModelCmd) ? View.VISIBLE : View.GONE;
            countFall = (viewModelFall) ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 3L) != 0) {
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.badgeView, avatarSql);
            this.batteryIcon.setVisibility(count);
            this.timeView.setVisibility(countFall);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, subtitleSql);
        }

    }

    private FragmentMsgScooterBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[6]
            , (ImageView) bindings[5]
            , (ImageView) bindings[10]
            , (ImageView) bindings[2]

            , (LinearLayout) bindings[9]
            , (TextView) bindings[12]
            , (TextView) bindings[4]
            , (TextView) bindings[1]
            , (TextView) bindings[11]
            , (TextView) bindings[8]
            , (TextView) bindings[7]
        );
        this.badgeView.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.batteryIcon = (ImageView) bindings[3];
        this.batteryIcon.setTag(null);
        this.timeView.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
