package com.galmetia.smartclient.util.events.settings.handlers;

import com.galmetia.smartclient.presentation.events.settings.SettingsChangeDispatcher;
import com.galmetia.smartclient.presentation.events.settings.handlers.BtConnectionChangedHandler;
import com.galmetia.smartclient.presentation.events.settings.handlers.DefScooterChangeHandler;
import com.galmetia.smartclient.presentation.events.settings.handlers.FwVersionChangeHandler;
import com.galmetia.smartclient.presentation.events.settings.handlers.OnBoardChargerDetectHandler;
import com.galmetia.smartclient.presentation.events.settings.handlers.PairedStateChangeHandler;
import com.galmetia.smartclient.presentation.events.settings.handlers.SecurityBoostEnableHandler;
import com.galmetia.uilibgtc.landing.LandingViewModel;

/**
 * Brings a new landing view model up to the stored settings: each settings handler runs once, as
 * if its key had just changed, and the last known location is passed in the same way.
 */
public class LandingViewModelBinder {

    public void bind(LandingViewModel viewModel) {
        new BtConnectionChangedHandler().onValueChanged(viewModel);
        new DefScooterChangeHandler().onValueChanged(viewModel);
        new FwVersionChangeHandler().onValueChanged(viewModel);
        new PairedStateChangeHandler().onValueChanged(viewModel);
        new OnBoardChargerDetectHandler().onValueChanged(viewModel);
        new SecurityBoostEnableHandler().onValueChanged(viewModel);
        new SettingsChangeDispatcher().dispatch("AppSettings_LastKnownLocation", viewModel);
    }
}
