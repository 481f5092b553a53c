package com.galmetia.smartclient.setup;

import static org.junit.Assert.assertEquals;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.control.EdgeViewPager;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.ScooterData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The customize screen on a scooter whose scenes are not all shown: the pager then holds only the
 * shown scenes, so a scene's position is not its group number.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneFocusTest extends UnlockedScooterTest {

    /**
     * Breathing light (2), turn-assist light (9) and auto lock (12), none of the light scene's
     * features (1, 3, 25, 29): the security, speed and ride scenes at positions 0 to 2.
     */
    @Override
    protected int[] appFeatures() {
        return new int[]{2, 9, 12, 17, 23, 28, 101};
    }

    @Before
    public void signIn() {
        signInWithBx(WebServiceTestSupport.BX_SCOOTER);
    }

    /** The turn-assist bubble of the speed scene (group 3, position 1) opens its own tuner. */
    @Test
    public void focusedBubbleOpensTheSceneThatHoldsIt() {
        KnobTunerTest.openTuner(R.id.assist_light, EdgeViewPager.class);
    }

    /**
     * Without the speed scene (features 0, 4, 8, 9, 10) the ride scene, the fourth group, is the
     * third position.
     */
    @Test
    public void groupIndexSkipsTheHiddenSpeedScene() {
        ScooterData data = AppConfig.getInstance().getDefScooter();
        byte[] features = new byte[16];
        features[0] = (1 << 2) | (1 << 3);
        features[1] = 1 << (12 - 8);
        ReflectionHelpers.setField(data, "AppFeatures", features);
        AppConfig.getInstance().setDefScooter(data);
        assertEquals(2, CustomizeMgr.getInstance().adjustIndexForGroups(3));
    }
}
