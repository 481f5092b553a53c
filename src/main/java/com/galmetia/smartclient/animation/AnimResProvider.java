/*
 * Builds the list of battery-charging animations for a resource-set number. Each AnimRes gives a
 * name, its frame drawable IDs in playback order, and whether it loops. Sets 1005 and 1010 yield
 * five animations in a fixed order; any other set is logged and yields an empty list.
 */
package com.galmetia.smartclient.animation;

import app.log.AppLog;

import java.util.ArrayList;

public class AnimResProvider {
    public interface AnimRes {
        String getName();
        int[] getDrawableIds();
        int getDrawable(int index);
        boolean isLooping();
    }

    public static ArrayList<AnimRes> createResources(int resSet){
        ArrayList<AnimRes> res = new ArrayList<>();
        switch (resSet) {
            case 1005:
            case 1010:
                res.add(new ChargeFullAnim(resSet));
                res.add(new ChargeHiAnim(resSet));
                res.add(new ChargeM1Anim(resSet));
                res.add(new ChargeM2Anim(resSet));
                res.add(new ChargeLowAnim(resSet));
                break;

            default: AppLog.debug("AnimResProvider unsupported resource set: " + resSet);
        }

        return res;
    }
}
