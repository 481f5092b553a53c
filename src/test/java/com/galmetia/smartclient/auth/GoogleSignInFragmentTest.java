/*
 * Signs in against the replacement server, launches the app and waits for the home page. It then
 * sends the local broadcast asking for Google sign-in and checks that the overlay fragment tagged
 * "GoogleSignInPage" appears in the overlap container with its sign-in button showing. Its dismiss
 * button must take the fragment away again.
 */
package com.galmetia.smartclient.auth;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainPage;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.util.NaviUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** The Google sign-in overlay that MainActivity lays over the page on the app's local broadcast. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInFragmentTest {

    @After
    public void stop() {
        // Stops the replacement server after each test so the next one starts its own.
        ReplacementServer.stop();
    }

    @Test
    public void signInOverlayShowsOverTheHomePageAndItsDismissButtonClosesIt() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        FragmentActivity activity = AppStart.launch();
        // The broadcast is only sent once the home page is active, so the overlay is laid over
        // that page.
        AppStart.waitFor(() -> NaviUtils.getActivePage() instanceof MainPage);

        LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(new Intent("com.galmetia.action.local.show_google_sign_in"));
        // Idling the main looper delivers the broadcast and runs the fragment transaction it
        // starts before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        GoogleSignInFragment overlay = (GoogleSignInFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("GoogleSignInPage");
        assertTrue(AppStart.shown(activity, GoogleSignInFragment.class));
        assertTrue(activity.findViewById(R.id.overlap_parent).isShown());
        assertTrue(overlay.getView().findViewById(R.id.sign_in_button).isShown());

        overlay.getView().findViewById(R.id.btn_dismiss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null lookup after the click and idle shows the fragment was removed, not just hidden.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("GoogleSignInPage"));
    }
}
