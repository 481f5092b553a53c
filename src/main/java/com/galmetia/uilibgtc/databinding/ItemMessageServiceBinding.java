/*
 * Binds a MsgServiceEntity to a message row, putting its update date, title and message text into
 * three TextViews and using its read state for an ImageView's visibility. Both setViewModel and
 * invalidateAll mark dirty bits before requesting a rebind. executeBindings reads and zeroes the
 * bits inside the lock and updates every view whenever bit 1 or 2 is present. Calling
 * invalidateAll at the end of the constructor guarantees one binding pass even without a model.
 */
package com.galmetia.uilibgtc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galmetia.uilibgtc.BR;
import com.galmetia.uilibgtc.image.DateTextBinding;
import com.galmetia.uilibgtc.message.MsgServiceEntity;

import org.joda.time.DateTime;

public class ItemMessageServiceBinding extends ItemMessageServiceBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts INCLUDES =
    null;

    private static final SparseIntArray VIEW_ID_MAP =
    null;

    private long dirtyFlags = -1L;

    // views
    @androidx.annotation.NonNull
    private final ConstraintLayout rootLayout;

    public ItemMessageServiceBinding(DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // The bindings array has five entries: the root ConstraintLayout at 0 and the bound views
        // at 1 to 4. Nothing is found by id alone, which is why VIEW_ID_MAP is null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, INCLUDES, VIEW_ID_MAP));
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
                dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            if (BR.viewModel == variableId) {
                setViewModel((MsgServiceEntity) variable);
            } else {
                variableSet = false;
            }
            return variableSet;
        }

    /**
     * Marks bit 1, notifies listeners of BR.viewModel, then schedules a rebind. Passing null is
     * allowed; the next pass sends null texts and keeps iconView visible.
     */
    public void setViewModel(MsgServiceEntity modelView) {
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
            dirtyFlags = this.dirtyFlags;
                this.dirtyFlags = 0L;
        }
        DateTime updatedAtEntity = null;
        String subtitleEntity = null;
        String typeEntity = null;
        boolean readEntity = false;
        MsgServiceEntity msgEntity = viewModel;
        // Defaults to View.VISIBLE, which is 0, so iconView stays shown for an unread message or a
        // null model.
        int flagMsgEntity = 0;

        if ((dirtyFlags & 3L) != 0) {
            if (msgEntity != null) {
                readEntity = msgEntity.isRead();
                updatedAtEntity = msgEntity.getUpdateDate();
                typeEntity = msgEntity.getTitle();
                subtitleEntity = msgEntity.getMessage();
            }
            if ((dirtyFlags & 3L) != 0) {
                dirtyFlags |= readEntity ? 8L : 4L;
            }
            // a read message hides its unread flag
            if (readEntity) {
                flagMsgEntity = View.INVISIBLE;
            }
        }
        if ((dirtyFlags & 3L) != 0) {
            this.iconView.setVisibility(flagMsgEntity);
            // titleView receives the date through DateTextBinding, subtitleView the message text
            // and timeView the title, in line with the constructor's field assignment.
            DateTextBinding.setDateText(this.titleView, updatedAtEntity);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, subtitleEntity);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timeView, typeEntity);
        }
    }


    private ItemMessageServiceBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base class receives slots 4, 3, 1 and 2 as iconView, titleView, subtitleView and
        // timeView. The setTag(null) calls below then drop the markers mapBindings relied on.
        super(bindingComponent, root, 0
            , (ImageView) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
        );
        this.iconView.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.timeView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
