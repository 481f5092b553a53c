/*
 * Launches the app with no stored sign-in against the replacement server. It checks that the login
 * page is active and that the bottom tabs and the top menu fit their words. Native graphics mode
 * makes text widths and line counts come from real text layout. The server is started before each
 * test and stopped after it.
 */
package com.galmetia.smartclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galmetia.smartclient.login.LoginFragment;
import com.galmetia.smartclient.util.NaviUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.ReplacementServer;

/** The app's start from the launcher intent, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        AppStart.pointAtServer();
        activity = AppStart.launch();
    }

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void freshInstallShowsLoginPageOverTheTabs() {
        // NaviUtils reports the page in front; with no account stored, the login page must be
        // there.
        assertTrue(NaviUtils.getActivePage() instanceof LoginFragment);
        // Each bottom tab shows its word in full, on one line.
        TabLayout tabs = activity.findViewById(R.id.tab_indicator);
        int[] words = {R.string.main_page_tab_home, R.string.main_page_tab_iq, R.string.main_page_tab_dashboard, R.string.main_page_tab_map};
        // The tab index order must match the words array: home, IQ, dashboard, map.
        for (int i = 0; i < words.length; i++) {
            TextView word = tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_text);
            // Tabs show their word upper-cased, so the resource string is upper-cased before it is
            // compared. A line count of 1 rules out wrapping.
            assertEquals(activity.getString(words[i]).toUpperCase(), word.getText().toString());
            assertEquals(1, word.getLineCount());
        }
        // The top bar's menu word lies beside its icon, whole.
        TextView menu = activity.findViewById(R.id.menu);
        // The text must start at or past the icon's right edge plus the left padding, so the icon
        // does not overlap the word.
        assertTrue(menu.getCompoundPaddingLeft() >= menu.getPaddingLeft() + menu.getCompoundDrawables()[0].getBounds().right);
        // The width left between the compound paddings must be at least the word's measured width,
        // so the word is not cut.
        assertTrue(menu.getWidth() - menu.getCompoundPaddingLeft() - menu.getCompoundPaddingRight() >= menu.getPaint().measureText(menu.getText().toString()));
    }
}
