/*
 * Launches the signed-in app against the replacement server, opens My profile from the side menu
 * and inspects what the page's WebView posted. The PostingWebView shadow registered in Config
 * records the URL and form body of the post, and the test reads them from it. The body must begin
 * with the user id from the stored OAuth2 token and the default scooter, carry a token, and end
 * with the build flag.
 */
package com.galmetia.smartclient.myprofile;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.viewWithText;
import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.PostingWebView;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import server.ReplacementServer;

/** My profile: the side menu's page signs the rider into the account web site with the app's token. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class MyProfileFragmentTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void profilePagePostsTheRidersTokenToTheAccountSite() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();
        viewWithText(activity.findViewById(R.id.menu_items), "My profile").performClick();
        // Idling runs the menu click's fragment transaction, so the page exists before find.
        shadowOf(Looper.getMainLooper()).idle();

        MyProfileFragment page = find(activity, MyProfileFragment.class);
        // Shadow.extract returns the recording shadow behind the page's WebView.
        PostingWebView web = Shadow.extract((WebView) page.getView().findViewById(R.id.galmetia_web_page_webview));
        // waitFor polls until the shadow has recorded a post.
        waitFor(() -> web.postedData != null);
        // Only the part up to lang= is fixed, so the check stops there.
        assertTrue(web.postedUrl, web.postedUrl.startsWith("https://my.example/web-request/user-token?lang="));
        String userId = AppConfig.getInstance().getOAuth2Token().getUserId().toString();
        // The token's value varies, so this check stops at Token= and the end of the body is
        // checked separately.
        assertTrue(web.postedData, web.postedData.startsWith("UserId=" + userId
                + "&ScooterNo=" + WebServiceTestSupport.BX_SCOOTER + "&Token="));
        assertTrue(web.postedData, web.postedData.endsWith("&build=pro"));
    }
}
