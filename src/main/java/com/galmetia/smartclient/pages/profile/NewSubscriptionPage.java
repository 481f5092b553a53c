/*
 * Shows a plan page in a WebView by POSTing the signed-in user's token, user id and scooter data
 * to the configured service base URL. onCreateView keeps the web view and spinner and starts
 * PlanLoadTask, which prepares the network off the main thread, then builds a PlanRequest from
 * AppSession and calls loadMyPlanWebSite. The shared webViewClient shows the spinner on the first
 * page start and hides it on finish, opens the dialer for phone links, keeps same-host links
 * inside the web view and hands all other links to external apps. Page scripts can launch a scan
 * through the registered JavaScript interface, and the result comes back through scanLauncher and
 * onScanResult as a JavaScript call.
 */
package com.galmetia.smartclient.pages.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.CircleLoadingView;
import com.galmetia.smartclient.control.ObservableWebView;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.PhotoChooseHelper;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;

import logging.Logger;
import webrequest.PlanRequest;

import java.lang.ref.WeakReference;

public class NewSubscriptionPage extends BaseFragment2 {
    /**
     * Created in onCreateView by initPhotoHelper; loadMyPlanWebSite takes its chrome client, so it
     * must exist before the plan page is loaded.
     */
    private PhotoChooseHelper photoHelper;
    /**
     * Registered while the fragment is being constructed, because the Activity Result API only
     * accepts registration before the fragment reaches the created state.
     */
    final ActivityResultLauncher<Intent> scanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onScanResult);
    private WebView webView;
    private CircleLoadingView loadingView;

    /**
     * Set to true on the first onPageStarted and never set back to false here, so the spinner is
     * made visible only once per fragment instance.
     */
    private boolean pageLoading = false;

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Reads progress from the webView field rather than from the view passed in; both
            // refer to the same WebView once this client is attached.
            Logger.debug("NewSubscriptionPage", "onLoadResource: " + webView.getProgress());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            int progress = webView.getProgress();
            boolean isConnected = NetworkUtils.isConnectionAvailable(NewSubscriptionPage.this.getContext());
            Logger.debug("NewSubscriptionPage", "onPageFinished: " + url + ":" + progress + ":" + isConnected);
            // The spinner is hidden only when loading has reached 100 or there is no connection;
            // for example, a finish reported at progress 80 while online leaves it visible.
            if (100 <= progress || !isConnected) {
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.debug("NewSubscriptionPage", "onPageStarted: " + url);
            if (!pageLoading) {
                loadingView.setVisibility(View.VISIBLE);
                pageLoading = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Logger.error("NewSubscriptionPage", "onReceivedError: " + (error != null ? error.getErrorCode() : null));

            // An error dialog appears only when the device is offline; other load errors are only
            // logged.
            if (!NetworkUtils.isConnectionAvailable(getActivity())) {
                Logger.debug("NewSubscriptionPage", "onReceivedError:isConnectionAvailable=" + false);
                DialogHelper.showError(AppSession.getInstance().getErrorInfo());
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("NewSubscriptionPage", "shouldOverrideUrlLoading: " + url);
            // Matches "tel:" at the start of the URL and sends the URL to the
            // dialer; returning true stops the WebView from loading it.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (isPlanHost(url)) {
                view.loadUrl(url);
                return false;
            } else {
                // Every other URL goes to an external app; if no app can open it, the exception is
                // logged and ignored, and true is returned so the WebView does not navigate.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.debug("NewSubscriptionPage", "open external url err: " + e.getMessage());
                }
                return true;
            }
        }
    };

    private boolean isPlanHost(String url) {
        // Only hosts are compared, ignoring case, so a link with a different scheme, port or path
        // on the base host still counts as a plan link; a base URL with no host makes every link
        // external.
        String baseHost = Uri.parse(App.getDIComponent().serviceConfig().getBaseUrl()).getHost();
        String host = Uri.parse(url).getHost();
        return null != baseHost && baseHost.equalsIgnoreCase(host);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.account_setting_header_profile);
    }

    @Override
    public NavigationType getNavigationType() {
        return NavigationType.CLOSE;
    }

    @Override
    public void onBackPressed() {
        NavigationHelper.navigateBack(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NavigationHelper.initNavigation(this);

        initPhotoHelper();

        // init content view
        final View view = inflater.inflate(R.layout.fragment_webview_content, container, false);
        webView = view.findViewById(R.id.galmetia_web_page_webview);
        loadingView = view.findViewById(R.id.loading_web_progress);
        // The task holds the fragment only weakly, so the plan page is not loaded if the fragment
        // has been collected by the time the task runs.
        new PlanLoadTask(this).execute();

        return view;
    }

    @Override
    public void onDestroyView() {
        Logger.debug("NewSubscriptionPage", "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        Logger.debug("NewSubscriptionPage", "onResume");
        super.onResume();
    }

    private static class PlanLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * The weak reference keeps the task from holding the fragment alive, and each step returns
         * early once the reference has been cleared.
         */
        private final WeakReference<NewSubscriptionPage> pageRef;

        PlanLoadTask(NewSubscriptionPage page) {
            this.pageRef = new WeakReference<>(page);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            NewSubscriptionPage page = pageRef.get();
            if (null == page) {
                return null;
            }

            try {
                // A failure to prepare the network is only printed; onPostExecute still builds the
                // request and loads the page.
                NetworkUtils.prepareNetwork(page.getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            NewSubscriptionPage page = pageRef.get();
            if (null == page) {
                return;
            }

            // onPostExecute runs on the main thread, so the WebView can be touched from the
            // loadPlanPage call at the end.
            PlanRequest request = new PlanRequest();
            OAuth2TokenData oAuth2TokenData = null;
            try {
                oAuth2TokenData = AppSession.getInstance().getOAuth2Token();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null == oAuth2TokenData) {
                Logger.debug("NewSubscriptionPage", "onPostExecute: skip (token is null)");
                return;
            }
            request.setUserId(oAuth2TokenData.getUserId());
            request.setToken(oAuth2TokenData.getAccessTokenData().getToken());
            request.setExpiryTime(oAuth2TokenData.getAccessTokenData().getExpiryTime());

            // The scooter data comes from the session as it is at this moment, and the request's
            // toString() later becomes the POST body.
            request.setScooter(AppSession.getInstance().getScooterData());

            loadPlanPage(page, request);
        }
    }

    private static void loadPlanPage(NewSubscriptionPage page, PlanRequest request) {
        page.loadMyPlanWebSite(request);
    }

    private void initPhotoHelper() {
        Logger.debug("NewSubscriptionPage", "init choose photo helper");
        photoHelper = new PhotoChooseHelper(this);
    }

    private void onScanResult(ActivityResult result) {
        // Only a successful scan that returned an Intent is forwarded; cancellations and other
        // result codes are just logged.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (null == data) {
                Logger.debug("NewSubscriptionPage", "scan result data = null, skip");
                return;
            }
            manageScanResult(data, webView);
        } else {
            Logger.debug("NewSubscriptionPage", "onActivityResult:" + result.getResultCode());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadMyPlanWebSite(@NonNull PlanRequest request) {
        // Returns early when onCreateView has not yet assigned the web view.
        if (null == this.webView) {
            Logger.debug("NewSubscriptionPage", "LoadMyPlanWebSite: skip (web is null)");
            return;
        }

        Logger.debug("NewSubscriptionPage", "LoadMyPlanWebSite");
        // The clients and JavaScript are set up before the POST below, so the first page load
        // already reports progress and can reach the bridge.
        this.webView.setWebViewClient(webViewClient);
        this.webView.setWebChromeClient(photoHelper.getChromeClient());

        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Page scripts reach the scanner under the name "WebViewInterface"; the interface launches
        // scans through scanLauncher, so results arrive in onScanResult.
        this.webView.addJavascriptInterface(new ScanInterface(getContext(), scanLauncher), "WebViewInterface");
        ObservableWebView.configureSettings(webSettings);
        // Passing true also clears disk files, so the page and its resources are fetched again
        // instead of coming from cache.
        this.webView.clearCache(true);

        // buildPlanUrl also sets the plan type on the request, so it must run before
        // request.toString() below, or the posted body would lack that field.
        String url = buildPlanUrl(request);
        try {
            String lang = NetworkUtils.getLanguage(this.getContext());
            url = url + "?lang=" + lang;
            String params = request.toString();
            Logger.debug("NewSubscriptionPage", "postUrl: pro=true," + url);
            // The body is request.toString() encoded with the platform default charset by the
            // no-argument getBytes().
            this.webView.postUrl(url, params.getBytes());
        } catch (Exception e) {
            // Any failure while building the language or posting is logged, and the web view is
            // left without a page.
            Logger.debug("NewSubscriptionPage", "postUrl err: " + e.getMessage());
        }
    }

    private void manageScanResult(Intent data, WebView webView) {
        String serialNumber = data.getStringExtra("battery_serial_number");
        // A missing type extra defaults to 0, which leads to the NFC callback below.
        int type = data.getIntExtra("type", 0);

        Logger.debug("NewSubscriptionPage", "manageScanResult:" + type + "," + serialNumber);

        // escape for use inside a single-quoted JavaScript string
        String escapedSerial = String.valueOf(serialNumber)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
        // The escaping above handles backslashes first, so the backslashes it adds for quotes and
        // line breaks are not doubled; for example AB'1 becomes AB\'1. A missing serial becomes
        // the text "null" through String.valueOf. A type of 1409 calls the barcode function and
        // any other type calls the NFC one; the JavaScript result is ignored.
        if (1409 == type) {
            webView.evaluateJavascript("barcodeScanResult('" + escapedSerial + "')", null);
        } else {
            webView.evaluateJavascript("nfcScanResult('" + escapedSerial + "')", null);
        }
    }
    private String buildPlanUrl(@NonNull PlanRequest request) {
        // Returns the bare base URL and, as a side effect, sets the plan type to "pro" on the
        // request that loadMyPlanWebSite then posts.
        final String url = App.getDIComponent().serviceConfig().getBaseUrl();
        request.setPlanType("pro");
        return url;
    }
}
