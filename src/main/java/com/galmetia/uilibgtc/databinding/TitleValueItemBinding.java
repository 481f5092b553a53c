package com.galmetia.uilibgtc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.galmetia.uilibgtc.BR;
import com.galmetia.uilibgtc.message.MessageBase;

/**
 * Shows a message's type name, title and unread icon. Dirty bits: 0 message, 1 full rebind. Mask 3
 * covers both.
 */
public class TitleValueItemBinding extends TitleValueBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // No id table: all four slots are filled from layout tags.
        sViewsWithIds = null;
    }
    
    @NonNull
    private final ConstraintLayout rootLayout;
    
    private long dirtyFlags = -1L;

    public TitleValueItemBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private TitleValueItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Field count 0: the message is not observed. Changes inside it show only after
        // setViewModel or invalidateAll.
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (ImageView) bindings[3]
            );
        this.titleView.setTag(null);
        this.valueView.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.iconView.setTag(null);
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
                dirtyFlags = 2L;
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
        boolean variableSet = true;
        if (BR.message == variableId) {
            setViewModel((MessageBase) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bound under BR.message, not BR.viewModel.
     */
    public void setViewModel(MessageBase viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.message);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        MessageBase model = viewModel;
        MessageBase.ScooterModel2 modelType = null;
        String modelTitle = null;
        // Stays 0 when the message or its type is null.
        int modelTypeNameRes = 0;
        long dirtyFlagsModel = dirtyFlags & 3L;
        int iconViewVisibility;
        if (dirtyFlagsModel != 0) {
            boolean modelIsRead;
            if (model != null) {
                modelTitle = model.getTitle();
                modelIsRead = model.getRead();
                modelType = model.getType();
            } else {
                modelTitle = null;
                // A null message counts as unread, so the icon stays visible.
                modelIsRead = false;
            }
            if (dirtyFlagsModel != 0) {
                dirtyFlags |= modelIsRead ? 8L : 4L;
            }
            // read messages hide the icon
            iconViewVisibility = modelIsRead ? View.INVISIBLE : View.VISIBLE;
            if (modelType != null) {
                modelTypeNameRes = modelType.getNameRes();
            }
        } else {
            iconViewVisibility = 0;
        }

            // This is the same test as dirtyFlagsModel, so the title, value and icon always update
            // together.
            if ((dirtyFlags & 3L) != 0) {
                this.titleView.setText(modelTypeNameRes);
                TextViewBindingAdapter.setText(this.valueView, modelTitle);
                this.iconView.setVisibility(iconViewVisibility);
            }
    }
}
