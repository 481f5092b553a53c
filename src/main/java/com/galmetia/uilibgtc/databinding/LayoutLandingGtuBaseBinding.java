/*
 * Abstract base binding for the landing layout. It keeps eight of the views passed in as public
 * fields and declares four variables that subclasses receive through the abstract setters: a
 * LandingViewModel, a ScooterResViewModel, a label string and a MapScooterDetailClickHandler.
 */
package com.galmetia.uilibgtc.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.galmetia.uilibgtc.landing.LandingViewModel;
import com.galmetia.uilibgtc.landing.ScooterResViewModel;
import com.galmetia.uilibgtc.view.MapScooterDetailClickHandler;
import com.galmetia.uilibgtc.view.component.BatteryStateTextView;
import com.galmetia.uilibgtc.view.component.IconButton;
import com.galmetia.uilibgtc.view.component.RemainDistanceTextView;
import com.galmetia.uilibgtc.view.component.UpdateTimeTextView;

public abstract class LayoutLandingGtuBaseBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final BatteryStateTextView batteryStateText;

    @androidx.annotation.NonNull
    public final IconButton leftButton;

    @androidx.annotation.NonNull
    public final AppCompatButton actionButton;

    @androidx.annotation.NonNull
    public final UpdateTimeTextView updateTimeText;

    @androidx.annotation.NonNull
    public final RemainDistanceTextView remainDistanceText;

    @androidx.annotation.NonNull
    public final TextView titleText;

    @androidx.annotation.NonNull
    public final AppCompatImageView iconImage;

    @androidx.annotation.NonNull
    public final IconButton rightButton;

    /**
     * These four protected variables start as null; the abstract setters below are where a
     * subclass receives them.
     */
    protected LandingViewModel stateModel;

    protected ScooterResViewModel detailModel;

    protected String label;

    protected MapScooterDetailClickHandler presenter;


    /**
     * Parameter names differ from the fields: findScooterButton becomes leftButton,
     * scanQRCodeButton rightButton, scooterLabel titleText, scooterImage iconImage,
     * updateTimeLabel updateTimeText and remainDistanceLabel remainDistanceText.
     */
    protected LayoutLandingGtuBaseBinding(Object bindingComponent, View root, int localFieldCount
        , View body
        , BatteryStateTextView batteryStateTextView
        , Guideline topGuideline
        , IconButton findScooterButton
        , AppCompatButton actionButton
        , ImageView backgroundImageView
        , UpdateTimeTextView updateTimeLabel
        , RemainDistanceTextView remainDistanceLabel
        , TextView scooterLabel
        , AppCompatImageView scooterImage
        , IconButton scanQRCodeButton
    ) {
        super(bindingComponent, root, localFieldCount);
        this.batteryStateText = batteryStateTextView;
        this.leftButton = findScooterButton;
        this.actionButton = actionButton;
        this.updateTimeText = updateTimeLabel;
        this.remainDistanceText = remainDistanceLabel;
        this.titleText = scooterLabel;
        this.iconImage = scooterImage;
        this.rightButton = scanQRCodeButton;
    }

    /**
     * Subclasses supply these four setters, one for each variable held in the protected fields
     * above.
     */
    public abstract void setStateModel(LandingViewModel stateModel);

    public abstract void setDetailModel(ScooterResViewModel detailModel);

    public abstract void setLabel(String label);

    public abstract void setPresenter(MapScooterDetailClickHandler presenter);

}
