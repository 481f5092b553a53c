/*
 * Declares typed handles to the header layout's views and the viewModel variable that a concrete
 * binding fills in. A subclass passes in its mapped views through the constructor and implements
 * setViewModel to store the model and schedule a rebind.
 */
package com.galmetia.uilibgtc.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.galmetia.uilibgtc.landing.LandingViewModel;
import com.galmetia.uilibgtc.view.component.UpdateTimeTextView;
import com.google.android.material.chip.ChipGroup;

public abstract class GtuHeaderBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final ConstraintLayout rootLayout;
    @androidx.annotation.NonNull
    public final UpdateTimeTextView updateTimeText;
    @androidx.annotation.NonNull
    public final ChipGroup chipGroup;
    @androidx.annotation.NonNull
    public final TextView statusText;
    protected LandingViewModel viewModel;


    /**
     * Hands bindingComponent, root and localFieldCount on to ViewDataBinding; of the view
     * arguments, only the four exposed as fields are stored here.
     */
    protected GtuHeaderBinding(Object bindingComponent, View root, int localFieldCount, TextView cardText, Flow headerFlow, ConstraintLayout rootLayout, TextView dayText, UpdateTimeTextView updateTimeText, TextView subtitleText, ChipGroup chipGroup, TextView statusText, TextView timeText) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.updateTimeText = updateTimeText;
        this.chipGroup = chipGroup;
        this.statusText = statusText;
    }

    public abstract void setViewModel(LandingViewModel ViewModel);

}
