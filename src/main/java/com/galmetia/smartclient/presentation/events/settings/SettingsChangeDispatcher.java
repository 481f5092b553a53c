/*
 * Routes a changed settings key to the landing screen's view model. The last-known-location key is
 * handled here by copying the stored location into the view model as a pending location. Every
 * other key is offered to six handlers in a fixed order, and each acts only when the key is one it
 * watches. The handlers are built once in the constructor and kept for the dispatcher's lifetime.
 */
package com.galmetia.smartclient.presentation.events.settings;

import android.location.Location;

import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.presentation.events.BaseEventHandler;
import com.galmetia.smartclient.presentation.events.settings.handlers.BtConnectionChangedHandler;
import com.galmetia.smartclient.presentation.events.settings.handlers.DefScooterChangeHandler;
import com.galmetia.smartclient.presentation.events.settings.handlers.FwVersionChangeHandler;
import com.galmetia.smartclient.presentation.events.settings.handlers.OnBoardChargerDetectHandler;
import com.galmetia.smartclient.presentation.events.settings.handlers.PairedStateChangeHandler;
import com.galmetia.smartclient.presentation.events.settings.handlers.SecurityBoostEnableHandler;
import com.galmetia.uilibgtc.landing.LandingViewModel;

import app.maintenance.Location2;

import org.joda.time.DateTime;

public class SettingsChangeDispatcher extends BaseEventHandler<LandingViewModel> {

    private final BtConnectionChangedHandler btConnectionHandler;
    private final DefScooterChangeHandler defScooterHandler;
    private final FwVersionChangeHandler fwVersionHandler;
    private final PairedStateChangeHandler pairedStateHandler;
    private final OnBoardChargerDetectHandler chargerDetectHandler;
    private final SecurityBoostEnableHandler securityBoostHandler;

    /**
     * Each handler fixes its own keys in its constructor, so nothing here needs configuring.
     */
    public SettingsChangeDispatcher() {
        this.btConnectionHandler = new BtConnectionChangedHandler();
        this.defScooterHandler = new DefScooterChangeHandler();
        this.fwVersionHandler = new FwVersionChangeHandler();
        this.pairedStateHandler = new PairedStateChangeHandler();
        this.chargerDetectHandler = new OnBoardChargerDetectHandler();
        this.securityBoostHandler = new SecurityBoostEnableHandler();
    }

    /**
     * Converts the Android Location into a Location2 holding latitude, longitude and a DateTime
     * built from the location's epoch-millisecond time. When no location is stored, null is set as
     * the pending location. A null view model makes this a no-op.
     */
    private void updateLastKnownLocation(LandingViewModel landingViewModel) {
        if (landingViewModel != null) {
            Location location = AppConfig.getInstance().getLastKnownLocation();
            Location2 location2 = (location != null) ?
                    new Location2(location.getLatitude(), location.getLongitude(), new DateTime(location.getTime())) :
                    null;

            landingViewModel.setPendingLocation(location2);
        }
    }

    public void dispatch(String sharePreferenceKey, LandingViewModel viewModel) {
        // A null key throws NullPointerException here, since a String switch calls hashCode on it.
        switch (sharePreferenceKey) {
            case "AppSettings_LastKnownLocation":
                updateLastKnownLocation(viewModel); break;
            // Each handler is called in turn, and handlers that don't watch the key return without
            // effect, so a key unknown to all of them changes nothing. The charger handler is
            // entered through handleKeyChange, which logs every key before filtering.
            default: {
                btConnectionHandler.dispatch(sharePreferenceKey, viewModel);
                defScooterHandler.dispatch(sharePreferenceKey, viewModel);
                fwVersionHandler.dispatch(sharePreferenceKey, viewModel);
                pairedStateHandler.dispatch(sharePreferenceKey, viewModel);
                chargerDetectHandler.handleKeyChange(sharePreferenceKey, viewModel);
                securityBoostHandler.dispatch(sharePreferenceKey, viewModel);
            }
        }
    }
}
