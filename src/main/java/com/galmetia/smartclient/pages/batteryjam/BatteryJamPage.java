/*
 * Hosts a web page that carries the user's session credentials and a query string supplied by the
 * caller. When the view is created, the arguments made by newArguments become WebRequestParams
 * built from the current AppSession. setupWebPage then builds the page through PageBuilder and
 * attaches a WebBridge. The URL comes from fixed per-environment addresses, or from the configured
 * base URL when one is set. The bridge lets the page's script open external links and close the
 * hosting activity, and pausing tells a MainActivity host that the page is hidden.
 */
package com.galmetia.smartclient.pages.batteryjam;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.galmetia.shared.domain.Environment;
import com.galmetia.shared.domain.UrlProvider;
import com.galmetia.smartclient.App;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.analystic.Analytics;
import com.galmetia.smartclient.helper.analystic.AnalyticsScreen;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.pages.BaseWebPage;
import com.galmetia.smartclient.pages.PageBuilder;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.google.common.base.Strings;

import java.util.UUID;

import c8.ExternalUrlOpener;
import logging.Logger;
import x9.WebRequestParams;

public class BatteryJamPage extends BaseWebPage {

    public BatteryJamPage() {
        Logger.info(BatteryJamPage.class.getSimpleName(), "BatteryJamPage()");
    }

    /**
     * Token and user id come from the OAuth2 session inside a try block. If reading them throws,
     * for example because the session has no token data, the exception is printed and both stay
     * null, so the request is still built rather than the page failing. Device id and language are
     * read outside the try and are always passed.
     */
    private static WebRequestParams createWebRequest(String queryString) {
        UUID userId = null;
        byte[] token = null;
        try {
            OAuth2TokenData tokenData = AppSession.getInstance().getOAuth2TokenData();
            token = tokenData.getAccessTokenData().getToken();
            userId = tokenData.getUserId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new WebRequestParams(token, AppSession.getInstance().getDeviceId(), userId, AppSession.getInstance().getLanguage(), queryString);
    }

    /**
     * Stores the query string under "queryString", the same key parseRequest reads back.
     */
    public static Bundle newArguments(String queryString) {
        Bundle bundle = new Bundle();
        bundle.putString("queryString", queryString);
        return bundle;
    }

    /**
     * The environment is ignored and baseUrl is returned unchanged, so one configured base URL
     * serves every environment.
     */
    private static String resolveUrl(String baseUrl, Environment environment) {
        return baseUrl;
    }

    /**
     * The URL source is chosen by the configured base URL. If it is null or empty, the fixed
     * per-environment addresses are used; otherwise every environment resolves to the base URL.
     * Both branches share the title and params. onCreateView calls this before delegating to the
     * superclass, so webPage and bridge are assigned by then.
     */
    private void setupWebPage(WebRequestParams params) {
        String baseUrl = App.getDIComponent()
                .serviceConfig()
                .getBaseUrl();
        if (Strings.isNullOrEmpty(baseUrl)) webPage = PageBuilder.getInstance()
                .withUrlProvider(new UrlProvider() {
                    @Override
                    public String getUrl(Environment environment) {
                        // DEV and QA share one address, and any environment value not listed
                        // yields an empty string.
                        switch (environment) {
                            case DEV:
                            case QA:
                                return "https://dev-my.scooter-service.example/web-request/user-token/battery-pick-up";
                            case PA:
                                return "https://pa-my.scooter-service.example/web-request/user-token/battery-pick-up";
                            case PRO:
                                return "https://my.scooter-service.example/web-request/user-token/battery-pick-up";
                            default:
                                return "";
                        }
                    }
                })
                .withTitle(R.string.battery_jam_header_title)
                .withParams(params.toString())
                .build();
        else webPage = PageBuilder.getInstance()
                .withUrlProvider(environment -> resolveUrl(baseUrl, environment))
                .withTitle(R.string.battery_jam_header_title)
                .withParams(params.toString())
                .build();
        // A new bridge replaces the previous one each time the view is created.
        bridge = new WebBridge();
    }

    /**
     * Null arguments and a missing key both give an empty query string. For example, a page opened
     * with no Bundle sends "" rather than null.
     */
    public WebRequestParams parseRequest(Bundle arguments) {
        if (arguments == null) {
            return createWebRequest("");
        }

        return createWebRequest(arguments.getString("queryString", ""));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(BatteryJamPage.class.getSimpleName(), "onActivityResult: " + requestCode + ":" + resultCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Params are rebuilt from the session on every view creation, so credentials current at
        // that moment are used.
        setupWebPage(parseRequest(getArguments()));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private class WebBridge extends BaseWebBridge {

        @JavascriptInterface
        public void onOpenURL(String url) {
            Analytics.logScreen(AnalyticsScreen.TROUBLESHOOTING_BATTERYJAM);
            Logger.info(BatteryJamPage.class.getSimpleName(), "onOpenURL: " + url);
            // The URL is handed to ExternalUrlOpener only while the fragment has a context;
            // otherwise the call ends after logging.
            if (getContext() != null) new ExternalUrlOpener(getContext()).onOpenURL(url);
        }

        private void closeActivity() {
            NavigationHelper.finishActivity(getActivity());
        }

        @JavascriptInterface
        public void onWebViewClose() {
            Logger.warn(BatteryJamPage.class.getSimpleName(), "onWebViewClose");
            // The activity is finished on the UI thread, and nothing happens if the fragment is
            // detached.
            if (getActivity() != null) getActivity().runOnUiThread(() -> closeActivity());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(BatteryJamPage.class.getSimpleName(), "onPause");
        // Only a MainActivity host is told the page is hidden; other hosts only see the log line.
        if (getActivity() != null && getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).onPageHidden();
    }

}
