/*
 * Extends the MR0 RX feature set with walking mode, advanced traction control and escort mode, and
 * adds a fifth turn-assist light mode. Mr1RFirmware and Mr2RFirmware inherit all of it.
 */
package com.galmetia.smartclient.data.firmwares.rx;

import com.galmetia.smartclient.data.enums.TurnAssistLightMode;

import java.util.ArrayList;
import java.util.List;

public class Mr0_5RFirmware extends Mr0RFirmware {

    /**
     * The JVM initializes this holder on the first getInstance call, which builds exactly one
     * instance without explicit locking.
     */
    private static class InstanceHolder {
        private static final Mr0_5RFirmware sInstance = new Mr0_5RFirmware();
    }

    public static Mr0_5RFirmware getInstance() {
        return InstanceHolder.sInstance;
    }

    protected Mr0_5RFirmware() {
        super();
    }

    @Override
    public boolean isSupportWalkingMode() {
        return true;
    }

    @Override
    public boolean isSupportTractionControlAdv() {
        return true;
    }

    @Override
    public boolean isSupportEscortMode() {
        return true;
    }

    @Override
    public List<TurnAssistLightMode> getTurnAssistLightModes() {
        // The copy is needed because the parent's Arrays.asList result is fixed-size and add on it
        // would throw; KnightMode ends up fifth.
        ArrayList<TurnAssistLightMode> modes = new ArrayList(super.getTurnAssistLightModes());
        modes.add(TurnAssistLightMode.KnightMode);
        return modes;
    }
}
