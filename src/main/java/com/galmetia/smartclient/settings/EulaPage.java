package com.galmetia.smartclient.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.control.ObservableWebView;
import com.galmetia.smartclient.device.ReadyCheck;
import com.galmetia.smartclient.util.AppEulaUtil;

import app.log.AppLog;

public class EulaPage extends HostedFragment {
    public static EulaPage newInstance() {
        return new EulaPage();
    }

    /**
     * Assigned in onCreateView before setupWebView runs; both setupWebView and handleBack use it.
     */
    private ObservableWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.page_eula, container, false);

        // Setup WebView
        webView = (ObservableWebView)rootView.findViewById(R.id.title);
        setupWebView();

        return rootView;
    }

    /**
     * Records that this page set the ActionBar back listener, so onDestroy clears it only once and
     * only when it was set.
     */
    private boolean eulaBackRegistered;
    private void setupWebView() {
        Resources resources = host.getResources();
        ActionBar.getInstance().setTitleScene(resources.getString(R.string.db_eula_title), 3, -1, false);
        ActionBar.getInstance().setMenuMode(2);

        ActionBar.getInstance().setBackClickListener(view -> handleBack(view));
        eulaBackRegistered = true;

        WebViewClient webClient = new WebViewClient() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Web links are handed to an ACTION_VIEW activity. FLAG_ACTIVITY_NEW_TASK starts
                // it in a new task, and returning true stops the web view from loading the link
                // itself.
                if(url.startsWith("http://")
                        ||url.startsWith("https://")){
                    AppLog.debug(" [EulaPage]:shouldOverrideUrlLoading(open browser) url=" + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    return true;
                }
                // Any URL of another scheme is loaded in this view, and returning true marks it as
                // handled.
                webView.loadUrl(url); // load url on WebView
                return true;
            }
        };

        webView.setWebViewClient(webClient);

        String url = AppEulaUtil.getEulaUrl(host);
        AppLog.debug(" [EulaPage]:LoadUrl=" + url);
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl(url);
    }

    /**
     * The back button walks the web history first, so leaving the page needs as many presses as
     * pages visited plus one. The isConnected result is unused, and any exception is printed, not
     * thrown.
     */
    private void handleBack(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            try {
                ReadyCheck rc = getPageManager();
                if (rc != null) {
                    rc.isConnected();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("[EulaPage] regBackPress-" + eulaBackRegistered);
        if(eulaBackRegistered) {
            ActionBar.getInstance().clearBackClickListener();
            eulaBackRegistered = false;
        }

    }
}
