/*
 * Chooses the landing screen's control bar connection type when the security-boost setting
 * changes, and stores it as the view model's UI state.
 */
package com.galmetia.smartclient.presentation.events.settings.handlers;

import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.uilibgtc.landing.LandingViewModel;
import com.galmetia.uilibgtc.view.adapter.ControlBarAdapter;

import app.log.AppLog;

public class SecurityBoostEnableHandler extends SingleKeyEventHandler<LandingViewModel> {

    public SecurityBoostEnableHandler() {
        super("AppSettings_securityboost_setted");
    }

    /**
     * Checks in fixed priority: GTU active gives CONNECT, else app feature 15 gives BT, else a set
     * security boost gives KEY, else NONE. Example: GTU false, feature absent and boost set give
     * KEY. The GTU flag is read from the view model, so it reflects the last value
     * DefScooterChangeHandler wrote.
     */
    public static ControlBarAdapter.ConnectionType getControlType(LandingViewModel viewModel) {

        boolean supportGtu = viewModel.isGtuActive();
        boolean supportKeyFob = CustomizeMgr.getInstance().hasAppFeature(15);
        boolean connectKey = AppConfig.getInstance().isSecurityBoostSetted();

        AppLog.debugTagged("SecurityBoostEnableHandler",
                "getControlType \n" +
                        "    SupportGtu : " + supportGtu +"\n"+
                        "    KeyFob : " + supportKeyFob +"\n"+
                        "    SecurityBoost : " + connectKey);

        if (supportGtu) return ControlBarAdapter.ConnectionType.CONNECT;
        else if (supportKeyFob) return ControlBarAdapter.ConnectionType.BT;
        else if (connectKey) return ControlBarAdapter.ConnectionType.KEY;
        else return ControlBarAdapter.ConnectionType.NONE;
    }

    @Override
    public void onValueChanged(LandingViewModel landingViewModel) {
        ControlBarAdapter.ConnectionType controlType = getControlType(landingViewModel);
        AppLog.debugTagged("SecurityBoostEnableHandler", "PREF_SECURITY_BOOST_SETTED onChanged : " + controlType);
        landingViewModel.setUiState(controlType);
    }
}
