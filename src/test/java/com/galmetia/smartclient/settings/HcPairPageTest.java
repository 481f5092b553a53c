/*
 * Walks HcPairPage's step buttons twice. The first pass runs with the shadow WifiManager reporting
 * no charger connection. The second runs with a WifiInfo whose SSID is set, and checks the URL
 * handed to the step-3 WebView and the step-3 panel's visibility. The page view is looked up once
 * and reused, so both passes act on the same fragment instance.
 */
package com.galmetia.smartclient.settings;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.settings.FotaSettingPageTest.openSettingsRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.setup.HcPairPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import server.ReplacementServer;

/**
 * Home-charger pairing from the settings row of a scooter with a home charger: off the charger's
 * Wi-Fi the pairing is refused; on it the charger's page is loaded and, once loaded, shown as step 3.
 */
@RunWith(RobolectricTestRunner.class)
public class HcPairPageTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void onlyTheChargersWifiLeadsToItsPairingPage() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();
        openSettingsRow(activity, activity.getString(R.string.setting_home_charger_pairing));

        View page = find(activity, HcPairPage.class).getView();
        page.findViewById(R.id.btn_step1_next).performClick();
        page.findViewById(R.id.btn_step2_next).performClick();
        // With no connection info set, step 2's next refuses to continue, and the test reads that
        // refusal from the latest toast.
        assertEquals(activity.getString(R.string.home_charger_dialog_pair_fail_message), ShadowToast.getTextOfLatestToast());

        WifiInfo charger = ShadowWifiInfo.newInstance();
        // ShadowWifiInfo lets the SSID be set directly; this name is what the second click of step
        // 2 sees.
        shadowOf(charger).setSSID("GoCharger WIFI");
        // The info is placed on the application context's WifiManager, so any lookup through the
        // app context returns it.
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(charger);
        page.findViewById(R.id.btn_step2_next).performClick();
        WebView web = page.findViewById(R.id.hc_step3_webview);
        String url = activity.getString(R.string.home_charger_pair_location);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The host's WebView reports the charger's page loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, page.findViewById(R.id.hc_step3).getVisibility());
    }
}
