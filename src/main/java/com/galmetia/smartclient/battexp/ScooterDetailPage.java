/*
 * Map detail fragment for the default scooter. Once its view exists, it sets the plate from
 * AppConfig, binds a LandingViewModel and a ScooterResViewModel scoped to the host activity, and
 * installs a click handler. The handler's primary and tertiary actions toggle the light and sound
 * the horn through RemoteControlViewModel. The secondary action opens navigation to the
 * LandingViewModel's current location. Each view-model lookup returns null when the fragment has
 * no activity, and the handler then does nothing, so clicks while detached are ignored.
 */
package com.galmetia.smartclient.battexp;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import app.log.AppLog;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.remotecontrol.RemoteControlViewModel;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.uilibgtc.landing.LandingViewModel;
import com.galmetia.uilibgtc.landing.ScooterResViewModel;
import com.galmetia.uilibgtc.landing.ScooterResViewModelFactory;
import com.galmetia.uilibgtc.view.MapScooterDetailClickHandler;
import com.galmetia.uilibgtc.view.abnormal.DetailScooterMapFragment;

import app.maintenance.Location2;

public class ScooterDetailPage extends DetailScooterMapFragment {
    private static String TAG = "ScooterDetailPage";

    /**
     * Built with the fragment but active only after setupClickEvent hands it to the superclass.
     * Each action looks up its view model again on every click instead of keeping one.
     */
    private MapScooterDetailClickHandler mapScooterDetailClickEventHandler = new MapScooterDetailClickHandler() {
        @Override
        public void onPrimaryAction() {
            AppLog.debugTagged(TAG, "onLightButtonClick");
            RemoteControlViewModel remoteControlViewModel = getRemoteControlViewModel();

            if(remoteControlViewModel == null) {
                return;
            }

            remoteControlViewModel.toggleLight();
        }

        @Override
        public void onSecondaryAction() {
            AppLog.debugTagged(TAG, "onNavigationButtonClick");

            Location2 destiny = null;

            LandingViewModel landingViewModel = getLandingViewModel();
            if(landingViewModel != null) {
                destiny = landingViewModel.getCurrentLocation();
            }

            // Needs both a context and a known location, and drops the click when either is
            // missing. The string resource is passed to Utils for the error toast it shows when
            // navigation cannot start.
            if(getContext() != null && destiny != null) {
                Utils.navigateToLocation(
                        getContext(),
                        destiny.getLatitude(),
                        destiny.getLongitude(),
                        R.string.map_direction_client_error_toast
                );
            }
        }

        @Override
        public void onTertiaryAction() {
            AppLog.debugTagged(TAG, "onSoundButtonClick");

            RemoteControlViewModel remoteControlViewModel = getRemoteControlViewModel();

            if(remoteControlViewModel == null) {
                return;
            }

            remoteControlViewModel.sountHorn();
        }
    };

    private void setupLandingViewModel() {
        LandingViewModel landingViewModel = getLandingViewModel();
        if (landingViewModel != null) {
            setLandingViewModel(landingViewModel);
        }
    }

    /**
     * Unlike the other lookups, this one does not check getActivity(), so it has to run while the
     * fragment is attached, as it does from onViewCreated.
     */
    private void setScooterResourceViewModel() {
        setScooterResourceViewModel(new ViewModelProvider(
                this.getActivity(),
                new ScooterResViewModelFactory(
                        CustomizeMgr.getInstance(),
                        App.getDIComponent().IScooterResProvider()
                )).get(ScooterResViewModel.class));
    }

    private void setupClickEvent() {
        setClickEventHandler(mapScooterDetailClickEventHandler);
    }


    private RemoteControlViewModel getRemoteControlViewModel() {
        if (getActivity() == null) {
            return null;
        }
        else {
            // With the activity as owner, the provider returns the same RemoteControlViewModel
            // instance to every fragment of that activity.
            return new ViewModelProvider(getActivity()).get(RemoteControlViewModel.class);
        }
    }

    private LandingViewModel getLandingViewModel() {
        if (getActivity() == null) {
            return null;
        }

        // The factory comes from the app's DI component, and the activity scope lets other screens
        // of the same activity share this LandingViewModel.
        ViewModelProvider.Factory factory = App.getDIComponent().getLandingViewModelProvider();
        return new ViewModelProvider(getActivity(), factory).get(LandingViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getDefScooter() must return a scooter here, because its plate is read without a null
        // check before the view models are bound.
        setPlate(
                AppConfig.getInstance().getDefScooter().getPlate()
        );

        setupLandingViewModel();
        setScooterResourceViewModel();
        setupClickEvent();
    }
}
