package com.galmetia.smartclient.chatbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void loadsTheHelpPageAndOpensItsLinksOutside() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.bindScooterService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NaviUtils.openChatBot(activity);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChatBotFragment) web = webView(fragment.getView());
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
