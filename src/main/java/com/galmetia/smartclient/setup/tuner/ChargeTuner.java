package com.galmetia.smartclient.setup.tuner;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.model.ScooterSettings;

/**
 * Turn signal auto off (setting 135, the auto_off_signal bubble): the auto-reset signal page with a
 * two-position knob. The scooter takes 1 for off and 2 for on; 0 means the scooter has not
 * reported it yet and shows as off.
 */
public class ChargeTuner extends AutoResetSignalPage {
    private static final int VALUE_OFF = 1;
    private static final int VALUE_ON = 2;

    public ChargeTuner(TunerPageHost host) {
        super(host, R.layout.tuner_2_switch_layout, new int[]{R.string.setup_off, R.string.setup_on},
                R.string.setup_auto_off_signal_title, R.drawable.icon_indicator_m_light,
                R.string.setup_auto_off_signal_message);
    }

    @Override
    protected ScooterSettings.IntSetting readSetting(ScooterSettings vehicleSettings) {
        return vehicleSettings.getSetting135();
    }

    /** Position 1 is on; any other value shows off. */
    @Override
    protected int timeToIndex(int value) {
        return value == VALUE_ON ? 1 : 0;
    }

    @Override
    protected int indexToTime(int index) {
        return index == 1 ? VALUE_ON : VALUE_OFF;
    }

    @Override
    public int getPageId() {
        return R.id.auto_off_signal;
    }
}
