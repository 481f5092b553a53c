/*
 * Drives one launched, signed-in MainActivity through four pages the navigation opens: the
 * Security Boost intro, the proximity tips, the charging tips and the Security Boost tips. Each
 * step opens a page, idles the main looper, counts its pager's pages, clicks one button and checks
 * which page shows. The two helpers look the page up by class in the same activity, so each page
 * must be open before they are called.
 */
package com.galmetia.smartclient.setup;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.util.NaviUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * The Security Boost intro and the tips pages as the home cards open them: the intro's two pages
 * lead on to the PIN set-up; the proximity tips' three videos lead to the proximity setting; the
 * charging tips (six steps for a Bx) and the Security Boost tips (four) close on their dismiss button.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityBoostIntroPageTest {

    @After
    public void stop() {
        // Runs after the test, pass or fail, so the replacement server does not carry over into
        // the next test.
        ReplacementServer.stop();
    }

    /**
     * Clicks the view with this id on the page of this class, then idles the main looper so the
     * work the click posts, such as a page switch, has run before the caller asserts.
     */
    private static void click(MainActivity activity, Class<? extends androidx.fragment.app.Fragment> page, int id) {
        find(activity, page).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts the pages the pager's adapter holds, not only the one on screen.
     */
    private static int pages(MainActivity activity, Class<? extends androidx.fragment.app.Fragment> page, int id) {
        return ((ViewPager) find(activity, page).getView().findViewById(id)).getAdapter().getCount();
    }

    @Test
    public void introLeadsToPinSetupAndTipsPagesOpenAndClose() throws Exception {
        // Server and sign-in are set up before launch, so the activity starts with them in place.
        AppStart.pointAtServer();
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();

        NaviUtils.openSecurityBoostPage(activity);
        // Lets the page switch posted to the main looper finish before the helpers look up the
        // page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pages(activity, SecurityBoostIntroPage.class, R.id.sb_intro_pager));
        click(activity, SecurityBoostIntroPage.class, R.id.sb_intro_next);
        assertTrue(shown(activity, SecurityBoostSetupFragment.class));

        NaviUtils.openRegistrationPage(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pages(activity, ProximityHowToUsePage.class, R.id.pager_content));
        click(activity, ProximityHowToUsePage.class, R.id.btn_gotosetup);
        assertTrue(shown(activity, SetupPage.class));

        NaviUtils.openDefaultPage(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, pages(activity, LightHowToUsePage.class, R.id.pager_content));
        click(activity, LightHowToUsePage.class, R.id.btn_dismiss);
        // The dismiss button must leave the tips page no longer shown.
        assertFalse(shown(activity, LightHowToUsePage.class));

        NaviUtils.openHowToUse(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, pages(activity, HowToUseFragment.class, R.id.pager_content));
        click(activity, HowToUseFragment.class, R.id.btn_dismiss);
        assertFalse(shown(activity, HowToUseFragment.class));
    }
}
