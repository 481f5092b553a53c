package com.galmetia.smartclient.card;

import static com.galmetia.smartclient.AppStart.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.MainPage;
import com.galmetia.smartclient.PostingWebView;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.battexp.MapPage;
import com.galmetia.smartclient.card.impl.BatteryCard;
import com.galmetia.smartclient.card.impl.CO2SavedLvUpCard;
import com.galmetia.smartclient.card.impl.ErrorCard;
import com.galmetia.smartclient.card.impl.FotaBatteryCard;
import com.galmetia.smartclient.card.impl.HcErrorCard;
import com.galmetia.smartclient.card.impl.HcPairCard;
import com.galmetia.smartclient.control.InfoDialog;
import com.galmetia.smartclient.card.impl.MaintenanceCard;
import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.card.impl.ObcHowToUseCard;
import com.galmetia.smartclient.card.impl.SecurityBoostEnableCard;
import com.galmetia.smartclient.card.impl.ServiceSurveyCard;
import com.galmetia.smartclient.card.impl.ShortcutCard;
import com.galmetia.smartclient.card.impl.SmartWetModeTipsCard;
import com.galmetia.smartclient.diagnostic.DiagnosticPage;
import com.galmetia.smartclient.message.fcm.GoogleFirebaseMessagingService;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.pairwizard.RideStatusFragment;
import com.galmetia.smartclient.servicereservation.ServiceReservationPage;
import com.galmetia.smartclient.settings.SmartWetModePage;
import com.galmetia.smartclient.setup.FotaBatteryPage;
import com.galmetia.smartclient.setup.HcPairPage;
import com.galmetia.smartclient.setup.LightHowToUsePage;
import com.galmetia.smartclient.setup.SecurityBoostIntroPage;
import com.galmetia.smartclient.setup.SetupPage;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TaskManager;
import com.galmetia.smartclient.util.Utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import server.ReplacementServer;

/**
 * The buttons of the home feed's cards on the signed-in start, with the seed's Bx scooter (its
 * stored fault, maintenance rules, CO2 level, charger tip and setup shortcut; new-feature tips once
 * its firmware is known; its home charger's batteries and pairing as the server reports them): a
 * tap on each opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCardButtonsTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        WebServiceTestSupport.pointAppAtServer(); // fresh server state, the app bound to this test's application
    }

    @After
    public void stop() throws InterruptedException {
        // A home refresh still running would hand its answer to the next test's main looper.
        AppStart.waitFor(() -> !TaskManager.getInstance().isTaskRunning(5));
        shadowOf(Looper.getMainLooper()).idle();
        ReplacementServer.stop();
    }

    private <T extends Fragment> T tapCard(Class<?> card, Class<T> page) throws Exception {
        return tapCard(activity, card, page);
    }

    /** Taps the card of the type in the home feed and returns the page it opened. */
    static <T extends Fragment> T tapCard(MainActivity activity, Class<?> card, Class<T> page) throws Exception {
        NaviUtils.showMainPage(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // a card refresh that ends between finding the card and the tap would move it
        AppStart.waitFor(() -> !TaskManager.getInstance().isTaskRunning(5));
        ListView feed = AppStart.homeFeed(activity);
        int position = AppStart.scrollToCard(feed, card);
        feed.getChildAt(position - feed.getFirstVisiblePosition()).findViewById(R.id.card_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(card.getSimpleName() + " opened no " + page.getSimpleName(), shown(activity, page));
        return AppStart.find(activity, page);
    }

    @Test
    public void errorMaintenanceAndShortcutCardsOpenTheirMenuPages() throws Exception {
        AppStart.signedIn();
        activity = AppStart.launch();
        tapCard(ErrorCard.class, DiagnosticPage.class);
        tapCard(MaintenanceCard.class, ServiceReservationPage.class);
        tapCard(ShortcutCard.class, SetupPage.class);
    }

    /** The CO2 card opens the ride status on its CO2 tab; the charger tip opens its how-to once. */
    @Test
    public void co2CardOpensTheCo2TabAndTheChargerTipItsHowTo() throws Exception {
        AppStart.signedIn();
        activity = AppStart.launch();
        RideStatusFragment status = tapCard(CO2SavedLvUpCard.class, RideStatusFragment.class);
        assertEquals(1, ((ViewPager2) status.getView().findViewById(R.id.pager)).getCurrentItem());

        tapCard(ObcHowToUseCard.class, LightHowToUsePage.class);
        assertFalse(AppConfig.getInstance().isShowOnboardChargerHowToUseCard());
    }

    /**
     * New-feature tips of the Bx (all its app features on) once the scooter has told its firmware
     * (MR6, with smart wet mode) and that Security Boost is not set (state 0): each card opens its
     * feature's page and is not offered again.
     */
    @Test
    public void featureTipCardsOpenTheirPages() throws Exception {
        // the Bx paired with this phone: another phone's pair id clears the scooter's data at the home refresh
        ReplacementServer.state().getAsJsonArray("scooters").get(0).getAsJsonObject().addProperty("PairId", Utils.getDeviceInfo());
        AppStart.signedIn();
        FWVersionData reported = new FWVersionData();
        reported.ecu_main_ver = new byte[]{1, 9, 104};
        AppConfig.getInstance().setScooterFwVersion(reported);
        AppConfig.getInstance().setSecurityBoostScooterState(0);
        activity = AppStart.launch();

        tapCard(SmartWetModeTipsCard.class, SmartWetModePage.class);
        assertFalse(AppConfig.getInstance().isSmartWetModeTipCard());
        tapCard(SecurityBoostEnableCard.class, SecurityBoostIntroPage.class);
        assertTrue(AppConfig.getInstance().isSecurityBoostShownEnableCard());
    }

    /**
     * Both batteries of the Bx charging on its home charger, reported minutes ago: the battery card
     * shows the weaker one's charge (62.5 %) from the server, and its level panel opens the GoStation map.
     */
    @Test
    public void batteryCardShowsTheHomeChargersChargeAndOpensTheMap() throws Exception {
        JsonObject bx = ReplacementServer.state().getAsJsonArray("scooters").get(0).getAsJsonObject();
        JsonArray charging = bx.getAsJsonArray("HcBatteries");
        JsonObject second = charging.get(0).getAsJsonObject().deepCopy();
        second.addProperty("Capacity", 80.0);
        charging.add(second);
        for (int i = 0; i < charging.size(); i++) {
            charging.get(i).getAsJsonObject().addProperty("UpdateTime",
                    Instant.now().minus(5, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS).toString());
        }
        AppStart.signedIn();
        activity = AppStart.launch();

        ListView feed = AppStart.homeFeed(activity);
        int position = AppStart.scrollToCard(feed, BatteryCard.class);
        android.view.View card = feed.getChildAt(position - feed.getFirstVisiblePosition());
        assertEquals(62, AppConfig.getInstance().getHcBatteryLevel());
        assertTrue(card.findViewById(R.id.hc_battery_level_text).isShown()); // over 30 %: told in words
        card.findViewById(R.id.low_batt_panel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, MapPage.class));
    }

    /**
     * A home charger of the Bx that was never authorised (the server's year-1 time): the pairing
     * card asks to use the phone's Wi-Fi, and its OK opens the charger's pairing page.
     */
    @Test
    public void unpairedHomeChargerCardLeadsToThePairingPage() throws Exception {
        JsonObject bx = ReplacementServer.state().getAsJsonArray("scooters").get(0).getAsJsonObject();
        bx.getAsJsonArray("HomeChargers").get(0).getAsJsonObject().addProperty("AuthUpdateTime", "0001-01-01T00:00:00.000Z");
        AppStart.signedIn();
        activity = AppStart.launch();

        ListView feed = AppStart.homeFeed(activity);
        int position = AppStart.scrollToCard(feed, HcPairCard.class);
        feed.getChildAt(position - feed.getFirstVisiblePosition()).findViewById(R.id.card_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.tapText(AppStart.find(activity, InfoDialog.class).getView(), activity.getString(android.R.string.ok));
        assertTrue(shown(activity, HcPairPage.class));
    }

    /**
     * A service survey waiting for the Bx on the server (SurveyNum 1): the survey card shows, and
     * its tap opens the service site on its feedback tab.
     */
    @Test
    @Config(shadows = PostingWebView.class)
    public void serviceSurveyCardOpensTheServiceSitesFeedbackTab() throws Exception {
        ReplacementServer.state().getAsJsonArray("scooters").get(0).getAsJsonObject().addProperty("SurveyNum", 1);
        AppStart.signedIn();
        activity = AppStart.launch();

        ServiceReservationPage page = tapCard(ServiceSurveyCard.class, ServiceReservationPage.class);
        PostingWebView web = Shadow.extract(page.getView().findViewById(R.id.galmetia_web_page_webview));
        AppStart.waitFor(() -> web.postedData != null);
        assertTrue(web.postedData, web.postedData.endsWith("&tab=feedback"));
    }

    /**
     * The Bx's home charger reports error byte 0xF0 (the bytes after the payload's first 15): the
     * charger error card of type 1 shows, and its tap opens the support page in a browser.
     */
    @Test
    public void homeChargerErrorCardOpensTheSupportPage() throws Exception {
        byte[] payload = new byte[16];
        payload[15] = (byte) 0xF0;
        JsonObject bx = ReplacementServer.state().getAsJsonArray("scooters").get(0).getAsJsonObject();
        bx.getAsJsonObject("HcError").addProperty("Error", Base64.encodeToString(payload, Base64.NO_WRAP));
        AppStart.signedIn();
        activity = AppStart.launch();

        ListView feed = AppStart.homeFeed(activity);
        int position = AppStart.scrollToCard(feed, HcErrorCard.class);
        assertEquals(1, ((HcErrorCard) feed.getItemAtPosition(position)).getCardType());
        feed.getChildAt(position - feed.getFirstVisiblePosition()).findViewById(R.id.card_layout).performClick();
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.vendor.example/support/", browser.getDataString());
    }

    /**
     * A home charger push (type 5) telling that a battery firmware update is ready (state 11), as
     * the app's messaging service gets it: the home page's listener brings the battery firmware
     * card, whose tap opens the battery firmware page.
     */
    @Test
    public void homeChargerFirmwarePushBringsTheCardThatOpensTheBatteryFirmwarePage() throws Exception {
        AppStart.signedIn();
        activity = AppStart.launch();
        Bundle push = new Bundle();
        push.putString("notification", "{\"ScooterId\":\"" + WebServiceTestSupport.BX_SCOOTER
                + "\",\"NotificationType\":5,\"Data\":{\"State\":11}}");
        Robolectric.buildService(GoogleFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(push));

        tapCard(FotaBatteryCard.class, FotaBatteryPage.class);
    }
}
