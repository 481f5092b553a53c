/*
 * Shows the customer-care web page in an ObservableWebView and fits it into the app's action bar
 * and activity results. onCreateView records the window's soft-input mode once and switches it to
 * adjust-resize, and onDestroy puts the recorded mode back. onViewCreated then sets up the action
 * bar before the web view, which loads the production page and routes links. While the first page
 * is still loading, every URL stays in the web view; after that, web links open in another app and
 * tel: links open the dialer. Results from the file chooser come back through onActivityResult to
 * the web view's pending file-path callback.
 */
package com.galmetia.smartclient.chatbot;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.control.ObservableWebView;
import com.galmetia.smartclient.device.ReadyCheck;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;

import java.io.File;

import app.log.AppLog;

/**
 * 客戶服務頁面(ChatBot Web Page)
 */
public class ChatBotFragment extends HostedFragment {
    private static final String TAG = ChatBotFragment.class.getSimpleName();

    private ObservableWebView webView;

    /**
     * Window soft-input mode from before this fragment changed it; onDestroy restores it.
     */
    private int savedSoftInputMode;

    /**
     * Guards the capture so a second onCreateView does not record the adjust-resize mode this
     * fragment set itself.
     */
    private boolean softInputModeSaved = false;

    /**
     * "file:" URI of the JPEG prepared for the camera, or empty when no file could be created;
     * onActivityResult falls back to it when the result carries no data.
     */
    private String photoPath;

    /**
     * Becomes true at the first onPageFinished and is never reset, so it splits link handling into
     * before and after the initial load.
     */
    private boolean pageLoaded = false;

    /**
     * When the inflated layout has its own action bar, that bar gets the title, its back button
     * opens settings, and the shared singleton bar is hidden; otherwise the shared bar gets the
     * title and menu mode.
     */
    private void setupActionBar(@NonNull View rootView) {
        ActionBar actionBar = rootView.findViewById(R.id.settings_action_bar);
        if (actionBar != null) {
            AppLog.debug(TAG + " onCreateView: settings_action_bar init");
            actionBar.setTitleScene(getString(R.string.side_menu_chatbot), 2, -1, false);
            actionBar.setMenuMode(2);
            actionBar.setBackClickListener(this::openSettings);
            ActionBar.getInstance().hide();
        } else {
            ActionBar.getInstance().setTitleScene(getString(R.string.side_menu_chatbot), 2, -1, false);
            ActionBar.getInstance().setMenuMode(2);
        }
    }

    private void setupWebView(@NonNull View containerView) {
        webView = containerView.findViewById(R.id.web_view);

        //Set camera filter
        File photoFile = Utils.createJpegFile();
        // Reset to empty first so the empty-path check in onActivityResult fails when
        // createJpegFile returns null.
        photoPath = "";
        if (photoFile != null) {
            photoPath = "file:" + photoFile.getAbsolutePath();
        }
        // The camera file, possibly null, is handed to the chooser set-up together with this
        // fragment.
        webView.enableFileChooser(this, photoFile);

        webView.enableJavaScript(this);
        webView.clearCache(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                AppLog.debug(TAG + ":onPageFinished " + url);
                pageLoaded = true;
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AppLog.debug(TAG + ":onPageStarted " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLog.debug(TAG + ":shouldOverrideUrlLoading " + url+","+pageLoaded );
                //當有啟動外部的後才能load外部的頁面
                if(!pageLoaded ){
                    return false;
                }

                // After the first load, an http or https URL goes to whatever app handles
                // ACTION_VIEW, and returning true keeps the web view from loading it.
                if(url.startsWith("http://") || url.startsWith("https://")  ){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(i);
                    return true;
                }
                else if(url.startsWith("tel:")){
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse(url));
                    try {
                        startActivity(dialIntent);
                    } catch (ActivityNotFoundException e) {
                        AppLog.debug(TAG + ":shouldOverrideUrlLoading no dialer for " + url);
                    }
                    return true;
                }else
                    return false;
            }

        });

        // Errors from tracking or loading are logged so that view setup is not aborted.
        try {
            TrackHelper.openTrackUrl(getActivity(),"CHATBOT");
            webView.loadUrl(getChatBotUrl(true));
        } catch(Exception ex) {
            AppLog.errorTagged(TAG, "loadUrl: exception = " + ex.getMessage() + ", " + Utils.getStackTrace(ex));
        }

        // The shared bar's back button walks the web history; an embedded bar keeps the
        // openSettings listener set in setupActionBar.
        ActionBar.getInstance().setBackClickListener(this::onBackClicked);
    }

    private void openSettings(View view) {
        NaviUtils.openSettings(host);
    }

    /**
     * With no history left, asks the page manager, if there is one, to run isConnected; any
     * exception is printed and dropped.
     */
    private void onBackClicked(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            try {
                ReadyCheck readyCheck = getPageManager();
                if (readyCheck != null) {
                    readyCheck.isConnected();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static ChatBotFragment newInstance() {
        return new ChatBotFragment();
    }

    /**
     * Joins the fixed base address with the production or the test page name; this fragment only
     * calls it with true.
     */
    String getChatBotUrl(boolean isProdVersion){
        StringBuilder stringBuilder;

        stringBuilder = new StringBuilder();
        stringBuilder.append("https://app-customercare.example/");

        if(isProdVersion){
            stringBuilder.append("onlinehelp.html");
        }else{
            stringBuilder.append("onlinehelp_test.html");
        }

        AppLog.debugTagged(TAG, "getChatBotUrl => " + stringBuilder.toString());
        return stringBuilder.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.warnTagged(TAG,
                "onActivityResult, request code = " + requestCode + ", result = " + resultCode + ", data = " + data + ", path=" + photoPath);

        // Without a pending callback the result is not meant for the web view, so it goes to the
        // superclass untouched.
        if(webView.getFilePathCallback() == null ) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Prefers a picked content URI, then the camera file path. Passing null cancels the
        // chooser request, which happens when the user backs out or when neither source is
        // available.
        if (requestCode == 87) {
            if (Activity.RESULT_OK == resultCode) {
                if (data != null && data.getDataString() != null) {
                    webView.getFilePathCallback().onReceiveValue(new Uri[]{Uri.parse(data.getDataString())});
                } else if (photoPath != null && !photoPath.isEmpty()) {
                    webView.getFilePathCallback().onReceiveValue(new Uri[]{Uri.parse(photoPath)});
                } else {
                    AppLog.errorTagged(TAG, "result ok with no data and camera photo path null");
                    webView.getFilePathCallback().onReceiveValue(null);
                }
            } else {
                webView.getFilePathCallback().onReceiveValue(null);
            }
        }else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        if (!softInputModeSaved) {
            savedSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
            softInputModeSaved = true;
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View rootView = inflater.inflate(R.layout.onlinehelp_page, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Restores the mode captured in onCreateView; if that never ran, savedSoftInputMode is
        // still 0.
        getActivity().getWindow().setSoftInputMode(savedSoftInputMode);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsLogger.logPageLanding(AnalyticsEvent.CHATBOT);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The action bar is set up first, so the back listener that setupWebView puts on the
        // shared bar is the last one set.
        setupActionBar(view);
        setupWebView(view);
    }
}
