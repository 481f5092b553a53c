/*
 * Orders modes by their place in a fixed list, Off, Night, Turn, Breathing, Speed, so the pager
 * always shows them in that order. Modes missing from the list get index -1 and sort before every
 * listed mode.
 */
package com.galmetia.smartclient.setup.assistlight;

import com.galmetia.smartclient.data.enums.TurnAssistLightMode;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class TurnAssistModeComparator implements Comparator<TurnAssistLightMode> {
    private final List<TurnAssistLightMode> modeOrder = Arrays.asList(
            TurnAssistLightMode.OffMode,
            TurnAssistLightMode.NightMode,
            TurnAssistLightMode.TurnMode,
            TurnAssistLightMode.BreathingMode,
            TurnAssistLightMode.SpeedMode);

    @Override
    public int compare(TurnAssistLightMode o1, TurnAssistLightMode o2) {
        // Comparing NightMode (index 1) with OffMode (index 0) gives 1, so OffMode comes first.
        // The indexes are small, so the subtraction cannot overflow.
        return modeOrder.indexOf(o1) - modeOrder.indexOf(o2);
    }
}
