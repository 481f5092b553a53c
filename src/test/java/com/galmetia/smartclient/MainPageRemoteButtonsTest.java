package com.galmetia.smartclient;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.control.BLEImageButton;
import com.galmetia.smartclient.util.NaviUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The pull-down Bluetooth panel of the home page's card list (opentrunk_unlock_layout) on the
 * started app: its unlock button unlocks the locked scooter stand-in, then its trunk button opens
 * the trunk.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageRemoteButtonsTest extends UnlockedScooterTest {

    public MainPageRemoteButtonsTest() {
        super(false, false);
    }

    /** Also the remote key (15) that shows the panel's buttons. */
    @Override
    protected int[] appFeatures() {
        return new int[]{15, 17, 23, 28, 101};
    }

    @Test
    public void panelUnlocksTheScooterAndOpensTheTrunk() throws Exception {
        signInKeepingTheStandIn();
        launchMain();
        await(() -> NaviUtils.getActivePage() instanceof MainPage
                && ReflectionHelpers.getField(NaviUtils.getActivePage(), "bleHeaderView") != null);
        View panel = ReflectionHelpers.getField(NaviUtils.getActivePage(), "bleHeaderView");

        BLEImageButton unlock = panel.findViewById(R.id.unlock);
        unlock.setPressed(true);
        unlock.setPressed(false);
        await(() -> binder.isScooterUnlockedConnect());

        Thread.sleep(3000); // the panel's buttons take one press in 3 s
        assertTrue(panel.findViewById(R.id.opentrunk).performClick());
        await(() -> scooter.getTrunk() == 1);
    }
}
