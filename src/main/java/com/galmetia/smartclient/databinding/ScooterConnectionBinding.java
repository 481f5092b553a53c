/*
 * Binds a Boolean connected flag to a connection label, switching its background, text and text
 * color between two styles. setConnected stores the value, sets dirty bit 0x1 and requests a
 * rebind, while invalidateAll sets bit 0x2. executeBindings snapshots and clears the bits and, if
 * either is set, resolves the three resources and writes them to the label. No LiveData is
 * observed, so onFieldChange always returns false.
 */
package com.galmetia.smartclient.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.galmetia.smartclient.R;

public class ScooterConnectionBinding extends ScooterConnectionBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The plate flow and plate text have ids but no expressions; they are placed at slots 2 and 3
     * so they become fields.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
    sViewsWithIds.put(R.id.plate_flow, 2);
    sViewsWithIds.put(R.id.bt_connection_plate, 3);
    }

    /**
     * Bit 0x1 means connected changed and bit 0x2 means a full invalidate; the constructor's
     * invalidateAll replaces the initial all-ones value with 0x2.
     */
    private long dirtyFlags = -1L;

    public ScooterConnectionBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ScooterConnectionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are 0 observed local fields. Of the 4 slots, the root layout is at 0 and the
        // connection label at 1.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.constraintlayout.helper.widget.Flow) bindings[2]
            );
        this.rootLayout.setTag(null);
        this.connectionLabel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object Observable, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 9 is accepted; any other id returns false.
        if (9 == variableId) {
            setConnected((java.lang.Boolean) variable);
        } else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConnected(java.lang.Boolean Connected) {
        this.connected = Connected;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.Boolean connected = this.connected;
        java.lang.String connectionLabelText;
        int connectionLabelTextColor = 0;

        android.graphics.drawable.Drawable connectionLabelBackground = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // safeUnbox maps null to false, so an unset flag shows the disconnected style.
                boolean isConnected = ViewDataBinding.safeUnbox(connected);
                if ((dirtyFlags & 0x3L) != 0) {
                        if(isConnected) {
                                dirtyFlags |= 0x8L | 0x20L | 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x4L | 0x10L | 0x40L;
                        }
                }

            // True selects the gtu background, the gtu_connected string and go_system_label_text;
            // false or null selects the iq background, the bt_connected string and
            // iq_system_label_text.
            connectionLabelBackground = AppCompatResources.getDrawable(connectionLabel.getContext(),
                    isConnected ? R.drawable.gtu_connect_lable_background : R.drawable.iq_connect_lable_background);
            connectionLabelText = connectionLabel.getResources()
                    .getString(isConnected ? R.string.iq_connect_scooter_gtu_connected : R.string.iq_connect_scooter_bt_connected);
            connectionLabelTextColor = (isConnected) ? ViewDataBinding.getColorFromResource(connectionLabel, R.color.go_system_label_text) : ViewDataBinding.getColorFromResource(connectionLabel, R.color.iq_system_label_text);
        } else {
            connectionLabelText = null;
        }
        // All three properties are written in the same pass, so the label never mixes the two
        // styles.
        if ((dirtyFlags & 0x3L) != 0) {
                ViewBindingAdapter.setBackground(connectionLabel, connectionLabelBackground);
                TextViewBindingAdapter.setText(connectionLabel, connectionLabelText);
                connectionLabel.setTextColor(connectionLabelTextColor);
        }
    }
}
