/*
 * Shows the user's account web page, opened by posting the stored OAuth2 token data to a server
 * page. onCreateView finds the web view and the loading indicator, sets the title and starts
 * LoadTokenTask. The task's background step runs the token check in Utils; then, on the main
 * thread, it builds a TokenRequest from AppConfig and calls loadMyPlanWebSite. That method
 * installs the page, chrome and JavaScript clients, tags the user agent, and posts the
 * form-encoded body with any queryString appended. Image uploads started by the page go through a
 * chooser whose result, with request code 87, comes back in onActivityResult to the stored
 * file-path callback.
 */
package com.galmetia.smartclient.myprofile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.CircleLoadingView;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import app.log.AppLog;

public class MyProfileFragment extends HostedFragment {

    private WebView webView;
    private CircleLoadingView loadingView;
    /**
     * Pending upload callback stored by onShowFileChooser; onActivityResult answers it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * cameraPhotoPath is the "file:" URI of the camera's target file; queryString stays empty
     * unless newInstance finds one in the bundle.
     */
    private String cameraPhotoPath, queryString = "";
    /**
     * Lets the loading indicator show only on the first page start, so later navigations inside
     * the page do not bring it back.
     */
    private boolean loadingShown = false;

    /**
     * Any value under "queryString" is turned into text with toString; a null bundle or a missing
     * key leaves it empty.
     */
    public static MyProfileFragment newInstance(Bundle bundle) {
        MyProfileFragment fragment = new MyProfileFragment();

        String qsTmp = "";

        if (bundle != null && bundle.get("queryString") != null){
            qsTmp = bundle.get("queryString").toString();
        }

        fragment.queryString = qsTmp;

        return fragment;
    }

    /**
     * Holds the fragment weakly so a pending task does not keep a closed fragment in memory; both
     * steps stop when the fragment is gone.
     */
    private static class LoadTokenTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<MyProfileFragment> fragmentRef;

        LoadTokenTask(MyProfileFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            MyProfileFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }

            // Runs the token check off the main thread. The task yields null either way, so
            // onPostExecute goes on to read the token whenever the fragment is still referenced.
            if (Utils.getValidTokenOrLogout(fragment.host) == null) {
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            MyProfileFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Fills the request on the main thread from the token and the default scooter held in
            // AppConfig.
            TokenRequest tokenRequest = new TokenRequest();

            OAuth2TokenData tokenData = AppConfig.getInstance().getOAuth2Token();
            tokenRequest.setUserId(tokenData.getUserId());
            tokenRequest.setToken(tokenData.getAccessTokenData().getToken());
            tokenRequest.setExpiryTime(tokenData.getAccessTokenData().getExpiryTime());
            tokenRequest.setScooterNo(AppConfig.getInstance().getDefScooter().getId().toString());

            fragment.loadMyPlanWebSite(tokenRequest);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadMyPlanWebSite(TokenRequest tokenRequest) {
        // Does nothing until onCreateView has found the web view.
        if (webView == null) {
            return;
        }
        AppLog.debugTagged("MyProfile", "LoadMyPlanWebSite");

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
                AppLog.debugTagged("MyProfile", "onLoadResource: " +MyProfileFragment.this.webView.getProgress());
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Progress is read when the page finishes. The indicator hides at progress 100, or
                // at once when offline; for example, 80 with a connection keeps it showing.
                int loadProgress = MyProfileFragment.this.webView.getProgress();
                boolean isConnected = Utils.isNetworkAvailable(getContext());

                AppLog.debug("[MyProfile] onPageFinished: " + url + ":" + loadProgress + ":" + isConnected);
                if (100 <= loadProgress || !isConnected) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                AppLog.debugTagged("MyProfile", "onPageStarted: " + url);

                if (!loadingShown) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingShown = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AppLog.errorTagged("MyProfile", "onReceivedError: " + (null != error? error.getErrorCode(): null));
                } else {
                    AppLog.errorTagged("MyProfile", "onReceivedError: " + error);
                }

                // Only when offline does the user get the no-connection dialog on the main
                // activity; other errors are just logged.
                boolean isConnected = Utils.isNetworkAvailable(host);
                if (!isConnected) {
                    AppLog.debugTagged("MyProfile", "onReceivedError:isConnectionAvailable=false");
                    DialogHelper.showNoDataConnectionDialog(AppConfig.getInstance().getMainActivity());
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                try {
                    AppLog.debug("[MyProfile] shouldOverrideUrlLoading: " + url);

                    // tel: links open the dialer and are reported as handled, even when starting
                    // the dialer throws; other URLs are loaded in this web view.
                    if(url.startsWith("tel:")){
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                        dialIntent.setData(Uri.parse(url));
                        startActivity(dialIntent);
                        return true;
                    }else{  //load the page url
                        webView.loadUrl(url);
                    }
                } catch (Exception ex) {
                    AppLog.debug("[MyProfile] shouldOverrideUrlLoading: " + ex + "," + Utils.getStackTrace(ex));
                    if (url.startsWith("tel:")) {
                        return true;
                    }
                }

                return false;
            }
        };
        webView.setWebViewClient(webViewClient);

        WebChromeClient webChromeClient =  new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Kept so that onActivityResult can answer the page after the chooser closes.
                MyProfileFragment.this.filePathCallback = filePathCallback;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Ensure that there's a camera activity to handle the intent.
                if (getContext() != null && takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    takePictureIntent.putExtra("PhotoPath", "");
                    // Create the File where the photo should go.
                    File photoFile = Utils.createJpegFile();

                    // Continue only if the File was successfully created.
                    if (photoFile != null) {
                        cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    }
                }

                // Create file select intent
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                // Create the chooser intent
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.webview_image_chooser_title));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});

                // Start the file chooser
                startActivityForResult(chooserIntent, 87);
                return true;
            }
        };
        webView.setWebChromeClient(webChromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the JsInterface methods through the name WebViewInterface.
        webView.addJavascriptInterface(new JsInterface(getContext()), "WebViewInterface");

        String userAgent = webView.getSettings().getUserAgentString();
        // Appends ";/IN_WEBVIEW" to the default user agent for every request from this web view.
        userAgent += ";" + "/IN_WEBVIEW";
        webView.getSettings().setUserAgentString(userAgent);
        webView.clearCache(true);

        //牽涉到正式與測試環境
        tokenRequest.setBuild("pro");
        AppLog.debugTagged("MyProfile", "postUrl: PRODUCTION_BUILD:" + true);
        try {
            // The lang parameter comes from the device's locale tag.
            String postUrl = "https://my.example/web-request/user-token?lang=" + Utils.getLocaleTag(getContext());
            TrackHelper.openTrackUrl(getActivity(),"MY ACCOUNT");
            String postData = tokenRequest.toString();

            // The queryString is URL-encoded and added as one more form field, so its own
            // separators do not split the body. For example, "a=1&b=2" becomes
            // "&queryString=a%3D1%26b%3D2".
            if(!queryString.isEmpty()){
                postData = postData.concat("&").concat("queryString").
                        concat("=").concat(URLEncoder.encode(queryString, "UTF-8"));
            }

            AppLog.debugTagged("MyProfile", "postUrl: " + postUrl);
            // Every value was URL-encoded, so the body is plain ASCII and getBytes gives the same
            // bytes under any default charset.
            webView.postUrl(postUrl, postData.getBytes());
        } catch (Exception ex) {
            AppLog.debugTagged("MyProfile", "postUrl err: " + ex.getMessage());
        }
    }

    /**
     * Only request code 87 is handled, and other codes are ignored. The order of preference is the
     * picked content URI, then the camera path (checked only for null), then null to cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 87) {
            if (Activity.RESULT_OK == resultCode) {
                if (data != null && data.getDataString() != null) {
                    filePathCallback.onReceiveValue(new Uri[]{Uri.parse(data.getDataString())});
                } else if (cameraPhotoPath != null) {
                    filePathCallback.onReceiveValue(new Uri[]{Uri.parse(cameraPhotoPath)});
                } else {
                    AppLog.errorTagged("MyProfile", "result ok with no data and camera photo path null");
                    filePathCallback.onReceiveValue(null);
                }
            } else {
                filePathCallback.onReceiveValue(null);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment as the active page before inflating.
        NaviUtils.setActivePage(this);
        View rootView = inflater.inflate(R.layout.fragment_webview_content, container, false);

        webView = rootView.findViewById(R.id.galmetia_web_page_webview);
        loadingView = rootView.findViewById(R.id.loading_web_progress);

        ActionBar.getInstance().setTitleScene(getResources().getString(R.string.account_setting_header_profile), 2, 0, true);
        // The token task starts on every view creation, so each one posts the request again.
        new LoadTokenTask(this).execute();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        AppLog.debugTagged("MyProfile", "onDestroyView");
        super.onDestroyView();
    }

    private static class JsInterface {

        Context context;

        JsInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void onOpenURL(String url) {
            try {
                AppLog.debugTagged("MyProfile", "onOpenURL: " + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex) {
                AppLog.errorTagged("MyProfile", "onOpenURL:" + ex + "," + Utils.getStackTrace(ex));
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        AnalyticsLogger.logPageLanding(AnalyticsEvent.MY_ACCOUNT);
    }
}
