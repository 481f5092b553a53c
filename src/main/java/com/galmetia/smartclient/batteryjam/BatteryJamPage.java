/*
 * Builds the battery-pickup web page. fromArguments reads an optional queryString argument.
 * createRequest packs the signed-in user's access token, email, user id, default scooter id and
 * that query into a BatteryJamRequest. setupPage stores the request's form text as the post body
 * of a PageInfo, which also holds one URL per environment and the header title, and installs a
 * BatteryJamBridge whose @JavascriptInterface methods let page script open a link or close the
 * page. When the page pauses it calls clearBatteryJam on the hosting MainActivity.
 */
package com.galmetia.smartclient.batteryjam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.browser.BrowserPage;
import com.galmetia.smartclient.browser.PageInfo;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;

import app.log.AppLog;

public class BatteryJamPage extends BrowserPage {
    //region url
    private String devUrl = "https://dev-my.vendor.example/web-request/user-token/battery-pick-up";
    private String ccUrl = "https://my.vendor-cc.example/web-request/user-token/battery-pick-up";
    private String uatUrl = "https://uat-my.vendor-cc.example/web-request/user-token/battery-pick-up";
    private String productionUrl = "https://my.vendor.example/web-request/user-token/battery-pick-up";

    public BatteryJamPage() {
        AppLog.debugTagged("BatteryJamPage","BatteryJamPage()");
    }

    /**
     * Reads the session from AppConfig at call time, so the request reflects whoever is signed in
     * when the page is built; the raw token bytes are encoded later, in
     * BatteryJamRequest.toString.
     */
    private static BatteryJamRequest createRequest(String query) {
        OAuth2TokenData token = AppConfig.getInstance().getOAuth2Token();

        return new BatteryJamRequest(token.getAccessTokenData().getToken(),
                AppConfig.getInstance().getEmail(),
                token.getUserId(),
                AppConfig.getInstance().getDefScooter().getId(),
                query);
    }

    private void setupPage(BatteryJamRequest request) {
        // The request becomes its post-body string here, once, so later changes in AppConfig do
        // not reach a page that is already built.
        pageInfo = PageInfo.builder().setProductionUrl(this.productionUrl)
                .setPaUrl(this.ccUrl)
                .setPaUatUrl(this.uatUrl)
                .setDevUrl(this.devUrl)
                .setTitleStringResId(R.string.battery_jam_header_title)
                .setPostBody(request.toString())
                .build();

        jsBridge = new BatteryJamBridge();
    }

    /**
     * A missing bundle and a missing key both give an empty query; any non-null value is turned
     * into text with toString.
     */
    public static BatteryJamPage fromArguments(Bundle arguments) {
        String queryString = "";
        if (arguments != null) {
            queryString = arguments.get("queryString") != null ? arguments.get("queryString").toString() : "";
        }

        BatteryJamPage page = new BatteryJamPage();
        page.setupPage(createRequest(queryString));

        return page;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debugTagged("BatteryJamPage","onActivityResult: " + requestCode + ":" + resultCode);
    }

    @Override
    public void onPause() {
        super.onPause();

        AppLog.debugTagged("BatteryJamPage","onPause");

        // A host that is not a MainActivity is skipped, and so is a null activity.
        if(getActivity() != null &&
                getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).clearBatteryJam();
        }
    }

    private class BatteryJamBridge extends JavascriptBridge {
        public BatteryJamBridge(){
        }

        private void navigateBack() {
            NaviUtils.openPage(getActivity(), 0);
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void onOpenURL(String url) {
            // Logged as a landing on the battery-jam troubleshooting event each time page script
            // asks to open a link.
            AnalyticsLogger.logPageLanding(AnalyticsEvent.TROUBLESHOOTING_BATTERYJAM);
            AppLog.debugTagged("BatteryJamPage","onOpenURL: " + url);
            
            // Opens the link in an outside app. Clearing component and selector keeps it an
            // implicit view intent that any browsable handler can take, and FLAG_ACTIVITY_NEW_TASK
            // lets startActivity run from whatever Context getContext returns.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            if (getContext() != null) {
                getContext().startActivity(intent);
            }
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void onWebViewClose() {
            AppLog.warnTagged("BatteryJamPage", "onWebViewClose");

            if (getActivity() != null) {
                // WebView calls bridge methods on a background thread, so navigateBack, which
                // opens page 0 through NaviUtils, is posted to the UI thread.
                getActivity().runOnUiThread(() -> navigateBack());
            }
        }
    }
}
