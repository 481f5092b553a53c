/*
 * Supplies the looping low-charging frame sequence that AnimResProvider adds last to its list. The
 * constructor chooses the frame array from the resource set, and the other methods only read it.
 * Both sets hold 21 frames, so the index range does not depend on the set.
 */
package com.galmetia.smartclient.animation;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.animation.AnimResProvider.AnimRes;

public class ChargeLowAnim implements AnimRes {

    /**
     * Private and assigned once by whichever switch branch runs; every branch assigns it, so it is
     * never null after construction.
     */
    private int[] drawableIds;

    public ChargeLowAnim(int ResourceSetID) {

        // Matches only 1010; 1005 and any unknown value use the default x8_0_charging frames.
        switch (ResourceSetID) {
            case 1010: {
                // Frames 00000 through 00020, 21 in all, kept in playback order.
                drawableIds = new int[] {
                        R.drawable.obc_low_charging_00000,
                        R.drawable.obc_low_charging_00001,
                        R.drawable.obc_low_charging_00002,
                        R.drawable.obc_low_charging_00003,
                        R.drawable.obc_low_charging_00004,
                        R.drawable.obc_low_charging_00005,
                        R.drawable.obc_low_charging_00006,
                        R.drawable.obc_low_charging_00007,
                        R.drawable.obc_low_charging_00008,
                        R.drawable.obc_low_charging_00009,
                        R.drawable.obc_low_charging_00010,
                        R.drawable.obc_low_charging_00011,
                        R.drawable.obc_low_charging_00012,
                        R.drawable.obc_low_charging_00013,
                        R.drawable.obc_low_charging_00014,
                        R.drawable.obc_low_charging_00015,
                        R.drawable.obc_low_charging_00016,
                        R.drawable.obc_low_charging_00017,
                        R.drawable.obc_low_charging_00018,
                        R.drawable.obc_low_charging_00019,
                        R.drawable.obc_low_charging_00020,
                };
                break;
            }
            default: {
                // Default set: frames 000 through 020, 21 in all; unlike the other animations, the
                // names here do not follow the low_charging pattern of the 1010 branch.
                drawableIds = new int[] {
                        R.drawable.x8_0_charging_000,
                        R.drawable.x8_0_charging_001,
                        R.drawable.x8_0_charging_002,
                        R.drawable.x8_0_charging_003,
                        R.drawable.x8_0_charging_004,
                        R.drawable.x8_0_charging_005,
                        R.drawable.x8_0_charging_006,
                        R.drawable.x8_0_charging_007,
                        R.drawable.x8_0_charging_008,
                        R.drawable.x8_0_charging_009,
                        R.drawable.x8_0_charging_010,
                        R.drawable.x8_0_charging_011,
                        R.drawable.x8_0_charging_012,
                        R.drawable.x8_0_charging_013,
                        R.drawable.x8_0_charging_014,
                        R.drawable.x8_0_charging_015,
                        R.drawable.x8_0_charging_016,
                        R.drawable.x8_0_charging_017,
                        R.drawable.x8_0_charging_018,
                        R.drawable.x8_0_charging_019,
                        R.drawable.x8_0_charging_020,
                };
            }
        }

    }
    
    @Override
    public String getName() {
        return "BatteryChargeLow";
    }

    @Override
    public int[] getDrawableIds() {
        return drawableIds;
    }

    @Override
    public int getDrawable(int index) {
        // Valid indexes run from 0 to 20; any other value throws ArrayIndexOutOfBoundsException.
        return drawableIds[index];
    }

    @Override
    public boolean isLooping(){
        // Looping, like the high and medium sequences.
        return true;
    }
}
