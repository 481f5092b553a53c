/*
 * Sets one unpaid bill on the replacement server's scooter with plate EAA-1234, signs in and
 * launches the app. It then follows the home feed's overdue card to PaymentDetailPage, and that
 * page's My plan button to MyProfileFragment. The PostingWebView shadow records the second page's
 * form post, whose body must end with the query string for the bill view of My plan. Each step
 * idles or waits so that fragment transactions and the post finish before they are checked.
 */
package com.galmetia.smartclient.pages.payment;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.viewWithText;
import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.PostingWebView;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.impl.OverduePaymentCard;
import com.galmetia.smartclient.myprofile.MyProfileFragment;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import server.ReplacementServer;

/** Payment notice: an outstanding bill on the rider's scooter shows a home card; its page leads to the bill in My plan. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class PaymentDetailPageTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void outstandingBillCardOpensTheNoticeAndMyPlan() throws Exception {
        AppStart.pointAtServer();
        // The server state is edited before signedIn and launch, so the first feed refresh reads
        // the bill count.
        for (JsonElement scooter : ReplacementServer.state().getAsJsonArray("scooters")) {
            // Matching by plate picks the scooter whatever its position in the list.
            if ("EAA-1234".equals(scooter.getAsJsonObject().get("Plate").getAsString())) {
                scooter.getAsJsonObject().addProperty("OstCount", 1); // one bill unpaid
            }
        }
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();
        // The home feed's refresh reads the bill count and adds the overdue card; scrolled to, it shows.
        ListView feed = AppStart.homeFeed(activity);
        AppStart.scrollToCard(feed, OverduePaymentCard.class);
        // Tapping the card's title text opens the notice page.
        AppStart.tapText(feed, activity.getString(R.string.smart_card_outstanding_payment));
        PaymentDetailPage page = find(activity, PaymentDetailPage.class);
        assertTrue(page != null && page.isResumed());
        assertNotNull(viewWithText(page.getView(),
                activity.getString(R.string.smart_card_outstanding_payment_details_msg)));

        page.getView().findViewById(R.id.flatbtn_payment_detail_visit_my_plan).performClick();
        // Idling lets the button's page switch run before find.
        shadowOf(Looper.getMainLooper()).idle();
        MyProfileFragment account = find(activity, MyProfileFragment.class);
        PostingWebView web = Shadow.extract((WebView) account.getView().findViewById(R.id.galmetia_web_page_webview));
        waitFor(() -> web.postedData != null);
        // The suffix is page=my-plan&type=bill in URL-encoded form, where %3D is = and %26 is &.
        assertTrue(web.postedData, web.postedData.endsWith("&queryString=page%3Dmy-plan%26type%3Dbill"));
    }
}
