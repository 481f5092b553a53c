/*
 * Abstract base for the scooter message row binding, holding the four views the subclass writes to
 * and the MsgScooterEntity it binds.
 */
package com.galmetia.uilibgtc.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.galmetia.uilibgtc.message.MsgScooterEntity;

public abstract class ItemMessageScooterBaseBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final ImageView iconView;

    protected MsgScooterEntity viewModel;

    @androidx.annotation.NonNull
    public final TextView titleView;

    @androidx.annotation.NonNull
    public final TextView subtitleView;

    @androidx.annotation.NonNull
    public final TextView timeView;

    /**
     * Parameters map to fields by position, not by name: flag becomes iconView, content becomes
     * titleView, type becomes subtitleView and message becomes timeView.
     */
    protected ItemMessageScooterBaseBinding(Object bindingComponent, View root, int localFieldCount
        , ImageView flag
        , TextView content
        , TextView type
        , TextView message
    ) {
        super(bindingComponent, root, localFieldCount);
        this.iconView = flag;
        this.titleView = content;
        this.subtitleView = type;
        this.timeView = message;
    }

}
