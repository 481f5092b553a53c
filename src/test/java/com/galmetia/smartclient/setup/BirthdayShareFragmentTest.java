package com.galmetia.smartclient.setup;

import static com.galmetia.smartclient.AppStart.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.MainPage;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.ad.AdPagerView;
import com.galmetia.smartclient.ad.AdPagerViewTest;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.ReplacementServer;

/**
 * The happy-birthday card share as a home ad's app link opens it: the share button writes the card
 * picture to the external cache and hands it to the system's chooser through the app's FileProvider
 * (a later share takes the cached picture).
 */
@RunWith(RobolectricTestRunner.class)
public class BirthdayShareFragmentTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void adLinkOpensTheShareAndTheCardGoesToTheChooser() throws Exception {
        AppStart.pointAtServer();
        ReplacementServer.state().getAsJsonArray("ads").get(0).getAsJsonObject()
                .addProperty("Url", "appscheme://share_happy_birthday");
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();
        AppStart.waitFor(() -> NaviUtils.getActivePage() instanceof MainPage);
        AdPagerView carousel = ReflectionHelpers.getField(NaviUtils.getActivePage(), "adView");
        AppStart.waitFor(() -> carousel.getItemView(0) != null);
        AdPagerViewTest.tap(carousel.findViewById(R.id.pager));
        assertTrue(NaviUtils.getActivePage() instanceof BirthdayShareFragment);

        find(activity, BirthdayShareFragment.class).getView().findViewById(R.id.btnShare).performClick();
        Intent[] chooser = new Intent[1];
        // Past the start's own requests (permissions) to the chooser.
        AppStart.waitFor(() -> {
            for (Intent next; chooser[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                chooser[0] = Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : null;
            }
            return chooser[0] != null;
        });
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        Uri card = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.galmetia.smartclient.fileprovider", card.getAuthority());
        File saved = new File(activity.getExternalCacheDir(), "smartcard_happy_birthday_share_img.png");
        assertTrue(saved.length() > 0);

        // Back from the chooser, a second share takes the cached card and leaves no spinner up.
        BirthdayShareFragment page = find(activity, BirthdayShareFragment.class);
        page.onActivityResult(200, Activity.RESULT_CANCELED, null);
        page.getView().findViewById(R.id.btnShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DialogHelper.waitingDialog);
    }
}
