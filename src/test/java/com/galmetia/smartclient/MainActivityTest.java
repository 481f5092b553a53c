package com.galmetia.smartclient;

import static com.galmetia.smartclient.AppStart.viewWithText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galmetia.smartclient.login.LoginFragment;
import com.galmetia.smartclient.util.NaviUtils;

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
        assertTrue(NaviUtils.getActivePage() instanceof LoginFragment);
        assertNotNull(viewWithText(activity.getWindow().getDecorView(), activity.getString(R.string.main_page_tab_map).toUpperCase()));
    }
}
