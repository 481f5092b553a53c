/*
 * A fragment that shows the page described by pageInfo in a WebView. pageInfo must be assigned
 * before onCreateView runs, or checkPageInfo throws. onCreateView sets the action bar title and
 * starts LoadAccountTask. The task checks the stored token in the background, then on the main
 * thread builds a TokenRequest and calls loadPlanPage. loadPlanPage installs the WebView clients,
 * enables JavaScript and the bridge, and POSTs the body to the production URL. Links to the page's
 * own origin stay in the WebView, tel: links open the dialer and all other links go to external
 * apps. A file chooser started by the page returns its result through onActivityResult to the
 * stored callback.
 */
package com.galmetia.smartclient.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.myprofile.TokenRequest;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.CircleLoadingView;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;

import app.log.AppLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class BrowserPage extends HostedFragment {

  /**
   * Required before the view is created; it supplies the title, the production URL and the POST
   * body.
   */
  protected PageInfo pageInfo = null; // 頁面資訊
  protected JavascriptBridge jsBridge; //提供javascript 呼叫API
  private WebView webView;
  private CircleLoadingView loadingView;
  /**
   * When non-empty, it is URL-encoded and appended to the POST body as a queryString parameter.
   */
  private String queryString = ""; //額外query字串

  /**
   * Ensures only the first onPageStarted shows the loading view, so later navigations inside the
   * page do not bring it back.
   */
  private boolean pageStarted = false;
  /**
   * Saved in onShowFileChooser and answered in onActivityResult; the WebView waits on it until a
   * value or null is delivered.
   */
  private ValueCallback<Uri[]> fileCallback;
  /**
   * Request code that onActivityResult matches to recognise the chooser result.
   */
  private static final int FILE_CHOOSER_RESULT_CODE = 87;
  /**
   * A "file:" URI string for the JPEG the camera is asked to write; used when the result Intent
   * carries no data.
   */
  private String cameraPhotoPath;

  public BrowserPage() {
    AppLog.debugTagged("BrowserPage", "BrowserPage()");
  }

  /**
   * 檢查頁面資訊是否為空, 為空則丟出exception
   */
  private void checkPageInfo() {
    if (pageInfo == null) {
      throw new RuntimeException("page info should not be empty");
    }
  }



  /**
   * Always uses the production URL and marks the request build as "pro"; the other URLs in
   * PageInfo are not read here.
   */
  private String resolveBaseUrl(TokenRequest tokenRequest) {
    String baseUrl = pageInfo.getProductionUrl();
    tokenRequest.setBuild("pro");
    return baseUrl;
  }

  /**
   * Matches a URL to the production URL by host and scheme only, ignoring case, port and path. A
   * URL on the same host with different letter case and another path matches, but http against an
   * https base does not. Null input, a missing pageInfo, or a URL with no host such as tel: gives
   * false.
   */
  private boolean isPageOrigin(String url) {
    if (url == null || pageInfo == null) {
      return false;
    }
    Uri base = Uri.parse(pageInfo.getProductionUrl());
    Uri target = Uri.parse(url);
    return base.getHost() != null
        && base.getHost().equalsIgnoreCase(target.getHost())
        && base.getScheme() != null
        && base.getScheme().equalsIgnoreCase(target.getScheme());
  }

  private void setupFileChooser() {
    WebChromeClient client = new WebChromeClient() {

      // For Android 5.0+
      @Override
      public boolean onShowFileChooser(
              WebView webView, ValueCallback<Uri[]> filePathCallback,
              FileChooserParams fileChooserParams) {
        // Kept in a field because the answer arrives later, in onActivityResult.
        fileCallback = filePathCallback;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (null != getContext()) {
          // A camera output file is only set up when some activity can handle image capture and
          // Utils.createJpegFile returns a file.
          if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {


            takePictureIntent.putExtra("PhotoPath", "");
            File photoFile = Utils.createJpegFile();

            if (photoFile != null) {
              cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
              takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
          }
        }

        // The main chooser target picks an openable image; the camera intent is offered beside it
        // as an initial intent.
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(
                R.string.webview_image_chooser_title));

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});

        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);

        // Returning true tells the WebView that this code will answer fileCallback.
        return true;
      }

      // Enable the Geolocation API via the client.
      @Override
      public void onGeolocationPermissionsShowPrompt(String origin,
                                                     GeolocationPermissions.Callback callback) {
        // Grants geolocation only to origins that pass isPageOrigin; the final false means the
        // grant is not remembered.
        callback.invoke(origin, isPageOrigin(origin), false);
      }
    };
    webView.setWebChromeClient(client);
  }

  private void setupWebViewClient() {
    WebViewClient client = new WebViewClient() {
      @Override
      public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        AppLog.debugTagged("BrowserPage", "onLoadResource: " + webView.getProgress());
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        int progress = webView.getProgress();
        boolean connected = Utils.isNetworkAvailable(getContext());

        AppLog.debugTagged("BrowserPage", "onPageFinished: " + url + ": " + progress + ": " + connected);
        // Hides the spinner once the load reaches 100 percent, or at once when there is no
        // network, so it does not stay up while offline. A finish reported below 100 while online
        // leaves it visible.
        if ((100 <= progress) || !connected) {
          loadingView.setVisibility(View.GONE);
        }
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        AppLog.debugTagged("BrowserPage", "onPageStarted: " + url);
        // pageStarted is never reset in this class, so the spinner appears only for the first page
        // start.
        if (!pageStarted) {
          loadingView.setVisibility(View.VISIBLE);
          pageStarted = true;
        }
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // WebResourceError.getErrorCode exists only from API 23, so older versions log the object
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          AppLog.errorTagged("BrowserPage", "onReceivedError: " + (error != null ? error.getErrorCode() : null));
        } else {
          AppLog.errorTagged("BrowserPage", "onReceivedError: " + error);
        }
        // Errors while online are only logged; offline, the no-connection dialog is shown on the
        // main activity.
        if (!Utils.isNetworkAvailable(host)) {
          AppLog.debugTagged("BrowserPage", "onReceivedError: isConnectionAvailable == false");
          DialogHelper.showNoDataConnectionDialog(AppConfig.getInstance().getMainActivity());
        }

        super.onReceivedError(view, request, error);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppLog.debugTagged("BrowserPage", "shouldOverrideUrlLoading: " + url);
        // A URL starting with "tel:" opens the dialer instead of loading.
        if (url.startsWith("tel:")) {
          Intent intent = new Intent(Intent.ACTION_DIAL);
          intent.setData(Uri.parse(url));
          try {
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            AppLog.errorTagged("BrowserPage", "shouldOverrideUrlLoading: no dialer for " + url);
          }
          return true;
        } else if (isPageOrigin(url)) {
          view.loadUrl(url);
          return false;
        } else {
          // If no app can handle the URL, the failure is only logged and navigation in the WebView
          // is still cancelled.
          try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          } catch (ActivityNotFoundException e) {
            AppLog.errorTagged("BrowserPage", "shouldOverrideUrlLoading: no activity for " + url);
          }
          return true;
        }
      }
    };

    webView.setWebViewClient(client);
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void loadPlanPage(TokenRequest tokenRequest) {
    // Nothing happens if the view has not been created yet.
    if (null == webView) return;

    AppLog.debugTagged("BrowserPage", "LoadMyPlanWebSite");
    // The clients are installed before the load starts so that the first page's events reach them.
    setupWebViewClient();
    setupFileChooser();
    webView.getSettings().setJavaScriptEnabled(true);
    if (null != jsBridge) {
      // Page scripts see the bridge under the name "WebViewInterface"; jsBridge must be set before
      // this runs to be exposed.
      webView.addJavascriptInterface(jsBridge, "WebViewInterface");
    }
    webView.getSettings().setDomStorageEnabled(true);

    String userAgent = webView.getSettings().getUserAgentString();
    // The suffix marks requests as coming from this in-app WebView.
    String changeAgent = userAgent + ";/IN_WEBVIEW";
    webView.getSettings().setUserAgentString(changeAgent);
    //清除快取
    webView.clearCache(true);

    String url;
    String baseUrl = resolveBaseUrl(tokenRequest);

    AppLog.debugTagged("BrowserPage", "postUrl: PRODUCTION_BUILD:" + true);
    try {
      // The language is appended with "?", so the production URL is expected to carry no query of
      // its own.
      url = baseUrl + "?lang=" + Utils.getLocaleTag(getContext());
      TrackHelper.openTrackUrl(getActivity(), "MY ACCOUNT");
      // 若有帶入queryString, 編碼後寫入postBody, 使用'&queryString='當前導
      String postBody = pageInfo.getPostBody();
      //由應用程式傳入一個queryString
      if (!this.queryString.isEmpty()) {
        // With a body of "a=1" and a queryString of "x y", the result is "a=1&queryString=x+y",
        // because URLEncoder turns the space into "+".
        postBody = postBody
            .concat("&")
            .concat("queryString")
            .concat("=")
            .concat(URLEncoder.encode(this.queryString, "UTF-8"));
      }
      AppLog.debugTagged("BrowserPage", "postUrl: " + url + ", data: " + postBody );
      // getBytes uses the platform default charset, which is UTF-8 on Android.
      webView.postUrl(url, postBody.getBytes());
    } catch (Exception ex) {
      AppLog.debugTagged("BrowserPage", "postUrl err: " + ex.getMessage() );
    }
  }

  /**
   * For chooser results, prefers the URI in the result Intent, then the camera file path, and
   * otherwise null. A cancel also sends null, which lets the WebView open the chooser again later.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Handling the result from camera
    if (requestCode == FILE_CHOOSER_RESULT_CODE) {
      if (Activity.RESULT_OK == resultCode) {
        if (null != data && data.getDataString() != null) {
          fileCallback.onReceiveValue(new Uri[]{Uri.parse(data.getDataString())});
        } else if (cameraPhotoPath != null) {
          fileCallback.onReceiveValue(new Uri[]{Uri.parse(cameraPhotoPath)});
        } else {
          AppLog.errorTagged("BrowserPage","result ok with no data and camera photo path null");
          fileCallback.onReceiveValue(null);
        }
      } else {
        fileCallback.onReceiveValue(null);
      }
    }
  }

  /*--------------------------------------------Life Cycle---------------------------------------------------------------*/

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Registers this fragment as the active page before the view is built.
    NaviUtils.setActivePage(this);
    View view = inflater.inflate(R.layout.fragment_webview_content, container, false);

    webView = view.findViewById(R.id.galmetia_web_page_webview);
    loadingView = view.findViewById(R.id.loading_web_progress);
    // Must run before pageInfo is read for the title on the next line.
    checkPageInfo();
    ActionBar.getInstance().setTitleScene(getString(pageInfo.getTitleStringResId()), 2, 0, true);
    // Starts after webView is assigned, so that loadPlanPage later finds it non-null.
    new LoadAccountTask(this).execute();
    return view;
  }

  @Override
  public void onDestroyView() {
    AppLog.debugTagged("BrowserPage", "onDestroyView");
    super.onDestroyView();
  }

  /**
   * 確認本地端的Account資訊是否存在, 取出成功則取出網頁內容
   */
  private static class LoadAccountTask extends AsyncTask<Void, Void, Void> {

    /**
     * A weak reference keeps the task from holding the fragment alive; each step returns early if
     * the fragment has been collected.
     */
    private final WeakReference<BrowserPage> pageRef;

    LoadAccountTask(BrowserPage page) {
      pageRef = new WeakReference<>(page);
    }

    @Override
    protected Void doInBackground(Void... voids) {
      BrowserPage page = pageRef.get();
      if (null == page) return null;

      // Runs on the background thread and may log the user out if no valid token exists.
      OAuth2TokenData token = Utils.getValidTokenOrLogout(page.host);
      if (null==token) {

      }

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      BrowserPage page = pageRef.get();
      if (null == page) return;
      
      TokenRequest tokenRequest = new TokenRequest();
      // Runs on the main thread and reads the token from AppConfig instead of the background
      // result. The request is filled from that token and the default scooter's id.
      OAuth2TokenData token = AppConfig.getInstance().getOAuth2Token();
      tokenRequest.setUserId(token.getUserId());
      tokenRequest.setToken(token.getAccessTokenData().getToken());
      tokenRequest.setExpiryTime(token.getAccessTokenData().getExpiryTime());
      tokenRequest.setScooterNo(AppConfig.getInstance().getDefScooter().getId().toString());

      page.loadPlanPage(tokenRequest);
    }
  }

  public static class JavascriptBridge {

  }

}
