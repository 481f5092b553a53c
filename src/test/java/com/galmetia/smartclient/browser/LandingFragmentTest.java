package com.galmetia.smartclient.browser;

import static com.galmetia.smartclient.AppStart.find;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.uilibgtc.view.component.FindScooterItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The IQ landing page's remote control over Bluetooth, from a signed-in start: the IQ tab's click
 * loads the page, and its find-scooter control reaches the scooter stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingFragmentTest extends UnlockedScooterTest {

    @Test
    public void findScooterFromTheIqTabOverBluetooth() throws Exception {
        signInKeepingTheStandIn();
        MainActivity activity = launchMain();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.tab_show_hide_item1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = find(activity, LandingFragment.class).getView();
        AppStart.shownView(page, FindScooterItemView.class).performClick();
        await(() -> scooter.getLastFindCode() != -1);
    }
}
