/*
 * Follows one MainActivity through four app links. The first link starts the activity through
 * AppStart.start; each later one reaches the running activity through the pause, new-intent and
 * resume cycle. After each delivery the main looper is drained, so the fragment change that the
 * link causes has run before shown checks that the named page is found, resumed and visible.
 */
package com.galmetia.smartclient;

import static com.galmetia.smartclient.AppStart.shown;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.galmetia.smartclient.batteryjam.BatteryJamPage;
import com.galmetia.smartclient.battexp.MapPage;
import com.galmetia.smartclient.myprofile.MyProfileFragment;
import com.galmetia.smartclient.servicereservation.ServiceReservationPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ReplacementServer;

/** App links: the system hands the link to MainActivity, which opens the page the link names. */
@RunWith(RobolectricTestRunner.class)
public class AppLinkTest {

    @After
    public void stop() {
        // Stops the replacement server after each test, so the next pointAtServer starts its own
        // server.
        ReplacementServer.stop();
    }

    @Test
    public void appLinksOpenBatteryJamMyAccountTheMapAndService() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        ActivityController<? extends android.app.Activity> controller = AppStart.start(link("batteryjam"));
        MainActivity activity = (MainActivity) controller.get();
        assertTrue(shown(activity, BatteryJamPage.class));
        // Besides showing the page, the battery-jam link leaves the activity's pending flag set.
        assertTrue(activity.isBatteryJamPending());

        // A link for the running activity: paused, handed the new intent, resumed.
        controller.pause().newIntent(link("myaccount?tab=1")).resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, MyProfileFragment.class));

        controller.pause().newIntent(link("map")).resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, MapPage.class));

        controller.pause().newIntent(link("service")).resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, ServiceReservationPage.class));
    }

    /** The link as the system delivers it: resolved through the manifest's intent filters. */
    private static Intent link(String page) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.vendor.example/" + page));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolves the intent through the manifest's intent filters; if no filter matched, target
        // would be null and the next line would fail. Setting the class name gives the intent the
        // component that AppStart.start loads by name.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return intent;
    }
}
