package com.galmetia.smartclient.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The charging animations the bitmap player decodes frame by frame: the home-charger set (1005)
 * and the on-board-charger set (1010), each full, high, M1, M2, low.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimResProviderTest {

    @Test
    public void bothChargingSetsHoldFiveAnimationsOfDecodableFrames() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        ArrayList<AnimResProvider.AnimRes> home = AnimResProvider.createResources(1005);
        ArrayList<AnimResProvider.AnimRes> obc = AnimResProvider.createResources(1010);

        assertEquals(5, home.size());
        assertEquals(5, obc.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(home.get(i).getName(), obc.get(i).getName());
            // The on-board charger draws its own frames.
            assertFalse(home.get(i).getDrawable(0) == obc.get(i).getDrawable(0));
            for (AnimResProvider.AnimRes anim : new AnimResProvider.AnimRes[] {home.get(i), obc.get(i)}) {
                for (int id : anim.getDrawableIds()) {
                    assertNotNull(res.getResourceEntryName(id), BitmapFactory.decodeResource(res, id));
                }
            }
        }
        // "Full" is one still frame, the last frame of the looping "high" sequence.
        AnimResProvider.AnimRes full = home.get(0);
        AnimResProvider.AnimRes high = home.get(1);
        assertEquals(1, full.getDrawableIds().length);
        assertTrue(high.isLooping());
        assertEquals(full.getDrawable(0), high.getDrawable(high.getDrawableIds().length - 1));
    }

    @Test
    public void anUnknownSetGivesNoAnimations() {
        assertTrue(AnimResProvider.createResources(1006).isEmpty());
    }
}
