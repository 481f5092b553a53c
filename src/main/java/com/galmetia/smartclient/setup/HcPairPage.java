/*
 * Runs a three-stage pairing screen in one fragment: a circle layout over a zoomed LED picture, a
 * blinking LED step, and a WebView step. PairHandler drives the stages with messages: the step-one
 * button shrinks then expands the circles, after which step two shows and the LED alternates
 * between a gray and a blue bitmap every 300 ms while its container is visible. The step-two
 * button checks the Wi-Fi network name and loads a configured URL. PairWebViewClient and
 * PairChromeClient report success or failure, with a 5 second timeout message as a fallback.
 * Success shows step three and stores a newly constructed charger list result in WebApiCache;
 * failure returns to step two with a toast. LED bitmaps come from a BitmapDecodeThread filled in
 * onCreateView and released in onDestroyView.
 */
package com.galmetia.smartclient.setup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.device.ReadyCheck;
import com.galmetia.smartclient.util.BitmapDecodeThread;
import com.galmetia.smartclient.util.BitmapHelper;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.webapi.model.GetHomeChargerListOutData;
import com.galmetia.smartclient.cache.WebApiCache;

import app.log.AppLog;

public class HcPairPage extends HostedFragment {

    /**
     * Step-one circle layout; its extra circle radius is what the shrink and expand animations
     * change.
     */
    protected HCPairLayout pairLayout;
    protected ViewGroup page2Container;
    protected FlatButton nextButton1;
    protected FlatButton backButton2;
    protected FlatButton nextButton2;
    protected ImageView   ledImage;

    protected WebView webView;
    protected FlatButton closeButton;
    protected PairHandler handler;
    protected ViewGroup step3Container;

    /**
     * Holds the decoded LED frames keyed by drawable id; showLedFrame reads from it.
     */
    private BitmapDecodeThread ledDecoder = new BitmapDecodeThread(false);

    /**
     * Drawable id of the LED frame currently shown; zero means no frame chosen yet, which
     * MSG_HC_LED_BLINK_FRAME checks.
     */
    private int ledResId;

    private int imageWidth;
    private int bitmapWidth;
    private int scaledHeight;
    private int bitmapHeight;

    /**
     * Matrix values computed in onCreateView: baseScale fits the bitmap to the view, while
     * zoomScale with translateX and translateY gives the zoomed step-one view.
     */
    private float baseScale;
    private float zoomScale;
    private float translateX;
    private float translateY;
    private Toast toast;
    private PairWebViewClient webClient;
    private com.galmetia.smartclient.control.WaitingDialog loadingDialog;

    /**
     * Applies a scale and translation matrix to one ImageView. The anim fields copy the outer zoom
     * values when the object is created, so an animation begins from the zoomed view.
     */
    private class ImageScaler {
        private Matrix matrix;
        private ImageView imageView;
        private float animScale = zoomScale;
        private float animTranslateX = translateX;
        private float animTranslateY = translateY;
        public ImageScaler(ImageView imageView) {
            matrix = new Matrix();
            matrix.reset();
            this.imageView = imageView;
        }
        public void applyScale() {
            matrix.reset();
            matrix.postScale(baseScale, baseScale);
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(matrix);
        }
        public void applyScaleAndTranslate() {
            matrix.reset();
            matrix.postScale(zoomScale, zoomScale);
            matrix.postTranslate(translateX, translateY);
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(matrix);
        }
        /**
         * ObjectAnimator finds these setters at run time by the property names animScale,
         * animTranslateX and animTranslateY, so renaming them silently stops the animation. Each
         * setter rebuilds the matrix from all three current values.
         */
        public void setAnimScale(float value) {
            animScale = value;
            applyAnimMatrix();
        }
        public void setAnimTranslateX(float value) {
            animTranslateX = value;
            applyAnimMatrix();
        }
        public void setAnimTranslateY(float value) {
            animTranslateY = value;
            applyAnimMatrix();
        }
        private void applyAnimMatrix() {
            matrix.reset();
            matrix.postScale(animScale, animScale);
            matrix.postTranslate(animTranslateX, animTranslateY);
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(matrix);
        }
    }

    /**
     * Compares the current SSID with a fixed network name, ignoring case; the literal includes
     * double quotes because getSSID wraps a readable SSID in them. No connection info gives false.
     */
    public static boolean isConnectedToGoCharger(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (null != wifiInfo) {
            AppLog.debugTagged("HcLog:", "HcPairPage2:IsConnectedToGoCharger: " + wifiInfo.getSSID());
            if ("\"GoCharger WIFI\"".equalsIgnoreCase(wifiInfo.getSSID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the LED at baseScale with no shift.
     */
    private void applyInitialScale() {
        ImageScaler imageScaler = new ImageScaler(ledImage);
        imageScaler.applyScale();
    }

    /**
     * Shows the zoomed, shifted view used in step one.
     */
    private void applyFinalMatrix() {
        ImageScaler imageScaler = new ImageScaler(ledImage);
        imageScaler.applyScaleAndTranslate();
    }

    /**
     * Sets the zoomed matrix, then animates scale from zoomScale to baseScale and both shifts to
     * zero, all together over 300 ms.
     */
    private void animateToFinalMatrix() {
        final ImageScaler imageScaler = new ImageScaler(ledImage);
        imageScaler.applyScaleAndTranslate();

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(imageScaler, "animScale", zoomScale, baseScale),
                ObjectAnimator.ofFloat(imageScaler, "animTranslateX", translateX, 0),
                ObjectAnimator.ofFloat(imageScaler, "animTranslateY", translateY, 0)
        );
        animatorSet.setDuration(300);
        animatorSet.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                }
        );
        animatorSet.start();
    }

    /**
     * Message codes handled by PairHandler; WEBREGULE_TIMEOUT_MS is how long a page may take to
     * finish before the timeout message counts as failure.
     */
    protected static final int MSG_HC_LED_BLINK_FRAME     = 3000;
    protected static final int MSG_HC_STEP2_BLINK         = 2002;
    protected static final int MSG_HC_STEP1_TO_STEP2      = 2003;
    protected static final int MSG_HC_SHRINK_STEP2_EXPAND = 2004;
    protected static final int MSG_HC_BACK_TO_STEP2       = 2005;
    protected static final int MSG_HC_GOTO_WEBREGULE_TIMEOUT = 2006;
    protected static final int WEBREGULE_TIMEOUT_MS = 5000;

    protected class PairHandler extends Handler {

        /**
         * Grows the extra circle radius from 0 to 50 over 200 ms, redrawing each frame. Returns
         * false without starting when there is no layout, so the caller can go on at once.
         */
        private boolean startCircleShrink(Animator.AnimatorListener listener) {
            if (pairLayout == null) {
                return false;
            }

            ValueAnimator va = ValueAnimator.ofInt(0, 50);
            va.setDuration(200);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (pairLayout != null) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        pairLayout.setCircleAddRadius(value.intValue());
                        pairLayout.invalidate();
                    }
                }
            });
            va.addListener(listener);
            va.start();

            return true;
        }

        /**
         * Grows the radius from 50 to 2500 over 300 ms at an accelerating pace and sets the LED to
         * its base scale as the expansion starts. Returns false when either container is missing.
         */
        private boolean startCircleExpand(Animator.AnimatorListener listener) {
            if (pairLayout == null || page2Container == null) {
                return false;
            }

            ValueAnimator va = ValueAnimator.ofInt(50, 2500);
            va.setDuration(300);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (pairLayout != null) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        pairLayout.setCircleAddRadius(value.intValue());
                        pairLayout.invalidate();
                    }
                }
            });
            va.addListener(listener);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.play(va);
            animatorSet.start();

            // start led image scale
            applyInitialScale();

            return true;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch(msg.what) {
                    // Alternates gray and blue frames while step two is visible. Removing pending
                    // copies before reposting keeps one 300 ms chain even when several places post
                    // this message; once step two is hidden the chain ends.
                    case MSG_HC_STEP2_BLINK: {
                        if (View.VISIBLE == page2Container.getVisibility()) {
                            if (0 != ledResId) {
                                if (R.drawable.hc_led_gray_connect_blink_out == ledResId) {
                                    ledResId = R.drawable.hc_led_blue_connect_blink_out;
                                }
                                else {
                                    ledResId = R.drawable.hc_led_gray_connect_blink_out;
                                }
                            }
                            showLedFrame(ledResId);
                            removeMessages(MSG_HC_STEP2_BLINK);
                            sendEmptyMessageDelayed(MSG_HC_STEP2_BLINK, 300);
                        }
                    } break;
                    // Shows the gray frame only when no frame has been chosen yet; otherwise does
                    // nothing.
                    case MSG_HC_LED_BLINK_FRAME: {
                        if (0 == ledResId) {
                            ledResId = R.drawable.hc_led_gray_connect_blink_out;
                            showLedFrame(ledResId);
                        }
                    } break;
                    // Stops blinking, then shrinks the circles; the expand message follows when
                    // the shrink ends, or at once when it could not start.
                    case MSG_HC_STEP1_TO_STEP2: {
                        removeMessages(MSG_HC_STEP2_BLINK);
                        if (!startCircleShrink(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                sendEmptyMessageDelayed(MSG_HC_SHRINK_STEP2_EXPAND, 0);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })) {
                            sendEmptyMessageDelayed(MSG_HC_SHRINK_STEP2_EXPAND, 0);
                        }
                    } break;
                    // When the expansion ends, step one is hidden, step two shown and blinking
                    // restarted after 300 ms. If the expansion cannot start, the radius is reset
                    // and the views switched at once.
                    case MSG_HC_SHRINK_STEP2_EXPAND: {
                        if (!startCircleExpand(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                pairLayout.setVisibility(View.GONE);
                                page2Container.setVisibility(View.VISIBLE);
                                step3Container.setVisibility(View.GONE);
                                sendEmptyMessageDelayed(MSG_HC_STEP2_BLINK, 300);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })) {
                            pairLayout.resetExtraRadius();
                            pairLayout.setVisibility(View.GONE);
                            page2Container.setVisibility(View.VISIBLE);
                            step3Container.setVisibility(View.GONE);
                        }
                    } break;
                    // Abandons the web load and its cache, then shows step two again with blinking
                    // restarted.
                    case MSG_HC_BACK_TO_STEP2: {
                        AppLog.debugTagged("HcLog:", "HcPairPage2:MSG_HC_BACK_TO_STEP2... ");
                        webView.stopLoading();
                        webView.clearCache(true);

                        pairLayout.setVisibility(View.GONE);
                        page2Container.setVisibility(View.VISIBLE);
                        step3Container.setVisibility(View.GONE);
                        handler.sendEmptyMessageDelayed(MSG_HC_STEP2_BLINK, 300);
                    } break;
                    // Counts as failure only if no page finished within the timeout; the code -1
                    // marks a timeout.
                    case MSG_HC_GOTO_WEBREGULE_TIMEOUT: {
                        if (!webClient.isPageLoaded()) {
                            onWebError(webClient, -1, "timeout");
                        }
                    } break;
                    default:
                        super.handleMessage(msg);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static HcPairPage newInstance() {
        HcPairPage page = new HcPairPage();
        return page;
    }

    public HcPairPage() {
    }

    /**
     * Clears the pending timeout and the loading dialog, then marks the sender cancelled so its
     * later callbacks report neither success nor a second error. The return to step two and the
     * toast are posted to the UI thread; with the fragment detached there is no activity, and the
     * resulting exception is only logged.
     */
    private void onWebError(PairWebViewClient sender, int errCode, String description) {
        AppLog.debugTagged("HcLog:", "HcPairPage2:onHandleWebClientFailed:id: " + errCode + ":" + description);

        handler.removeMessages(MSG_HC_GOTO_WEBREGULE_TIMEOUT);
        showLoading(false);

        if (null != sender) {
            sender.setCancelled(true);
        }

        final Activity activity = getActivity();
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != handler) {
                        handler.sendEmptyMessage(MSG_HC_BACK_TO_STEP2);
                    }

                    toast.setText(activity.getString(R.string.home_charger_dialog_pair_fail_message));
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
        catch (Exception e) {
            AppLog.debugTagged("HcLog:", "HcPairPage2:onHandleWebClientFailed: " + e.getMessage());
        }
    }

    /**
     * Clears the timeout, leaves only step three visible, and writes a newly constructed charger
     * list result into WebApiCache.
     */
    private void onWebSuccess(String url) {
        AppLog.debugTagged("HcLog:", "HcPairPage2:onHandleWebClientSuccess: " + url);

        handler.removeMessages(MSG_HC_GOTO_WEBREGULE_TIMEOUT);
        showLoading(false);

        pairLayout.setVisibility(View.GONE);
        page2Container.setVisibility(View.GONE);
        step3Container.setVisibility(View.VISIBLE);

        GetHomeChargerListOutData data = new GetHomeChargerListOutData();
        WebApiCache.getInstance().setHomeChargerList(data.toJson(), null, true);
    }

    /**
     * Dismisses any open dialog before showing a new one, so at most one is referenced; hiding
     * also clears the reference.
     */
    private void showLoading(boolean show) {
        if (true == show) {
            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }
            loadingDialog = DialogHelper.showInitProgressDialog(getActivity());
        }
        else {
            if (null != loadingDialog) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * A new client is made for each pairing attempt. cancelled is set by onWebError and pageLoaded
     * by the first finished page; together they stop later callbacks from acting again.
     */
    public class PairWebViewClient extends WebViewClient {
        boolean cancelled = false;
        boolean pageLoaded = false;

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isPageLoaded() {
            return pageLoaded;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (cancelled) return;

            // onWebSuccess runs before pageLoaded becomes true.
            onWebSuccess(url);
            pageLoaded = true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start before the first finish shows the loading dialog and queues a
            // timeout; onWebSuccess and onWebError remove all queued timeouts.
            if (!pageLoaded && !cancelled) {
                showLoading(true);
                handler.sendEmptyMessageDelayed(MSG_HC_GOTO_WEBREGULE_TIMEOUT, WEBREGULE_TIMEOUT_MS);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Once a load has finished or been cancelled, errors are only logged.
            if (!pageLoaded && !cancelled) {
                onWebError(this, errorCode, description);
            }
            else {
                AppLog.debugTagged("HcLog:", "HcPairPage2:onReceivedError:id: " + errorCode + ":" + description);
            }
        }
    }

    public class PairChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AppLog.debugTagged("HcLog:", "HcPairPage2:onJsAlert: " + message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {

            // While the page is loading, an ERROR or WARNING console message counts as pairing
            // failure, with the level's ordinal as the error code; later messages are only logged.
            if (!webClient.isPageLoaded() && !webClient.isCancelled()) {
                AppLog.debugTagged("HcLog:", "HcPairPage2:onConsoleMessage: " + message.messageLevel() + ":" + message.message());
                if (ConsoleMessage.MessageLevel.ERROR == message.messageLevel() || ConsoleMessage.MessageLevel.WARNING == message.messageLevel()) {
                    onWebError(webClient, message.messageLevel().ordinal(), message.message());
                }
            }
            else {
                AppLog.debugTagged("HcLog:", "HcPairPage2:onConsoleMessage:posMessage " + message.messageLevel() + ":" + message.message());
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NaviUtils.setActivePage(this);
        ActionBar.getInstance().hide();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.hcpair_page2, container, false);
        pairLayout = (HCPairLayout)view.findViewById(R.id.page_hc_pair1);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Circle positions depend on the full screen size in pixels.
        pairLayout.layoutCircles(dm.widthPixels, dm.heightPixels);

        page2Container = (ViewGroup)view.findViewById(R.id.page_hc_pair2);
        step3Container = (ViewGroup) view.findViewById(R.id.hc_step3);

// Step 1
        nextButton1 = (FlatButton) view.findViewById(R.id.btn_step1_next);

// Step 2
        backButton2 = (FlatButton) view.findViewById(R.id.btn_step2_back);
        nextButton2 = (FlatButton) view.findViewById(R.id.btn_step2_next);
        ledImage = (ImageView)view.findViewById(R.id.hc_step2_imageView);
        handler = new PairHandler();
        toast = Toast.makeText(getActivity().getApplicationContext(), "", Toast.LENGTH_LONG);

        Context context = getActivity().getApplicationContext();
        imageWidth = dm.widthPixels;
        // The LED area is 1.13 times the screen width tall, e.g. 1080 wide gives 1220 after
        // truncation.
        float fImageHeightScale = 1.13f;
        scaledHeight = (int)(imageWidth * fImageHeightScale);
        // The gray frame is decoded here synchronously and cached so it can show at once; the blue
        // frame is decoded on the decoder's thread and becomes available later.
        Bitmap bitmap = BitmapHelper.decodeSampledResource(context, R.drawable.hc_led_gray_connect_blink_out, imageWidth, scaledHeight, 0);
        ledDecoder.putBitmap(R.drawable.hc_led_gray_connect_blink_out, bitmap);
        ledDecoder.addDecodeTask(context, new int[]{R.drawable.hc_led_blue_connect_blink_out}, handler, imageWidth, scaledHeight);
        ledDecoder.start();

        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        // The larger ratio makes the bitmap cover the whole area: a 540 by 600 bitmap in 1080 by
        // 1220 gives max(2.0, 2.03) = 2.03, and zoomScale 3.05.
        baseScale = Math.max((float)imageWidth / (float)bitmapWidth, (float)scaledHeight / (float)bitmapHeight);
        zoomScale = baseScale * 1.5f;
        // Shifts the zoomed image left and up by multiples of the circle offset, e.g. an offset of
        // 20 gives -60 and -100.
        translateX = pairLayout.getCircleOffset() * -3;
        translateY = pairLayout.getCircleOffset() * -5;
        AppLog.debugTagged("HcLog:", "HcPairPage2:onCreateView: " + imageWidth + ":" + scaledHeight + " - " + bitmapWidth + ":" + bitmapHeight + " - " + baseScale + ":" + zoomScale);

        // Step one starts zoomed, and ledResId is set so the blink toggles starting from gray.
        applyFinalMatrix();
        ledResId = R.drawable.hc_led_gray_connect_blink_out;
        ledImage.setImageBitmap(bitmap);

        // Step 3
        webView = (WebView) view.findViewById(R.id.hc_step3_webview);
        closeButton = (FlatButton) view.findViewById(R.id.hc_close);

        // Step one and step two both start visible; step three stays hidden until a page loads.
        pairLayout.setVisibility(View.VISIBLE);
        page2Container.setVisibility(View.VISIBLE);
        step3Container.setVisibility(View.GONE);

        // Step 1 actions
        nextButton1.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The circle animation runs through the handler while the LED zoom-out starts
                    // directly, so both play at once.
                    handler.sendEmptyMessage(MSG_HC_STEP1_TO_STEP2);
                    animateToFinalMatrix();
                }
            }
        );

        // Step 2 actions
        backButton2.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops blinking, restores the zoomed matrix and the circle layout with its
                    // radius reset, then restarts blinking since step two stays visible.
                    handler.removeMessages(MSG_HC_STEP2_BLINK);
                    applyFinalMatrix();

                    pairLayout.setVisibility(View.VISIBLE);
                    pairLayout.resetExtraRadius();
                    page2Container.setVisibility(View.VISIBLE);
                    step3Container.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(MSG_HC_STEP2_BLINK, 300);
                }
            }
        );

        // Step 3 actions
        nextButton2.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Activity activity = getActivity();

                    // The do/while(false) lets break skip the load when the phone is not on the
                    // expected network, leaving only the toast.
                    do {
                        if (true != isConnectedToGoCharger(activity)) {
                            toast.setText(activity.getString(R.string.home_charger_dialog_pair_fail_message));
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.show();
                            break;
                        }

                        handler.removeMessages(MSG_HC_STEP2_BLINK);

                        String url = getString(R.string.home_charger_pair_location);
                        // A fresh client resets the cancelled and pageLoaded flags from any
                        // earlier attempt.
                        webClient = new PairWebViewClient();
                        webView.setWebViewClient(webClient);
                        webView.setWebChromeClient(new PairChromeClient());
                        webView.loadUrl(url);
                    } while (false);
                }
            }
        );

        closeButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only while attached, calling isConnected on the page manager when one
                    // exists.
                    if (isAdded()) {
                        ReadyCheck readyCheck = getPageManager();
                        if (null != readyCheck) {
                            readyCheck.isConnected();
                        }
                    }
                }
            }
        );

        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled before any load can start, since loads happen only from the
        // step-two button; page scripts then reach PairChromeClient through alerts and console
        // messages.
        webSettings.setJavaScriptEnabled(true);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The view drops its bitmap before the decoder releases its bitmaps and stops its thread.
        ledImage.setImageBitmap(null);
        ledDecoder.releaseBitmaps();
        ledDecoder.stopDecoding();

        super.onDestroyView();
    }

    private void showLedFrame(int resourceId) {
        // A frame not yet decoded comes back null, and the current image stays.
        Bitmap bitmap = ledDecoder.getBitmap(resourceId);
        if (null != bitmap) {
            ledImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onPause() {
        // stop animation
        handler.removeMessages(MSG_HC_STEP2_BLINK);

        super.onPause();
    }

    @Override
    public void onResume() {
        // start animation
        handler.sendEmptyMessageDelayed(MSG_HC_STEP2_BLINK, 500);

        super.onResume();
    }
}
