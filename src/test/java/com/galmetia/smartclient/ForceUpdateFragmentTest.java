/*
 * Checks that a required newer release on the replacement server makes the started app open the
 * force-update page and show its message. The server's shared state is edited after sign-in but
 * before launch, and the server is stopped after the test.
 */
package com.galmetia.smartclient;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** A newer release that the service marks as required: the home page opens the force-update page. */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateFragmentTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void newerRequiredReleaseOpensTheForceUpdatePage() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        // The build number is raised in the server's live state before launch, so the app's first
        // update check already sees the newer release.
        ReplacementServer.state().getAsJsonObject("forceUpdate").getAsJsonObject("android")
                .addProperty("BuildNumber", 14003);
        MainActivity activity = AppStart.launch();
        // Waits for the fragment to be both present and resumed before reading its view.
        waitFor(() -> find(activity, ForceUpdateFragment.class) != null
                && find(activity, ForceUpdateFragment.class).isResumed());
        TextView message = find(activity, ForceUpdateFragment.class).getView().findViewById(R.id.message);
        assertEquals("A new version is available.", message.getText().toString());
    }
}
