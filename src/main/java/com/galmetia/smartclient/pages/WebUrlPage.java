/*
 * Shows one web address, taken from the fragment argument "url", in an embedded web view under a
 * close-only bar titled with the signup footer string. onCreateView binds the views, initialises
 * the web view and passes the address to loadUrl, which attaches the shared client, enables
 * JavaScript, clears the cache and starts the load. The client then drives the circular spinner:
 * it is shown on the first page start, as guarded by pageStarted, and hidden when a load finishes
 * complete or with no network. Load errors are logged, and a no-connection dialog is raised only
 * when the device is offline.
 */
package com.galmetia.smartclient.pages;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.CircleLoadingView;
import com.galmetia.smartclient.control.ObservableWebView;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.model.AppSession;

import logging.Logger;

public class WebUrlPage extends BaseFragment2 {
    private ObservableWebView webView;
    private CircleLoadingView loadingView;
    /**
     * Stays empty when the fragment has no arguments; otherwise it holds the "url" argument, which
     * is null if that key is absent.
     */
    private String url = "";
    /**
     * Set once by onPageStarted and never cleared here, so redirects and later navigations in this
     * fragment instance never show the spinner again.
     */
    private boolean pageStarted = false;

    @Override
    public String getPageTitle() {
        return getString(R.string.login_footer_signup);
    }

    @Override
    public NavigationType getNavigationType() {
        return NavigationType.CLOSE;
    }

    @Override
    public void onCloseClicked() {
        NavigationHelper.close(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NavigationHelper.setup(this);
        View view = inflater.inflate(R.layout.fragment_webview_content, container, false);

        webView = (ObservableWebView) view.findViewById(R.id.galmetia_web_page_webview);
        loadingView = (CircleLoadingView) view.findViewById(R.id.loading_web_progress);

        webView.init();
        Bundle args = getArguments();
        // Without arguments nothing is loaded, so the client never shows the spinner.
        if (args == null) {
            Logger.error(WebUrlPage.class.getSimpleName(), "arguments is null");
        } else {
            url = args.getString("url");
            loadUrl(url);
        }
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadUrl(String url) {
        if (webView == null) {
            Logger.debug(WebUrlPage.class.getSimpleName(), "loadUrl: skip (web is null)");
            return;
        }
        Logger.debug(WebUrlPage.class.getSimpleName(), "loadUrl:" + url);
        // The client is attached before loadUrl so that the first navigation already reports
        // start, finish and error callbacks.
        webView.setWebViewClient(webClient);
        webView.getSettings().setJavaScriptEnabled(true);
        // Passing true also drops disk-cached files, so each visit fetches the page again.
        webView.clearCache(true);
        webView.loadUrl(url);
    }

    private WebViewClient webClient = new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Logger.debug(WebUrlPage.class.getSimpleName(), "onLoadResource: " + webView.getProgress());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // For example, a finish at progress 80 while online leaves the spinner showing until a
            // later finish reports 100, while any finish when offline hides it whatever the
            // progress.
            int progress = webView.getProgress();
            boolean available = NetworkUtils.isConnectionAvailable(getContext());
            Logger.debug(WebUrlPage.class.getSimpleName(), "onPageFinished: " + url + ":" + progress + ":" + available);
            // Hide the spinner once loading is complete, or when offline so it doesn't spin forever
            if (100 <= progress || !available) {
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.debug(WebUrlPage.class.getSimpleName(), "onPageStarted: " +url);
            // Only show the spinner for the first page start
            if (!pageStarted) {
                loadingView.setVisibility(View.VISIBLE);
                pageStarted = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Logger.warn(WebUrlPage.class.getSimpleName(), "onReceivedError: " +
                    (error != null ? error.getErrorCode() : null));

            // Only the offline case gets a dialog; errors with a working connection are just
            // logged and passed to the default handling below.
            boolean isConnectionAvailable = NetworkUtils.isConnectionAvailable(getActivity());
            if (!isConnectionAvailable) {
                Logger.debug(WebUrlPage.class.getSimpleName(), "onReceivedError:isConnectionAvailable=" + isConnectionAvailable);
                // The dialog goes to the activity that AppSession reports as current, not to this
                // fragment's host.
                DialogHelper.showNoConnection(AppSession.getInstance().getCurrentActivity());
            }
            super.onReceivedError(view, request, error);
        }
    };
}
