package com.galmetia.smartclient.setup.tuner;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.model.ScooterSettings;

/**
 * Auto lock timer (setting 17, the auto_lock bubble): the auto-reset signal page's four-position
 * knob for 30, 60, 120 and 180 seconds. The chosen time is the pending value and the command value.
 */
public class SafetyTuner extends AutoResetSignalPage {
    private static final int[] switchLabels = new int[]{
            R.string.setup_auto_lock_param_1,
            R.string.setup_auto_lock_param_2,
            R.string.setup_auto_lock_param_3,
            R.string.setup_auto_lock_param_4,
    };

    public SafetyTuner(TunerPageHost host) {
        super(host, R.layout.tuner_4_switch_layout, switchLabels, R.string.setup_auto_lock_title,
                R.drawable.icon_indicator_m_lock, R.string.setup_auto_lock_message);
    }

    @Override
    protected ScooterSettings.IntSetting readSetting(ScooterSettings vehicleSettings) {
        return vehicleSettings.getSetting17();
    }

    @Override
    public int getPageId() {
        return R.id.auto_lock;
    }
}
