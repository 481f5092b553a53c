/*
 * Holds the single, non-looping frame for the full-charge animation, picked by resource set: 1010
 * uses the obc_ image and every other value uses the default one. In both cases the frame is the
 * last frame of the matching sequence in ChargeHiAnim.
 */
package com.galmetia.smartclient.animation;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.animation.AnimResProvider.AnimRes;

public class ChargeFullAnim implements AnimRes {

    private int[] drawableIds;

    public ChargeFullAnim(int ResourceSetID) {

        switch (ResourceSetID) {
            case 1010: {
                drawableIds = new int[] {
                        R.drawable.obc_high_charging_00020
                };
                break;
            }
            default: {
                drawableIds = new int[] {
                        R.drawable.high_charging_020
                };
            }
        }

    }

    @Override
    public String getName() {
        return "BatteryChargeFull";
    }

    @Override
    public int[] getDrawableIds() {
        return drawableIds;
    }

    @Override
    public int getDrawable(int index) {
        // Only index 0 exists; any other index throws ArrayIndexOutOfBoundsException.
        return drawableIds[index];
    }

    @Override
    public boolean isLooping(){
        return false;
    }
}
