/*
 * Exposes the parking card's views to the binding that includes it, along with three variables
 * (view model, click listener and presenter) that a concrete subclass accepts through the abstract
 * setters. LandingGtuBinding calls these setters from its executeBindings: the view model when a
 * new one arrives, and the listener and presenter when their own dirty bits are set.
 */
package com.galmetia.uilibgtc.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.databinding.ViewDataBinding;

import com.galmetia.uilibgtc.view.component.FindScooterFrame;
import com.galmetia.uilibgtc.view.component.FindScooterItemView;
import com.galmetia.uilibgtc.view.component.HornItemView;
import com.galmetia.uilibgtc.view.component.LightItemView;
import com.galmetia.uilibgtc.view.component.ParkingBackground;
import com.galmetia.uilibgtc.view.component.ParkingCard;

public abstract class LandingParkingBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final FindScooterItemView scooterItemLeft;
    @androidx.annotation.NonNull
    public final FindScooterItemView scooterItemRight;
    @androidx.annotation.NonNull
    public final HornItemView hornItem;
    @androidx.annotation.NonNull
    public final LightItemView lightItem;
    @androidx.annotation.NonNull
    public final ParkingCard parkingCard;
    @androidx.annotation.NonNull
    public final ParkingBackground parkingBackground;
    @androidx.annotation.NonNull
    public final Flow flow;
    @androidx.annotation.NonNull
    public final TextView titleText;

    protected com.galmetia.uilibgtc.landing.LandingViewModel viewModel;
    protected com.galmetia.uilibgtc.view.component.RemoteControlItemView.RemoteControlClickListener listener;
    protected app.api.EventListener presenter;


    /**
     * Several parameters are stored under other names: remoteControlItemView becomes
     * scooterItemRight, parkingFrame becomes parkingBackground and parkingTitleText becomes
     * titleText; findScooterFrame and temperatureText are not kept in fields.
     */
    protected LandingParkingBinding(Object bindingComponent, View root, int localFieldCount, FindScooterItemView scooterItemLeft, FindScooterFrame findScooterFrame, FindScooterItemView remoteControlItemView, HornItemView hornItem, LightItemView lightItem, ParkingCard parkingCard, ParkingBackground parkingFrame, Flow flow, TextView parkingTitleText, TextView temperatureText) {
        super(bindingComponent, root, localFieldCount);
        this.scooterItemLeft = scooterItemLeft;
        this.scooterItemRight = remoteControlItemView;
        this.hornItem = hornItem;
        this.lightItem = lightItem;
        this.parkingCard = parkingCard;
        this.parkingBackground = parkingFrame;
        this.flow = flow;
        this.titleText = parkingTitleText;

    }

    /**
     * Implementations can receive null, because the including binding forwards its view model even
     * when none has been set.
     */
    public abstract void setViewModel(com.galmetia.uilibgtc.landing.LandingViewModel ViewModel);

    public abstract void setListener(com.galmetia.uilibgtc.view.component.RemoteControlItemView.RemoteControlClickListener Listener);

    /**
     * Named presenter here; the including binding passes its formatter variable to it.
     */
    public abstract void setPresenter(app.api.EventListener Presenter);

}
