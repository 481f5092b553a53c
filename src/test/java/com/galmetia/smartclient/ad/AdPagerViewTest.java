/*
 * Tests the home page's ad carousel against the replacement server. Each test signs in, launches,
 * waits for the main page, reads its private adView field and waits for the first item view. The
 * first test checks the ad's name, taps it and waits for the server to record Visits before
 * checking the browser intent. The second switches the ad's URL to an app link and waits for the
 * achievement page. tap sends a raw down and up, then advances the main looper past the double-tap
 * wait.
 */
package com.galmetia.smartclient.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainPage;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.pages.achievement.Achievement;
import com.galmetia.smartclient.util.NaviUtils;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.ReplacementServer;

/** The home page's ad carousel from a signed-in start: ads from the server, their files, a tap on one. */
@RunWith(RobolectricTestRunner.class)
public class AdPagerViewTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void homeAdIsDownloadedShownAndATapReportsTheVisitAndOpensTheLink() throws Exception {
        WebServiceTestSupport.pointAppAtServer();
        AppStart.signedIn();
        AppStart.launch();
        AppStart.waitFor(() -> NaviUtils.getActivePage() instanceof MainPage);
        // adView is private, so it is read by reflection; the field name must match exactly.
        AdPagerView carousel = ReflectionHelpers.getField(NaviUtils.getActivePage(), "adView");
        // The item view is null until the first ad has been placed in the carousel.
        AppStart.waitFor(() -> carousel.getItemView(0) != null);
        assertEquals("Spring helmet sale", carousel.getItemView(0).getData().Name);

        tap(carousel.findViewById(R.id.pager));
        // The visit is recorded on the server's stored ad object, so that object is polled for a
        // Visits key.
        JsonObject ad = ReplacementServer.state().getAsJsonArray("ads").get(0).getAsJsonObject();
        AppStart.waitFor(() -> ad.has("Visits"));
        // Read only after the visit is recorded. The link opens as an ACTION_VIEW intent carrying
        // the ad's URL as data.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example/helmet", opened.getDataString());
    }

    @Test
    public void tapOnADeepLinkAdOpensItsPageInTheApp() throws Exception {
        WebServiceTestSupport.pointAppAtServer();
        // Changed before sign-in and launch, so the first fetched ad already carries the app link.
        ReplacementServer.state().getAsJsonArray("ads").get(0).getAsJsonObject()
                .addProperty("Url", "appscheme://achievement");
        AppStart.signedIn();
        AppStart.launch();
        AppStart.waitFor(() -> NaviUtils.getActivePage() instanceof MainPage);
        AdPagerView carousel = ReflectionHelpers.getField(NaviUtils.getActivePage(), "adView");
        AppStart.waitFor(() -> carousel.getItemView(0) != null);

        tap(carousel.findViewById(R.id.pager));
        AppStart.waitFor(() -> NaviUtils.getActivePage() instanceof Achievement);
    }

    /** A finger down and up on the pager; the tap is confirmed once the double-tap time has passed. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share the down time now. The up comes 50 ms later at the same point (10,
        // 10), a short press with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // 400 ms passes Android's default double-tap timeout of 300 ms, so a gesture detector
        // confirms the single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
