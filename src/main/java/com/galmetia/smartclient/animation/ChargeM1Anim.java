/*
 * Supplies the first medium-level looping charge sequence, which AnimResProvider adds third. The
 * constructor selects a 21-frame array by resource set, and the getters expose it unchanged. For
 * set 1010 the frames are the obc_med_50 images; for any other set they are the medium_charging
 * images.
 */
package com.galmetia.smartclient.animation;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.animation.AnimResProvider.AnimRes;

public class ChargeM1Anim implements AnimRes {

    /**
     * Private and set only in the constructor; both switch branches assign it, so it is never null
     * once the object exists.
     */
    private int[] drawableIds;

    public ChargeM1Anim(int ResourceSetID) {

        // 1010 is the only matched case; 1005 and every other set take the default branch.
        switch (ResourceSetID) {
            case 1010: {
                // 1010 set: obc_med_50 frames 00000 through 00020, 21 in all, in playback order.
                drawableIds = new int[] {
                        R.drawable.obc_med_50_charging_00000,
                        R.drawable.obc_med_50_charging_00001,
                        R.drawable.obc_med_50_charging_00002,
                        R.drawable.obc_med_50_charging_00003,
                        R.drawable.obc_med_50_charging_00004,
                        R.drawable.obc_med_50_charging_00005,
                        R.drawable.obc_med_50_charging_00006,
                        R.drawable.obc_med_50_charging_00007,
                        R.drawable.obc_med_50_charging_00008,
                        R.drawable.obc_med_50_charging_00009,
                        R.drawable.obc_med_50_charging_00010,
                        R.drawable.obc_med_50_charging_00011,
                        R.drawable.obc_med_50_charging_00012,
                        R.drawable.obc_med_50_charging_00013,
                        R.drawable.obc_med_50_charging_00014,
                        R.drawable.obc_med_50_charging_00015,
                        R.drawable.obc_med_50_charging_00016,
                        R.drawable.obc_med_50_charging_00017,
                        R.drawable.obc_med_50_charging_00018,
                        R.drawable.obc_med_50_charging_00019,
                        R.drawable.obc_med_50_charging_00020,
                };
                break;
            }
            default: {
                // Default set: medium_charging frames 000 through 020, also 21, so index bounds
                // match the 1010 branch.
                drawableIds = new int[] {
                        R.drawable.medium_charging_000,
                        R.drawable.medium_charging_001,
                        R.drawable.medium_charging_002,
                        R.drawable.medium_charging_003,
                        R.drawable.medium_charging_004,
                        R.drawable.medium_charging_005,
                        R.drawable.medium_charging_006,
                        R.drawable.medium_charging_007,
                        R.drawable.medium_charging_008,
                        R.drawable.medium_charging_009,
                        R.drawable.medium_charging_010,
                        R.drawable.medium_charging_011,
                        R.drawable.medium_charging_012,
                        R.drawable.medium_charging_013,
                        R.drawable.medium_charging_014,
                        R.drawable.medium_charging_015,
                        R.drawable.medium_charging_016,
                        R.drawable.medium_charging_017,
                        R.drawable.medium_charging_018,
                        R.drawable.medium_charging_019,
                        R.drawable.medium_charging_020,
                };
            }
        }

    }

    @Override
    public String getName() {
        return "BatteryChargeM1";
    }

    @Override
    public int[] getDrawableIds() {
        return drawableIds;
    }

    @Override
    public int getDrawable(int index) {
        // Accepts 0 to 20; other indexes throw ArrayIndexOutOfBoundsException from the array
        // access.
        return drawableIds[index];
    }

    @Override
    public boolean isLooping(){
        // Always loops, whichever set was chosen.
        return true;
    }
}
