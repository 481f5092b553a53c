package com.galmetia.smartclient.chatbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.util.NaviUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The customer-care chatbot page opened from the side menu: it loads the help page itself (a GET,
 * unlike the pages that post the rider's token) and hands links out of the page to the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBotFragmentTest {

    @Test
    public void loadsTheHelpPageAndOpensItsLinksOutside() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.bindScooterService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NaviUtils.openChatBot(activity);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChatBotFragment) web = AppStart.shownView(fragment.getView(), WebView.class);
        }
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://app-customercare.example/onlinehelp.html"));

        // the help page has loaded (the WebView reports it to the page's client)
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/manual"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/manual", view.getDataString());
    }
}
