/*
 * Abstract base holding the views of a vehicle-info card: a Lottie animation, progress bar, title,
 * subtitle and value text, a flat button, five labels and the root layout. It also carries the
 * RideStatusViewModel variable. Co2ShareBindingImpl extends it and fills these views from the
 * carbonSaved data.
 */
package com.galmetia.smartclient.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.galmetia.common.ui.component.FontTextView;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.pairwizard.RideStatusViewModel;

public abstract class VehicleInfoBinding extends ViewDataBinding {
    /**
     * Protected so subclasses can read it in their binding pass, as Co2ShareBindingImpl does.
     */
    protected RideStatusViewModel viewModel;
    @NonNull
    public final LottieAnimationView animationView;
    @NonNull
    public final FlatButton actionButton;
    @NonNull
    public final FontTextView label1;
    @NonNull
    public final FontTextView label2;
    @NonNull
    public final FontTextView label3;
    @NonNull
    public final FontTextView label4;
    @NonNull
    public final FontTextView label5;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    public final FontTextView subtitleText;
    @NonNull
    public final FontTextView titleText;
    @NonNull
    public final FontTextView valueText;
    /**
     * Subclasses pass mapped array slots in exactly this parameter order, with rootLayout first
     * and the trailing view last; a swapped slot would cast the wrong view.
     */
    protected VehicleInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
        androidx.constraintlayout.widget.ConstraintLayout rootLayout,
        LottieAnimationView animationView,
        ProgressBar progressBar,
        FontTextView titleText,
        FontTextView subtitleText,
        FontTextView noteText,
        FontTextView valueText,
        FlatButton actionButton,
        FontTextView label1,
        FontTextView label2,
        FontTextView label3,
        FontTextView label4,
        FontTextView label5,
        View dummy) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.animationView = animationView;
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.actionButton = actionButton;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.label5 = label5;
    }
    public abstract void setViewModel(RideStatusViewModel viewModel);
}
