/*
 * Supplies the second medium-level looping charge sequence, added fourth by AnimResProvider. The
 * constructor fixes one 21-frame array from the resource set, and the getters only read it. Set
 * 1010 uses the obc_med_20 images; any other set uses the x20_9_chaiging images.
 */
package com.galmetia.smartclient.animation;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.animation.AnimResProvider.AnimRes;

public class ChargeM2Anim implements AnimRes {

    /**
     * Private and assigned only by the constructor's switch, where each branch sets it, so it is
     * never null after construction.
     */
    private int[] drawableIds;

    public ChargeM2Anim(int ResourceSetID) {

        // Only 1010 gets its own frames; 1005 and all unmatched values use the default branch.
        switch (ResourceSetID) {
            case 1010: {
                // obc_med_20 frames 00000 through 00020, 21 frames in playback order.
                drawableIds = new int[] {
                        R.drawable.obc_med_20_charging_00000,
                        R.drawable.obc_med_20_charging_00001,
                        R.drawable.obc_med_20_charging_00002,
                        R.drawable.obc_med_20_charging_00003,
                        R.drawable.obc_med_20_charging_00004,
                        R.drawable.obc_med_20_charging_00005,
                        R.drawable.obc_med_20_charging_00006,
                        R.drawable.obc_med_20_charging_00007,
                        R.drawable.obc_med_20_charging_00008,
                        R.drawable.obc_med_20_charging_00009,
                        R.drawable.obc_med_20_charging_00010,
                        R.drawable.obc_med_20_charging_00011,
                        R.drawable.obc_med_20_charging_00012,
                        R.drawable.obc_med_20_charging_00013,
                        R.drawable.obc_med_20_charging_00014,
                        R.drawable.obc_med_20_charging_00015,
                        R.drawable.obc_med_20_charging_00016,
                        R.drawable.obc_med_20_charging_00017,
                        R.drawable.obc_med_20_charging_00018,
                        R.drawable.obc_med_20_charging_00019,
                        R.drawable.obc_med_20_charging_00020,
                };
                break;
            }
            default: {
                // Default frames 000 through 020, 21 in all; the resource names must be used
                // exactly as spelled, since they are generated R fields.
                drawableIds = new int[] {
                        R.drawable.x20_9_chaiging_000,
                        R.drawable.x20_9_chaiging_001,
                        R.drawable.x20_9_chaiging_002,
                        R.drawable.x20_9_chaiging_003,
                        R.drawable.x20_9_chaiging_004,
                        R.drawable.x20_9_chaiging_005,
                        R.drawable.x20_9_chaiging_006,
                        R.drawable.x20_9_chaiging_007,
                        R.drawable.x20_9_chaiging_008,
                        R.drawable.x20_9_chaiging_009,
                        R.drawable.x20_9_chaiging_010,
                        R.drawable.x20_9_chaiging_011,
                        R.drawable.x20_9_chaiging_012,
                        R.drawable.x20_9_chaiging_013,
                        R.drawable.x20_9_chaiging_014,
                        R.drawable.x20_9_chaiging_015,
                        R.drawable.x20_9_chaiging_016,
                        R.drawable.x20_9_chaiging_017,
                        R.drawable.x20_9_chaiging_018,
                        R.drawable.x20_9_chaiging_019,
                        R.drawable.x20_9_chaiging_020,
                };
            }
        }

    }
    
    @Override
    public String getName() {
        return "BatteryChargeM2";
    }

    @Override
    public int[] getDrawableIds() {
        return drawableIds;
    }

    @Override
    public int getDrawable(int index) {
        // Valid range is 0 to 20; anything else throws ArrayIndexOutOfBoundsException.
        return drawableIds[index];
    }

    @Override
    public boolean isLooping(){
        // Loops regardless of resource set.
        return true;
    }
}
