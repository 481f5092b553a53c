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
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.KnobSelector;
import com.galmetia.smartclient.control.RegenMask;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;

/**
 * Turn signal auto off (setting 135, the auto_off_signal bubble): a two-position knob. The
 * scooter takes 1 for off and 2 for on; 0 means the scooter has not reported it yet and shows as
 * off.
 */
public class ChargeTuner extends TunerPage {
    private static final int VALUE_OFF = 1;
    private static final int VALUE_ON = 2;

    private ViewGroup rootView;
    private KnobSelector knobSelector;
    private ToggleAnimator blinker;
    /**
     * Index 0 holds switch_off and 1 holds switch_on, matching the knob positions.
     */
    private FlatButton[] switchButtons = new FlatButton[2];
    private ScooterSettings.IntSetting setting;
    private int selectedIndex, inactiveColor, activeColor;
    private Handler handler = new Handler(Looper.getMainLooper());

    public ChargeTuner(TunerPageHost host) {
        super(host);
    }

    private void startBlink(int index) {
        if (blinker != null) {
            blinker.cancel();
        }
        blinker = new ToggleAnimator(index, switchButtons, knobSelector, handler, activeColor, inactiveColor);
        blinker.start();
    }

    private static int valueToIndex(int value) {
        return value == VALUE_ON ? 1 : 0;
    }

    @Override
    public View createView(ViewGroup _root) {
        if (rootView == null) {
            Context context = AppConfig.getInstance().getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup) inflater.inflate(R.layout.tuner_2_switch_layout_onoff, _root, false);

            switchButtons[0] = (FlatButton) rootView.findViewById(R.id.switch_off);
            switchButtons[1] = (FlatButton) rootView.findViewById(R.id.switch_on);
            RegenMask mask = (RegenMask) rootView.findViewById(R.id.regin_mask);
            mask.setStart(200);
            ScooterSettings vehicleSettings = getHost().getVehicleSettings();
            if (vehicleSettings != null) {
                setting = vehicleSettings.getSetting135();
            }

            FlatButton button = (FlatButton) rootView.findViewById(R.id.title);
            button.setText(R.string.setup_auto_off_signal_title);
            ImageView iconView = (ImageView) rootView.findViewById(R.id.icon);
            iconView.setImageResource(R.drawable.icon_indicator_m_light);
            ((FlatButton) rootView.findViewById(R.id.message)).setText(R.string.setup_auto_off_signal_message);

            knobSelector = (KnobSelector) rootView.findViewById(R.id.knob_selector);
            knobSelector.setSwitchCount(2);
            knobSelector.setListener(new KnobSelector.Listener() {
                @Override
                public void onStartReached() {
                }

                @Override
                public void onPositionChanged(int position) {
                    switchButtons[selectedIndex].setTextColor(inactiveColor);
                    selectedIndex = position;

                    int value = (position == 1) ? VALUE_ON : VALUE_OFF;
                    setting.setPendingValue(value);
                    getHost().sendCommand(getPageId(), 0, value);

                    startBlink(position);
                }

                @Override
                public void onAngleChanged(int angle) {
                }

                @Override
                public void onAngleCommitted(int committedAngle) {
                }
            });

            selectedIndex = valueToIndex(setting.getPendingValue());
            knobSelector.setPosition(selectedIndex);
            Resources res = context.getResources();
            activeColor = res.getColor(CustomizeMgr.getInstance().getHighlightColorRes());
            inactiveColor = res.getColor(R.color.dark_grey);
            switchButtons[selectedIndex].setTextColor(activeColor);
        }
        return rootView;
    }

    @Override
    public void releaseView() {
        if (blinker != null) {
            blinker.cancel();
        }
        if (knobSelector != null) {
            knobSelector.reset();
        }
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        rootView = null;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onResume() {
        ScooterSettings vehicleSettings = getHost().getVehicleSettings();
        if (vehicleSettings != null) {
            setting = vehicleSettings.getSetting135();
        }
    }

    @Override
    public int getPageId() {
        return R.id.auto_off_signal;
    }

    @Override
    public void onRefresh() {
        ScooterSettings vehicleSettings = getHost().getVehicleSettings();
        if (vehicleSettings != null) {
            setting = vehicleSettings.getSetting135();
        }
        if (rootView != null && setting != null) {
            switchButtons[selectedIndex].setTextColor(inactiveColor);
            selectedIndex = valueToIndex(setting.getPendingValue());
            knobSelector.setPosition(selectedIndex);
            switchButtons[selectedIndex].setTextColor(activeColor);
        }
    }
}
