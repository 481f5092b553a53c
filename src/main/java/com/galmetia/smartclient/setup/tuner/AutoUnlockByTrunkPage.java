/*
 * Shows an off/on knob for the vehicle setting read by getSetting20 and sends each change to the
 * host under this page's id. Turning the knob greys the old label and stores the position itself,
 * 0 for off and 1 for on, as the pending value. It then sends that value and starts a
 * ToggleAnimator on the new label, cancelling the previous animator first. createView inflates the
 * two-switch layout once and picks the description from the scooter firmware version. onResume and
 * onRefresh re-read the setting, and onRefresh also moves the knob to it.
 */
package com.galmetia.smartclient.setup.tuner;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.KnobSelector;
import com.galmetia.smartclient.control.RegenMask;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

public class AutoUnlockByTrunkPage extends TunerPage {

    private ViewGroup rootView;
    private KnobSelector knobSelector;
    private ToggleAnimator blinker;
    /**
     * Slot 0 is the off view and slot 1 the on view, matching knob positions 0 and 1.
     */
    private FlatButton[] switchButtons = new FlatButton[2];
    private FlatButton messageView = null;
    private ScooterSettings.IntSetting setting;
    private int selectedIndex, inactiveColor, activeColor;
    /**
     * Main-thread handler handed to each ToggleAnimator.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public AutoUnlockByTrunkPage(TunerPageHost host) {
        super(host);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public int getPageId() {
        return R.id.auto_unlock_by_trunk;
    }

    private void startBlink(int index) {
        // Only one animator is kept: the old one is cancelled before a new one is built with the
        // current buttons, knob, handler and colours.
        if (blinker != null) {
            blinker.cancel();
        }
        blinker = new ToggleAnimator(index, switchButtons, knobSelector, handler,
                activeColor, inactiveColor);
        blinker.start();
    }

    @Override
    public View createView(ViewGroup _root) {
        // Inflates only once; later calls return the cached rootView until releaseView clears it.
        if (rootView == null) {
            AppConfig appConfig = AppConfig.getInstance();
            Context context = appConfig.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup) inflater.inflate(R.layout.tuner_2_switch_layout_onoff, _root, false);

            switchButtons[0] = (FlatButton) rootView.findViewById(R.id.switch_off);
            switchButtons[1] = (FlatButton) rootView.findViewById(R.id.switch_on);
            RegenMask mask = (RegenMask) rootView.findViewById(R.id.regin_mask);
            mask.setStart(200);
            // setting stays null if the host has no vehicle settings yet; the listener then only
            // sends the command, and the knob starts at off.
            ScooterSettings vehicleSettings = getHost().getVehicleSettings();
            if (vehicleSettings != null) {
                setting = vehicleSettings.getSetting20();
            }

            FlatButton button = (FlatButton) rootView.findViewById(R.id.title);
            button.setText(R.string.trunk_open_on_off_title);
            ImageView iconView = (ImageView) rootView.findViewById(R.id.icon);
            iconView.setImageResource(R.drawable.icon_indicator_m_open_trunk);

            // Description depends on whether the firmware supports auto unlock on trunk open.
            messageView = (FlatButton) rootView.findViewById(R.id.message);
            FWVersionData fwVersionData = AppConfig.getInstance().getScooterFwVersion();
            // With no firmware version known yet, the older description is shown, as for firmware
            // without the feature.
            if (null == fwVersionData) {
                messageView.setText(R.string.trunk_open_on_off_description);
            } else if (fwVersionData.isSupportTrunkOpenAutoUnlock()) {
                messageView.setText(R.string.trunk_open_on_off_description_new);
            } else {
                messageView.setText(R.string.trunk_open_on_off_description);
            }

            knobSelector = (KnobSelector) rootView.findViewById(R.id.knob_selector);
            knobSelector.setSwitchCount(2);
            knobSelector.setListener(new KnobSelector.Listener() {
                @Override
                public void onStartReached() {
                }

                @Override
                public void onPositionChanged(int position) {
                    AppLog.debug("TunerAutoUnlockByTrunk:onSwitchSelected:" + position + "," + selectedIndex);
                    // update ui
                    switchButtons[selectedIndex].setTextColor(inactiveColor);
                    selectedIndex = position;

                    // send data
                    if (setting != null) {
                        // The knob position is the stored value itself, with no mapping: 0 means
                        // off and 1 means on.
                        setting.setPendingValue(position);
                    }
                    getHost().sendCommand(getPageId(), 0, position);

                    // blink the selected label
                    startBlink(position);
                }

                @Override
                public void onAngleChanged(int angle) {
                }

                @Override
                public void onAngleCommitted(int committedAngle) {
                }
            });

            // Only a pending value of exactly 1 starts the knob at on; any other value, or no
            // setting, starts it at off.
            if (setting != null && setting.getPendingValue() == 1) {
                selectedIndex = 1;
                knobSelector.setPosition(1); // on
            } else {
                selectedIndex = 0;
                knobSelector.setPosition(0); // off
            }
            // Colours are read after selectedIndex is set, so the starting label can be
            // highlighted; the active one is the highlight colour from CustomizeMgr.
            Resources res = AppConfig.getInstance().getContext().getResources();
            activeColor = res.getColor(CustomizeMgr.getInstance().getHighlightColorRes());
            inactiveColor = res.getColor(R.color.dark_grey);
            switchButtons[selectedIndex].setTextColor(activeColor);
        }
        return rootView;
    }

    @Override
    public void releaseView() {
        // Resets the knob and hides the view before dropping it, so the next createView inflates
        // and binds a fresh layout.
        if (knobSelector != null) {
            knobSelector.reset();
        }
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        rootView = null;
    }

    @Override
    public void onResume() {
        // Records a screen-tracking event each time the page resumes, then re-reads the setting
        // without touching the knob.
        TrackHelper.logTrackScreen("customize_page", "resume_trunk_state_btn");
        ScooterSettings vehicleSettings = getHost().getVehicleSettings();
        if (vehicleSettings != null) {
            setting = vehicleSettings.getSetting20();
        }
    }

    @Override
    public void onRefresh() {
        // Any exception thrown while refreshing is logged with its stack trace and not passed on
        // to the host. Examples are a call before the buttons exist, or a null setting while the
        // view exists.
        try {
            ScooterSettings vehicleSettings = getHost().getVehicleSettings();
            if (vehicleSettings != null) {
                setting = vehicleSettings.getSetting20();
            }

            // Greys the current label first, even when rootView is null; the knob and highlight
            // are reset only when a view exists.
            switchButtons[selectedIndex].setTextColor(inactiveColor);
            if (rootView != null) {
                KnobSelector selector = (KnobSelector) rootView.findViewById(R.id.knob_selector);
                // Here only 0 shows off and any other value shows on; selectedIndex follows the
                // knob.
                if (setting.getPendingValue() == 0) {
                    selectedIndex = 0;
                    selector.setPosition(0); //off
                } else {
                    selectedIndex = 1;
                    selector.setPosition(1); //on
                }
                switchButtons[selectedIndex].setTextColor(activeColor);
            }
        } catch (Exception e) {
            AppLog.error("TunerAutoUnlockByTrunk:" + e + "," + Utils.getStackTrace(e));
        }
    }
}
