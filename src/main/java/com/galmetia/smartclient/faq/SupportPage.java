/*
 * Shows the FAQ screen as a full-page WebView that loads the support site once, when the view is
 * created, after clearing the WebView cache. The WebViewClient drives a loading indicator. It is
 * shown only on the first page start, which pageStarted tracks. It is hidden when a page finishes
 * at full progress or when the device is offline, and in the offline case a no-connection dialog
 * is shown as well. Back presses step through the WebView history before leaving the fragment,
 * downloads are handed to another app through an ACTION_VIEW intent, and onResume reports the
 * screen to both analytics helpers.
 */
package com.galmetia.smartclient.faq;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.CircleLoadingView;
import com.galmetia.smartclient.control.ObservableWebView;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.AnalyticsTracker;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.analystic.Analytics;
import com.galmetia.smartclient.helper.analystic.AnalyticsScreen;
import com.galmetia.smartclient.model.AppSession;

import logging.Logger;

public class SupportPage extends BaseFragment2 {

    /**
     * Assigned in onCreateView; onBack and initWebView guard against it being null.
     */
    private WebView webView;
    private CircleLoadingView loadingView;
    /**
     * Set on the first onPageStarted and never reset, so later navigations inside the WebView do
     * not show the loading view again.
     */
    private boolean pageStarted=false;

    @Override
    public BackgroundStyle getBarStyle() {
        return BackgroundStyle.DARK_GREY_TRANSPARENT;
    }

    @Override
    public String getTitle() {
        return getString(R.string.side_menu_faq);
    }

    @Override
    public BaseFragment2.NavigationType getLeftButtonType()
    {
        return BaseFragment2.NavigationType.CLOSE;
    }

    @Override
    public void onBack() {

        // While the WebView has history, back returns to the previous page; the fragment's own
        // back handling runs only on the first page.
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBack();
    }

    @Override
    public void onMenuPressed() {
        // When the account setting screen is the current destination, the menu button jumps to the
        // start destination instead of the default menu behaviour.
        if (NavigationHelper.isCurrentDestination(this.getActivity(), R.id.accountSettingFragment)) {
            NavigationHelper.navigateToStart(this.getActivity());
            return;
        }

        super.onMenuPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NavigationHelper.setup(this);
        View view = inflater.inflate(R.layout.support_page, container, false);

        webView = (WebView) view.findViewById(R.id.web_view);
        loadingView = (CircleLoadingView) view.findViewById(R.id.progress);
        // Must come after webView is assigned; initWebView returns early when the layout has no
        // web view.
        initWebView();
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(){

        if(webView==null)return;

        WebViewClient webViewClient=new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Logger.log("SupportPage", "LoadWebSite:onLoadResource " + webView.getProgress());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                int progress = webView.getProgress();
                boolean isConnect= NetworkUtils.isConnected(AppSession.getInstance().getConnectionState());
                Logger.log("SupportPage", "onPageFinished "+url+":"+progress+":"+isConnect);
                // For example, progress 80 while connected returns early and keeps the spinner,
                // since more loading follows. Progress 100 while connected hides the spinner. Any
                // progress while disconnected shows the dialog and then hides the spinner.
                if (progress < 100&&isConnect)
                    return;

                if(!isConnect)
                    DialogHelper.showNoConnectionDialog(getActivity());
                loadingView.setVisibility(View.GONE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.log("SupportPage", "LoadWebSite:onPageStarted " + url);

                if(!pageStarted) {
                    loadingView.setVisibility(View.VISIBLE);
                    pageStarted=true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (error != null)
                    Logger.log("SupportPage", "LoadWebSite:onReceivedError " + error.toString());
                else
                    Logger.log("SupportPage", "LoadWebSite:onReceivedError");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log("SupportPage", "LoadWebSite:shouldOverrideUrlLoading " + url);
                // Returning false makes the WebView load every link itself instead of passing it
                // to another app.
                return false;
            }

        };

        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // 处理下载事件
                Logger.log("SupportPage", "LoadWebSite:onDownloadStart " + url);
                // The file is not fetched here; its URL is opened with ACTION_VIEW so another app
                // handles the download.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        WebSettings webSettings = webView.getSettings();
        ObservableWebView.configureSettings(webSettings);
        // Enabled after the shared settings are applied, so this choice overrides whatever
        // configureSettings sets for JavaScript.
        webSettings.setJavaScriptEnabled(true);

        // Passing true also clears the disk cache, so each time the page opens it fetches fresh
        // content.
        webView.clearCache(true);
        // Exceptions from loadUrl are caught and only logged.
        try {
            Logger.log("SupportPage", "LoadWebSite:loadUrl: https://support.example");
            webView.loadUrl("https://support.example");
        } catch (Exception ex) {
            Logger.log("SupportPage", "LoadWebSite:loadUrl err " + ex.getMessage());
        }

    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning to this screen is counted again by both trackers.
        super.onResume();
        AnalyticsTracker.trackScreen(getActivity(), "ONLINE HELP");
        Analytics.logScreen(AnalyticsScreen.SUPPORT_SITE);
    }
}
