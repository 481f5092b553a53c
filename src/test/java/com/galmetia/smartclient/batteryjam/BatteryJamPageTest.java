/*
 * Starts the app from a browsable battery-jam link, the way another app would, and finds the
 * battery jam page it opens. The PostingWebView shadow records what the page's web view posts, and
 * the test checks the posted pick-up request. It then calls the page's JavaScript close bridge,
 * which must bring the main page back resumed and leave no battery jam pending.
 */
package com.galmetia.smartclient.batteryjam;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.MainPage;
import com.galmetia.smartclient.PostingWebView;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.cache.WebServiceTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import server.ReplacementServer;

/** Battery jam: the page posts the rider's pick-up request to the web form; the form's close returns home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class BatteryJamPageTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void pickUpRequestIsPostedAndTheFormClosesToHome() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        // The link's query string travels on to the posted form as its query_string field.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.vendor.example/batteryjam?station=42"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity picks the activity whose intent filters match the link. Setting that
        // class name makes the start go straight to it.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        MainActivity activity = (MainActivity) AppStart.start(link).get();

        BatteryJamPage page = find(activity, BatteryJamPage.class);
        WebView webView = page.getView().findViewById(R.id.galmetia_web_page_webview);
        // Shadow.extract returns the PostingWebView shadow attached to the page's WebView, which
        // holds the posted URL and body.
        PostingWebView web = Shadow.extract(webView);
        // The page posts asynchronously, so the test waits until a body has been recorded.
        waitFor(() -> web.postedData != null);
        assertTrue(web.postedUrl, web.postedUrl.startsWith("https://my.vendor.example/web-request/user-token/battery-pick-up?lang="));
        // The posted body is passed as the failure message, so a mismatch shows what was actually
        // sent. The address's @ arrives URL-encoded.
        assertTrue(web.postedData, web.postedData.contains("&user_email=rider%40example.com&user_guid="));
        // The scooter id must come before the encoded query string, whose = becomes %3D.
        assertTrue(web.postedData, web.postedData.contains("&scooter_guid=" + WebServiceTestSupport.BX_SCOOTER
                + "&query_string=station%3D42"));

        // The page registered its bridge under this name. Reflection is used because the bridge's
        // class is not reachable from the test, and setAccessible allows the call even if that
        // class is not public.
        Object bridge = web.getJavascriptInterface("WebViewInterface");
        java.lang.reflect.Method close = bridge.getClass().getMethod("onWebViewClose");
        close.setAccessible(true);
        close.invoke(bridge);
        // Returning home takes a fragment transaction, so the test waits until the main page
        // exists and is resumed.
        waitFor(() -> {
            MainPage home = find(activity, MainPage.class);
            return home != null && home.isResumed();
        });
        assertFalse(activity.isBatteryJamPending());
    }
}
