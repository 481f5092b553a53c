package com.galmetia.smartclient.setup.tuner;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.KnobSelector;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;

/**
 * Auto lock timer (setting 17, the auto_lock bubble): a four-position knob for 30, 60, 120 and 180
 * seconds. The chosen time is the pending value and the command value.
 */
public class SafetyTuner extends TunerPage {
    /**
     * Label order matches knob positions 0 to 3 and the times in indexToTime.
     */
    private static final int[] switchLabels = new int[]{
            R.string.setup_auto_lock_param_1,
            R.string.setup_auto_lock_param_2,
            R.string.setup_auto_lock_param_3,
            R.string.setup_auto_lock_param_4,
    };

    private ToggleAnimator blinker;
    private FlatButton[] switchButtons = new FlatButton[switchLabels.length];
    private KnobSelector knobSelector;
    private ScooterSettings.IntSetting setting;
    private ViewGroup rootView;
    private int selectedIndex, inactiveColor, activeColor;
    private Handler handler = new Handler(Looper.getMainLooper());

    public SafetyTuner(TunerPageHost host) {
        super(host);
    }

    private void startBlink(int index) {
        if (blinker != null) {
            blinker.cancel();
        }
        blinker = new ToggleAnimator(index, switchButtons, knobSelector, handler, activeColor, inactiveColor);
        blinker.start();
    }

    @Override
    public View createView(ViewGroup _root) {
        if (rootView == null) {
            Context context = AppConfig.getInstance().getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup) inflater.inflate(R.layout.tuner_4_switch_layout, _root, false);

            FlatButton button = (FlatButton) rootView.findViewById(R.id.title);
            button.setText(R.string.setup_auto_lock_title);
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_indicator_m_lock, 0, 0, 0);
            Resources res = context.getResources();
            for (int i = 0; i < switchButtons.length; ++i) {
                int resId = res.getIdentifier("switch" + (i + 1), "id", context.getPackageName());
                switchButtons[i] = (FlatButton) rootView.findViewById(resId);
                switchButtons[i].setText(switchLabels[i]);
            }

            button = (FlatButton) rootView.findViewById(R.id.message);
            button.setText(R.string.setup_auto_lock_message);

            ScooterSettings vehicleSettings = getHost().getVehicleSettings();
            if (vehicleSettings != null) {
                setting = vehicleSettings.getSetting17();
            }

            knobSelector = (KnobSelector) rootView.findViewById(R.id.knob_selector);
            knobSelector.setSwitchCount(switchLabels.length);
            knobSelector.setListener(new KnobSelector.Listener() {
                @Override
                public void onStartReached() {}

                @Override
                public void onPositionChanged(int position) {
                    switchButtons[selectedIndex].setTextColor(inactiveColor);
                    selectedIndex = position;

                    int timeValue = indexToTime(position);
                    setting.setPendingValue(timeValue);
                    getHost().sendCommand(getPageId(), 0, timeValue);

                    startBlink(position);
                }

                @Override
                public void onAngleChanged(int angle) {}

                @Override
                public void onAngleCommitted(int committedAngle) {}
            });

            selectedIndex = timeToIndex(setting.getPendingValue());
            knobSelector.setPosition(selectedIndex);

            activeColor = res.getColor(CustomizeMgr.getInstance().getHighlightColorRes());
            inactiveColor = res.getColor(R.color.dark_grey);
            switchButtons[selectedIndex].setTextColor(activeColor);
        }
        return rootView;
    }

    /**
     * Times without a position of their own, the default 30 included, show at position 0.
     */
    private int timeToIndex(int time) {
        switch (time) {
            case 60: return 1;
            case 120: return 2;
            case 180: return 3;
        }
        return 0;
    }

    private int indexToTime(int idx) {
        switch (idx) {
            case 1: return 60;
            case 2: return 120;
            case 3: return 180;
        }
        return 30;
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
            setting = vehicleSettings.getSetting17();
        }
    }

    @Override
    public int getPageId() {
        return R.id.auto_lock;
    }

    @Override
    public void onRefresh() {
        ScooterSettings vehicleSettings = getHost().getVehicleSettings();
        if (vehicleSettings != null) {
            setting = vehicleSettings.getSetting17();
        }
        if (rootView != null && setting != null) {
            switchButtons[selectedIndex].setTextColor(inactiveColor);
            selectedIndex = timeToIndex(setting.getPendingValue());
            knobSelector.setPosition(selectedIndex);
            switchButtons[selectedIndex].setTextColor(activeColor);
        }
    }
}
