/*
 * Abstract base binding for the panel layout. It holds the shared view fields and inflates the
 * layout through the data-binding framework, returning the binding the framework creates for that
 * layout, cast to this type.
 */
package com.galmetia.uilibgtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galmetia.uilibgtc.R;

public abstract class ScooterPanelBinding extends ViewDataBinding {

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final AppCompatTextView titleView;

    @NonNull
    public final AppCompatTextView subtitleView;

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * _localFieldCount is the number of observable fields the subclass tracks; ParkingFrameBinding
     * passes 0.
     */
    protected ScooterPanelBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout rootLayout, LinearLayout contentLayout, AppCompatTextView titleView, ImageView imageView, ImageView image, AppCompatTextView subtitleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.contentLayout = contentLayout;
        this.titleView = titleView;
        this.imageView = imageView;
        this.subtitleView = subtitleView;
    }

    @NonNull
    public static ScooterPanelBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Uses the framework's default binding component, which is null when none has been set.
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ScooterPanelBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent, Object component) {
        // The cast throws ClassCastException if the framework's binding for this layout is not a
        // ScooterPanelBinding.
        return (ScooterPanelBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_scooter_abnormal_item, parent, attachToParent, component);
    }
}
