/*
 * Runs a scooter firmware update as a fragment that walks the user through stepped screens:
 * release notes, EULA, phone upload, then a shared final layout used for the update, finish and
 * success steps. Each `goto*` method shows one RelativeLayout, hides the rest and sets `uiStep`.
 * Most screen changes are queued as message codes on one main-looper Handler, which also carries a
 * 60-second upload watchdog. `phoneFotaListener` turns service callbacks into progress, watchdog
 * re-arms and failures. A SharedPreferences listener reacts to connection, engine and success
 * flags written into AppConfig while the page is open.
 */
package com.galmetia.smartclient.setup;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.FotaManager;
import com.galmetia.smartclient.btservice.FotaPhoneThread;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.command.BaseCommand;
import com.galmetia.smartclient.btservice.command.FotaCommand;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.control.ObservableWebView;
import com.galmetia.smartclient.control.WaitingDialog;
import com.galmetia.smartclient.device.ReadyCheck;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.task.GetPairingInfoTask;
import com.galmetia.smartclient.task.ScooterIntSettingTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.util.AppEulaUtil;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.GetEulaStateOutData;
import com.galmetia.smartclient.webapi.model.GetFWReleaseNoteOutData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterEulaStateData;
import com.galmetia.smartclient.webapi.model.SetEulaStateData;

import java.lang.ref.WeakReference;

import app.log.AppLog;

public class FotaScooterPage extends HostedFragment {
    /**
     * Filled in asynchronously by `EulaStateTask` from the server's per-scooter EULA state. It
     * decides whether the step-1 "now" button skips the EULA screen and goes straight to
     * `eulaAccept`; until the task answers it stays false, so an early click leads to the EULA.
     */
    private boolean eulaAccepted;
    /**
     * Holds the dialog last shown by `showProgressDialog(true)` so that
     * `showProgressDialog(false)` can dismiss it; it is null when none is held.
     */
    private WaitingDialog progressDialog;
    private EulaStateTask eulaStateTask;
    protected FlatButton nowButton;
    protected FlatButton eulaAcceptButton;
    protected FlatButton eulaDeclineButton;
    protected FlatButton dismissButton;
    /**
     * The four step layouts are switched by the `goto*` methods. `step4Layout` is reused for
     * uiStep 4, 5 and 6, and several handlers tell the current phase by checking which layout is
     * visible.
     */
    protected RelativeLayout step1Layout;
    protected RelativeLayout step2Layout;
    protected RelativeLayout step3Layout;
    protected RelativeLayout step4Layout;
    protected ObservableWebView eulaWebView;
    protected WebView releaseNoteWebView;
    protected FlatButton titleButton;
    protected ProgressBar uploadProgressBar;
    protected FlatButton uploadTitleText;
    protected FlatButton uploadPercentText;
    protected FlatButton uploadHintText;
    protected Toast toast;
    private LottieAnimationView progressAnimation;
    private static String TAG = "FotaPage";
    private boolean prefListenerRegistered = false;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = null;
    /**
     * Cached connection states, captured in `onCreateView` before the preference listener is
     * registered. On each matching preference change the old value is kept aside and the new one
     * read from AppConfig. Per the log legends, BT uses 0 for connected and 1 for disconnected,
     * and BLE uses 0 disconnected, 1 locked, 2 unlocked and 3 classic BT.
     */
    private int btConnectionState = 0;
    private int bleConnectionState = 0;
    /**
     * Makes `stopPhoneFotaAndShowDialog` call `NaviUtils.setStateZero` only on its first call for
     * this page instance, even when several failures arrive.
     */
    private boolean dialogShown = false;
    /**
     * Set by `abortFota` before the session is stopped. A failure runnable already queued on the
     * UI thread sees it and returns, so a cancel by the user does not also produce the fail toast
     * and navigation.
     */
    protected boolean dismissed;
    protected boolean fotaSuccess = false;
    protected boolean eulaOnly = false;
    protected boolean updating = false;
    protected PowerManager.WakeLock wakeLock;
    /**
     * 1 release notes, 2 EULA, 3 uploading, 4 now-or-later, 5 finish, 6 success. Value 3 changes
     * how `onError` and `stopFotaFromPreference` react, and value 1 lets the dismiss button skip
     * its confirm dialog.
     */
    protected int uiStep = 0;
    /**
     * Cleared in `updateNow` once the scooter reports the FOTA command as supported; elsewhere in
     * this class it is only written to logs.
     */
    protected boolean btBleCheckEnabled = true;
    /**
     * Main-looper handler built once in `onCreateView` and set to null in `onDestroy`. Callbacks
     * and `resetTimeout` check it for null so that late service events after destruction do
     * nothing.
     */
    protected Handler timeoutHandler;

    /**
     * Passed to `ScooterServiceBinder.doPhoneFota`. Its methods may run off the UI thread
     * (`onError` logs the thread id), so every view update is wrapped in `runOnUiThread`. Per the
     * log legend in `onError`, states are 1 random key, 2 download bin, 3 validate, 4 upload, 5
     * complete, 6 fail.
     */
    protected FotaPhoneThread.FotaCallback phoneFotaListener = new FotaPhoneThread.FotaCallback() {
        // State seen by the previous callback, used to detect the first upload callback so the
        // upload title and hint are set only once.
        private int lastState = 0;

        @Override
        public void onStateChanged(int state, int status, int sent, int total) {
            // Any callback first cancels the pending watchdog. The branches below re-arm it for 60
            // s, except state 5, which leaves it cancelled because the upload is over, and state 4
            // with a bad manager state, which stops the session instead.
            if (timeoutHandler != null) {
                timeoutHandler.removeMessages(4000);
            }

            Activity activity = getActivity();
            if (activity == null) {
                AppLog.error("[Fota] doPhoneFota:onPhoneFotaSate act is null");
                // The state is still recorded without an activity, so the next callback compares
                // against the latest state rather than an older one.
                lastState = state;
                return;
            }

            // Upload complete: the bar is forced to 100% and the page moves to the step-4 layout,
            // whose `gotoNowOrLater` sends the update command to the scooter.
            if (state == 5) {
                AppLog.debug("[Fota] STATE_FOTA_UPLOAD_COMPLETE");
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        uploadPercentText.setText("100%");
                        uploadProgressBar.setProgress(100);
                        gotoNowOrLater();
                    }
                });
            } else if (state == 2 && status == 0) {
                AppLog.debug("[Fota] STATE_DOWNLOAD_BIN:downloading...");
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        uploadPercentText.setText("0%");
                        uploadProgressBar.setProgress(0);
                    }
                });
                scheduleTimeout();
            } else if (state == 3 && status == 0) {
                AppLog.debug("[Fota] STATE_DOWNLOAD_BIN:validating...");
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        uploadPercentText.setText("0%");
                        uploadProgressBar.setProgress(0);
                    }
                });
                scheduleTimeout();
            } else if (state == 4) {
                // Computed here, before posting, because `lastState` is overwritten at the end of
                // this method, possibly before the runnable runs on the UI thread.
                final boolean changed = lastState != state;
                int vState = ScooterServiceBinder.getInstance().getBtBleManagerState();
                // A bt/ble manager state of 0 or 1 stops the phone session instead of re-arming
                // the watchdog. The progress runnable below is still posted for this callback.
                if (vState == 0 || vState == 1) {
                    AppLog.warn("[Fota] STATE_UPLOAD_BIN:skip btbleState is wrong " + vState);
                    ScooterServiceBinder.getInstance().stopPhoneFota();
                }else{
                    scheduleTimeout();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (changed) {
                            AppLog.debug("[Fota] STATE_UPLOAD_BIN:begin.....");
                            uploadHintText.setVisibility(View.VISIBLE);
                            uploadTitleText.setText(R.string.go_charger_scooter_fota_instruction_step_3_uploading_title);
                        }
                        // Guards the division below; a zero total leaves the bar at its last
                        // value.
                        if (total == 0) {
                            AppLog.error("onPhoneFotaSate STATE_UPLOAD_BIN err:" + sent + "," + total);
                            return;
                        }
                        // Integer percentage, e.g. sent 512 of total 2048 gives 25. Values over
                        // 100, such as sent 2100 of 2048 giving 102, are shown as 99 so that only
                        // the state-5 path shows 100%.
                        int percent = sent * 100 / total;
                        if (percent > 100) {
                            percent = 99;
                        }
                        uploadPercentText.setText(percent + "%");
                        uploadProgressBar.setProgress(percent);
                    }
                });
            } else {
                //unknown state
                scheduleTimeout();
            }

            lastState = state;
        }

        @Override
        public void onTimeout() {
            // A send timeout from the service re-arms the 60-second watchdog instead of failing at
            // once; only if no further callback arrives in that time does the fail dialog appear.
            if (timeoutHandler != null) {
                AppLog.debug("[Fota] onPhoneFotaSendTimout:add timeout check");
                scheduleTimeout();
            } else {
                AppLog.warn("[Fota] onPhoneFotaSendTimout:skip (mHandler is null)");
            }
        }

        @Override
        public void onError(int reason) {
            AppLog.debug("[Fota] onPhoneFotaFail:" + reason + "(RandKey1,downloadbin2,valid3,upload4,complte5,fail6), OnDismiss=" + dismissed + ", ui_step=" + uiStep + ", tid=" + Thread.currentThread().getId() + ", isisDetached=" + isDetached());
            // While uploading, a failure fires the watchdog message immediately through
            // `resetTimeout(0)`. The handler then shows the fail dialog with retry and cancel
            // instead of ending the flow.
            if (uiStep == 3) {
                if (timeoutHandler != null) {
                    resetTimeout(0);
                } else {
                    AppLog.debug("[Fota] onPhoneFotaFail:skip(handler is null, onDestoryed)");
                }
                return;
            }
            // Outside the upload step the watchdog is cancelled and the whole flow is stopped on
            // the UI thread.
            if (timeoutHandler != null) {
                AppLog.debug(TAG+" remove timeout_check");
                timeoutHandler.removeMessages(4000);
            }
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                AppLog.error("[Fota] doPhoneFota:onPhoneFotaFail act is null");
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The wake lock is released even when the user has already dismissed, before
                    // the dismissed check returns.
                    releaseWakeLock();

                    if (dismissed) {
                        return;
                    }

                    stopFota(activity);
                }
            });
        }
    };

    /**
     * Arms the watchdog before starting, so a session that never calls back still ends in the fail
     * dialog after 60 s. The wake lock is taken before the service starts the transfer. Exceptions
     * are only logged, leaving the page on the upload screen.
     */
    protected void doPhoneFota() {
        try {
            AppLog.debug("[Fota] doPhoneFota+");
            if (timeoutHandler != null) {
                scheduleTimeout();
            }
            acquireWakeLock();
            ScooterServiceBinder.getInstance().doPhoneFota(phoneFotaListener);
        } catch (Exception exception) {
            AppLog.error("doPhoneFota:" + exception);
        }
    }

    /**
     * Read in `onCreateView`; when true (and `eulaOnly` is false) the page opens on the success
     * step instead of step 1, so it must be set before the view is created.
     */
    public void setFotaSuccess(boolean success) {
        fotaSuccess = success;
    }

    /**
     * Step 2. The accept button stays disabled until the first EULA page has been scrolled to its
     * bottom, or until the 500 ms check queued after that page loads finds it already at the
     * bottom, as happens with short text.
     */
    protected void gotoEula(){
        try {
            uiStep = 2;
            String loadUrl = AppEulaUtil.getFotaEulaUrl(host);
            AppLog.debug("[Fota] GotoEula loadUrl:" + loadUrl);
            Resources resources = host.getResources();
            ActionBar.getInstance().setTitleScene(resources.getString(R.string.db_eula_title), 3, -1, false);
            ActionBar.getInstance().setMenuMode(2);
            // Back walks the WebView history first. On the first page it only calls `isConnected`
            // on the page manager and ignores the result.
            ActionBar.getInstance().setBackClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (eulaWebView.canGoBack()) {
                        eulaWebView.goBack();
                        ActionBar.getInstance().hideMenuButton();
                    } else {
                        try {
                            ReadyCheck pageManager = getPageManager();
                            if (pageManager != null) {
                                pageManager.isConnected();
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            });

            ActionBar.getInstance().show();
            ActionBar.getInstance().hideMenuButton();
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);

            // Accept is disabled until the bottom is reached and decline until the first page
            // finishes loading, so neither can be pressed over a blank view.
            setNextEnabled(false);
            eulaDeclineButton.setEnabled(false);
            eulaWebView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView webView, String url) {
                    eulaDeclineButton.setEnabled(true);
                    // The footer height is taken from the accept button's measured height, which
                    // is available once layout has run, by the time a page has finished.
                    eulaWebView.setFooterViewHeight(eulaAcceptButton.getMeasuredHeight());
                    if (!eulaWebView.canGoBack()) {
                        // Message 4009 runs the bottom check 500 ms later, which covers text short
                        // enough that no scroll event ever fires.
                        timeoutHandler.sendEmptyMessageDelayed(4009,500);
                    }

                    if (eulaWebView.canGoBack()) {
                        ActionBar.getInstance().show();
                    } else {
                        ActionBar.getInstance().hideMenuButton();
                    }
                }

                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // http and https links open in an external browser as a new task; any other
                    // scheme is loaded inside this WebView. Returning true in both cases means
                    // every navigation goes through this method.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        AppLog.debug(TAG+"  shouldOverrideUrlLoading(open browser) url="+url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                        return true;
                    } else {
                        webView.loadUrl(url);
                        return true;
                    }
                }
            });

            eulaWebView.setOnScrollChangedListener(new ObservableWebView.ScrollListener() {
                @Override
                public void onScrolled(ObservableWebView observableWebView, int left, int top, int oldLeft, int oldTop) {
                    // Only scrolling on the first page counts; reaching the bottom of a linked
                    // page does not enable accept.
                    if (!eulaWebView.canGoBack()) {
                        if (observableWebView.isAtBottom()) {
                            setNextEnabled(true);
                        }
                    }
                }
            });

            // File access is enabled before loading, so the URL from AppEulaUtil may point to a
            // local file.
            eulaWebView.getSettings().setAllowFileAccess(true);
            eulaWebView.loadUrl(loadUrl);
            step3Layout.setVisibility(View.GONE);
            // The button keeps its layout space while hidden.
            dismissButton.setVisibility(View.INVISIBLE);
        } catch (Exception exception) {
            AppLog.error("GotoEula:" + exception + "," + Utils.getStackTrace(exception));
        }
    }

    /**
     * Runs the same type and engine checks as `checkFotaContinue`, but a failure here also stops
     * the whole flow. Type 1 (battery) goes straight to the step-4 command screen; type 2 (phone)
     * goes to the upload screen first.
     */
    protected void eulaAccept() {
        int fotaType = FotaManager.getInstance().getFotaResultType();
        if (fotaType == 0) {
            AppLog.debug("[Fota] EulaAccept fota type is unkonw");
            stopFota(getActivity());
            return;
        }

        int engineStatus = FotaManager.getInstance().getEngineStatus();
        if (engineStatus != 0) {
            AppLog.debug("[Fota] EulaAccept engine is not off:" + engineStatus);
            stopFota(getActivity());
            return;
        }

        if (1 == fotaType) {
            TrackHelper.logTrackScreen("scooter_fota_process_via_battery", "step2_tos_accept_btn");
        } else if (2 == fotaType) {
            TrackHelper.logTrackScreen("scooter_fota_process_via_phone", "step2_tos_accept_btn");
        }

        // Any type other than 1 or 2 stops the flow, although type 0 was already caught above.
        if (1 == fotaType) {
            gotoNowOrLater();
        } else if (2 == fotaType) {
            gotoUploading();
        } else {
            AppLog.warn(TAG+"[Fota] GotoFotaStep:skip (type is not bat or phone fota)" + fotaType);
            stopFota(getActivity());
        }
    }

    /**
     * Step 1. It starts the EULA-state lookup so `eulaAccepted` is known by the time the user
     * presses "now", then loads the release notes.
     */
    protected void gotoStep1(){
        try {
            uiStep = 1;

            ActionBar.getInstance().hide();
            step1Layout.setVisibility(View.VISIBLE);

            // Fetch the EULA state of the default scooter
            eulaStateTask = new EulaStateTask(this);
            eulaStateTask.start();

            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public void onReceivedError(WebView webview, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                    try {
                        // Sub-resource errors are ignored; only a main-frame load error stops the
                        // flow with the fail toast.
                        if (!webResourceRequest.isForMainFrame()) {
                            return;
                        }
                        stopFota(getActivity());
                        AppLog.error("[Fota] GotoStep1:onReceivedError");
                    } catch (Exception exception) {
                        AppLog.error("GotoStep1:" + exception + "," + Utils.getStackTrace(exception));
                    }
                }

                public void onPageFinished(WebView webView, String url) {
                    //do nothing
                }
            };

            releaseNoteWebView.setWebViewClient(webViewClient);

            // The string from `getReleaseNote` is parsed as JSON, and its `ReleaseNote` field is
            // the URL loaded; a parse result of null stops the flow before any layout is switched.
            String downLoadUrl = FotaManager.getInstance().getReleaseNote();
            GetFWReleaseNoteOutData vData = GetFWReleaseNoteOutData.fromJson(downLoadUrl);
            AppLog.debug("[Fota] Goto ReleaseNote loadUrl:" + downLoadUrl);
            if (vData == null) {
                stopFota(getActivity());
                return;
            }
            releaseNoteWebView.loadUrl(vData.ReleaseNote);
            step2Layout.setVisibility(View.GONE);
            step3Layout.setVisibility(View.GONE);
            dismissButton.setVisibility(View.VISIBLE);
        } catch (Exception exception) {
            AppLog.error("GotoStep1:" + exception + "," + Utils.getStackTrace(exception));
        }
    }

    /**
     * Step 3, reached from `eulaAccept` for phone updates and from retry through message 4007. It
     * starts a new phone session and zeroes the progress display.
     */
    protected void gotoUploading(){
        try {
            AppLog.debug("[Fota] GotoUploading Page");
            uiStep = 3;
            ActionBar.getInstance().hide();
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.GONE);
            step3Layout.setVisibility(View.VISIBLE);
            step4Layout.setVisibility(View.GONE);
            titleButton.setVisibility(View.VISIBLE);
            doPhoneFota();
            dismissButton.setVisibility(View.VISIBLE);
            clearProgressBar();
        } catch (Exception exception) {
            AppLog.error("GotoStep3:" + exception + "," + Utils.getStackTrace(exception));
        }
    }

    /**
     * Step 4. It starts the progress animation and sends the update command through `updateNow`;
     * the dismiss button is hidden but still takes its layout space.
     */
    protected void gotoNowOrLater(){
        try {
            AppLog.debug("[Fota] Goto NowOrLater Page");
            uiStep = 4;
            ActionBar.getInstance().hide();
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.GONE);
            step3Layout.setVisibility(View.GONE);
            step4Layout.setVisibility(View.VISIBLE);
            titleButton.setVisibility(View.VISIBLE);
            progressAnimation.playAnimation();
            updateNow();
            dismissButton.setVisibility(View.INVISIBLE);
        } catch (Exception exception) {
            AppLog.error("GotoStep4:" + exception + "," + Utils.getStackTrace(exception));
        }
    }

    /**
     * Step 5, reached through message 4002 once the scooter accepts the update command. It reuses
     * the step-4 layout with the dismiss button visible.
     */
    protected void gotoFinishPage(){
        try {
            AppLog.debug("[Fota] Goto Finish Page(Not Success yet)");
            uiStep = 5;
            ActionBar.getInstance().hide();
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.GONE);
            step3Layout.setVisibility(View.GONE);
            step4Layout.setVisibility(View.VISIBLE);
            titleButton.setVisibility(View.VISIBLE);
            dismissButton.setVisibility(View.VISIBLE);
        } catch (Exception exception) {
            AppLog.error("GotoStep5:" + exception + "," + Utils.getStackTrace(exception));
        }
    }

    /**
     * Step 6. Setting `fotaSuccess` makes a later dismiss click remove notification 10 and log the
     * done event; confirming the dialog leaves the page through `abortFota`.
     */
    protected void gotoSuccessPage(){
        try {
            AppLog.debug("[Fota] Goto Success Page mIsFotaSuccess=" + fotaSuccess);
            fotaSuccess = true;
            uiStep = 6;
            ActionBar.getInstance().hide();
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.GONE);
            step3Layout.setVisibility(View.GONE);
            step4Layout.setVisibility(View.VISIBLE);
            titleButton.setVisibility(View.VISIBLE);
            DialogHelper.showFotaSuccessDialog(getActivity(), new DialogHelper.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    abortFota();
                }
            });

            dismissButton.setVisibility(View.VISIBLE);
        } catch (Exception exception) {
            AppLog.error("GotoStep6:" + exception + "," + Utils.getStackTrace(exception));
        }
    }

    /**
     * Shared failure exit used by most error paths.
     */
    protected void stopFota(FragmentActivity activity) {
        stopPhoneFotaAndShowDialog(activity, true);
    }

    /**
     * Order of teardown: clear the user-started flag, stop the phone session, close any cancel
     * dialog, reset progress, toast, and stop listening to preferences so later changes no longer
     * act on this page. Battery status is reset only for phone-type updates, and navigation
     * happens at most once.
     */
    protected void stopPhoneFotaAndShowDialog(FragmentActivity activity, boolean showDialog) {
        try {
            AppConfig.getInstance().setFotaUpdateFromUser(false);
            ScooterServiceBinder.getInstance().stopPhoneFota();
            DialogHelper.dismissFotaCancelDialog();
            clearProgressBar();
            showFailToast(activity);

            unregisterPrefListener();

            if (FotaManager.getInstance().getFotaResultType() == 2) {
                AppConfig.getInstance().setBatteryFotaStatus(0);
            }

            if (!dialogShown) {
                dialogShown = true;
                NaviUtils.setStateZero(activity, true);
            }
        } catch (Exception exception) {
            AppLog.error("StopPhoneFotaAndShowDialog:" + exception + "," + Utils.getStackTrace(exception));
        }
    }

    /**
     * Retry after a failure: the current session is stopped and the upload texts reset to the
     * preparing title. Message 4007 then runs `gotoUploading` from the handler after this method
     * returns, which starts a new session.
     */
    private void restartFota() {
        try {
            ScooterServiceBinder.getInstance().stopPhoneFota();
            uploadTitleText.setText(R.string.go_charger_scooter_fota_instruction_step_2_preparing_title);
            uploadPercentText.setText("0%");
            uploadHintText.setVisibility(View.INVISIBLE);
            clearProgressBar();
            // A null handler here throws, and the empty catch below swallows it.
            timeoutHandler.sendEmptyMessage(4007);
        } catch (Exception exception) {
        }
    }

    private boolean checkIsFotaContinue() {
        return checkFotaContinue(true);
    }

    /**
     * Returns false when the update type is unknown (0) or the engine is not off (nonzero),
     * showing the fail toast only when asked. Unlike `eulaAccept`, it never stops the flow.
     */
    private boolean checkFotaContinue(boolean showToast) {
        int fotaType = FotaManager.getInstance().getFotaResultType();
        int engineStatus = FotaManager.getInstance().getEngineStatus();
        if (fotaType == 0) {
            AppLog.debug("[Fota] checkIsFotaContinue:false(type is unknown)" + fotaType + "," + engineStatus + "," + showToast);
            if (showToast) {
                showFailToast(getActivity());
            }
            return false;
        }

        if (engineStatus != 0) {
            AppLog.debug("[Fota] checkIsFotaContinue:false(state is not engine_off)" + fotaType + "," + engineStatus + "," + showToast);
            if (showToast) {
                showFailToast(getActivity());
            }
            return false;
        }

        AppLog.debug("[Fota] checkIsFotaContinue:true(type, engine)" + fotaType + "," + engineStatus + "," + showToast);
        return true;
    }

    /**
     * Called for every AppConfig preference change while registered. Connection keys store the new
     * state and stop the phone session when there is no unlocked connection. The engine-on key
     * stops an upload in progress. The success flag is reset before `gotoSuccessPage`, so it
     * triggers once.
     */
    private void onPreferenceChanged(SharedPreferences pref, String key) {
        switch (key) {

            case "AppSettings_BLEClientConnectionState":
                AppLog.debugTagged(TAG,"[Fota] onSharPreChanged.PREF_BLE_CLIENT_CONNECTION_STATE," + ScooterServiceBinder.getInstance().isScooterUnlockedConnect()+","+btBleCheckEnabled + ",preble="+bleConnectionState+"(discon0,lock1,unlock2,classic_bt3),newble="+AppConfig.getInstance().getBleClientConnectionState()+",step="+uiStep);
                int preBleState = bleConnectionState;
                bleConnectionState = AppConfig.getInstance().getBleClientConnectionState();

                if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
                    ScooterServiceBinder.getInstance().stopPhoneFota();
                    break;
                }

                if (preBleState == 0) {
                    int newBleState = bleConnectionState;
                }

                break;

               case "AppSettings_BTClientConnectionState":
                AppLog.debugTagged(TAG,"[Fota] onSharPreChanged:PREF_BT_CLIENT_CONNECTION_STATE, isScooterUnlockedConnect()="+ScooterServiceBinder.getInstance().isScooterUnlockedConnect() + ", mBtBleConnectionCheck=" + btBleCheckEnabled+ ", prebt="+btConnectionState+"(con0,discon1)"+", newbt="+AppConfig.getInstance().getBtClientConnectionState(1)+", step="+uiStep);
                int btAStatus = btConnectionState;
                btConnectionState = AppConfig.getInstance().getBtClientConnectionState(1);

                if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
                    ScooterServiceBinder.getInstance().stopPhoneFota();
                    break;
                }

                if (btAStatus == 1) {
                    int newBtState = btConnectionState;
                }

                break;

            case "AppSettings_engine_on_time":
                AppLog.debugTagged(TAG,"[Fota] onSharPreChanged:PREF_ENGINE_ON_TIMESTAMP, isScooterUnlockedConnect()=" + ScooterServiceBinder.getInstance().isScooterUnlockedConnect() + ", mBtBleConnectionCheck=" + btBleCheckEnabled);
                // With true, only an active upload (uiStep 3) is stopped, and only while step 1, 2
                // or 3 is visible.
                stopFotaFromPreference(true);
                break;

            case "AppSettings_BtBle_Disconnect_Time":
                AppLog.debugTagged(TAG,"[Fota] onSharPreChanged:PREF_BTBLE_DISCONNECT_TIME, isScooterUnlockedConnect()=" + ScooterServiceBinder.getInstance().isScooterUnlockedConnect() + ", mBtBleConnectionCheck=" + btBleCheckEnabled);
                break;

            case "AppSettings_FotaUpdate_Show_Success":
                // The flag is read before being cleared, so a change to false, including the one
                // written here, does not reopen the success page.
                if (AppConfig.getInstance().isFotaUpdateShowSuccess()) {
                    AppConfig.getInstance().setFotaUpdateShowSuccess(false);
                    gotoSuccessPage();
                }
                break;

            default:
                AppLog.debugTagged(TAG,"[Fota] onSharPreChanged key=" + key+", isScooterUnlockedConnect()=" + ScooterServiceBinder.getInstance().isScooterUnlockedConnect() + ", mBtBleConnectionCheck=" + btBleCheckEnabled + ","+ AppConfig.getInstance().getBleClientConnectionState());
                break;

        }
    }

    /**
     * Retry (right) needs both an unlocked connection and engine status 0. Otherwise message 4008
     * reopens this same dialog, so the user stays on it until retry can succeed or they cancel.
     * Cancel (left) leaves through `abortFota`.
     */
    private void showFotaErrDialog() {
        DialogHelper.showFotaFailDialog(getActivity(), new DialogHelper.FotaChoiceListener() {
            @Override
            public void onRight() {
                boolean isUnlockCon = ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
                int engineStatus = FotaManager.getInstance().getEngineStatus();
                boolean canContinue;
                if (engineStatus == 0) {
                    canContinue = true;
                } else {
                    canContinue = false;
                }
                AppLog.debug("[Fota] showFotaErrDialg.onRightClicked() (retry fota) isUnlockCon=" + isUnlockCon + ", checkIsFotaContinue=" + canContinue + "," + engineStatus);
                if (isUnlockCon && canContinue) {
                    restartFota();
                } else {
                    timeoutHandler.sendEmptyMessage(4008);
                }
            }

            @Override
            public void onLeft() {
                AppLog.debug("[Fota] showFotaErrDialg.onLeftClicked() (Cancel)");
                abortFota();
            }
        });
    }

    /**
     * Safe to call more than once: the flag makes later calls do nothing. It is used by
     * `stopPhoneFotaAndShowDialog` and `onDestroy`.
     */
    private void unregisterPrefListener() {
        AppLog.debug("[Fota] stopSharePreference()" + prefListenerRegistered + "," + prefListener);
        if (prefListenerRegistered) {
            prefListenerRegistered = false;
            if (prefListener != null) {
                AppConfig.getInstance().unregPrefListener(prefListener);
                prefListener = null;
            }
        }
    }

    /**
     * Each `true` call replaces the held reference with a new dialog; `false` dismisses the held
     * one and clears it.
     */
    private void showProgressDialog(boolean show) {
        if (show) {
            this.progressDialog = DialogHelper.showInitProgressDialog(getActivity());
        } else {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        }

    }

    /**
     * Does nothing while a lock is already held. The partial wake lock and FLAG_KEEP_SCREEN_ON
     * keep both the CPU and the screen on during the update. Needs an attached activity.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            AppLog.debug("[Fota] acquireWakeLock");
            PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FotaUpdate1");
            wakeLock.acquire();
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Undoes both parts of `acquireWakeLock`; it does nothing when no lock is held. It needs an
     * attached activity to clear the screen flag.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            AppLog.debug("[Fota] releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Only runs with an unlocked connection; otherwise the flow stops. It sends command id 1 and
     * waits for the response in the listener below.
     */
    private void updateNow() {
        AppLog.debug("[Fota] updateNow:+ unlockCon="+ScooterServiceBinder.getInstance().isScooterUnlockedConnect());
        if (ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
            updating = true;

            ScooterServiceBinder.getInstance().sendCommandById(1, new BaseCommand.Listener() {
                @Override
                public void onServiceCommand(BaseCommand command) {
                    try {
                        // A response that is not a FotaCommand throws ClassCastException here,
                        // which the catch below only logs, so neither message is sent.
                        FotaCommand foCommand = (FotaCommand)command;
                        if(foCommand!=null)
                            AppLog.debug("[Fota] updateNow:" +foCommand.isSupported());
                        else
                            AppLog.debug("[Fota] updateNow: null");
                        // If the command is supported, the update card is cleared, the update is
                        // marked as user-started, FotaManager data is dropped and the finish page
                        // is queued (4002). Feature 101 also notifies the server with code 4. If
                        // it is unsupported or null, message 4005 releases the wake lock and stops
                        // the flow.
                        if (foCommand !=null && (foCommand.isSupported())) {
                            AppConfig.getInstance().setFotaUpdateShowCard(0);
                            AppConfig.getInstance().setFotaUpdateFromUser(true);
                            FotaManager.getInstance().clearData();
                            btBleCheckEnabled = false;
                            timeoutHandler.sendEmptyMessage(4002);
                            if (AppConfig.getInstance().isFeature101Enabled()) {
                                ScooterServiceBinder.getInstance().notifyServer(4);
                            }
                        } else {
                            AppLog.debug("[Fota] updateNow:send:TIMEOUT_CHECK");
                            timeoutHandler.sendEmptyMessage(4005);
                        }
                    } catch (Exception exception) {
                        AppLog.error("[Fota] updateNow:" + exception + "," + Utils.getStackTrace(exception));
                    }
                }
            });
        } else {
            stopFota(getActivity());
        }
    }

    /**
     * `dismissed` is set first so that a failure runnable already queued does nothing. The abort
     * is sent to the scooter only while the upload layout is visible. The notification is
     * cancelled and the session stopped before the back press leaves the page.
     */
    private void abortFota() {
        try {
            AppLog.debug("[Fota] FotaScooterPage:doOnDismiss+ p3="+ step3Layout.getVisibility() + " confirm abort, "+nowButton);
            dismissed = true;
            if (step3Layout.getVisibility() == View.VISIBLE ) {
                TrackHelper.logTrackScreen("scooter_fota_process_via_phone", "step3_uploading_cancel_btn");
                ScooterServiceBinder.getInstance().sendPhoneFotaAbort();
            }
            removeFotaNotify();
            ScooterServiceBinder.getInstance().stopPhoneFota();
            getActivity().onBackPressed();
        } catch (Exception exception) {
            AppLog.error("[Fota] doOnDismiss:" + exception + "," + Utils.getStackTrace(exception));
        }

    }

    protected void clearProgressBar() {
        try {
            uploadPercentText.setText("0%");
            uploadProgressBar.setProgress(0);
        } catch (Exception exception) {
            AppLog.error("clearProgressBar:" + exception + "," + Utils.getStackTrace(exception));
        }
    }

    /**
     * The watchdog period is 60 s, which becomes a 60000 ms delay for message 4000.
     */
    private void scheduleTimeout(){
        int timeout = 60;//seconds
        resetTimeout(timeout);
    }

    /**
     * Removing pending 4000 messages first keeps at most one watchdog queued. A timeout of 0 posts
     * it at once, which is how upload failures reach the fail dialog.
     */
    private void resetTimeout(int timeout){
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(4000);
            if (timeout == 0) {
                timeoutHandler.sendEmptyMessage(4000);
            } else {
                timeoutHandler.sendEmptyMessageDelayed(4000, timeout * 1000);
            }
        } else {
            AppLog.error(TAG+" resetTimeout:skip (mHanlder is null)"+timeout);
        }
    }

    /**
     * Cancels the previous toast so repeated failures don't stack. Without an activity, the
     * application context from AppConfig is used.
     */
    private void showFailToast(FragmentActivity activity){
        if (toast != null) {
            toast.cancel();
        }

        if (activity == null) {
            toast = Toast.makeText(AppConfig.getInstance().getContext(), R.string.go_charger_scooter_fota_upload_fail_dialog_description, Toast.LENGTH_LONG);
            toast.show();
        } else {
            toast = Toast.makeText(activity, R.string.go_charger_scooter_fota_upload_fail_dialog_description, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public static FotaScooterPage newInstance() {
        return new FotaScooterPage();
    }

    /**
     * Binds the views and creates the handler once. It then queues the first screen instead of
     * calling it, so the `goto*` method runs after the view is returned: EULA only (4006), success
     * (4003) or step 1 (4001). Only the last case takes connection snapshots and registers the
     * preference listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NaviUtils.setActivePage(this);
        View rootView = inflater.inflate(R.layout.fota_scooter_step1, container, false);

        step1Layout = (RelativeLayout) rootView.findViewById(R.id.fota_scooter_step1);
        step2Layout = (RelativeLayout) rootView.findViewById(R.id.fota_scooter_step2);
        step3Layout = (RelativeLayout) rootView.findViewById(R.id.fota_scooter_step3);
        step4Layout = (RelativeLayout) rootView.findViewById(R.id.fota_scooter_step4);
        progressAnimation = (LottieAnimationView) rootView.findViewById(R.id.fota_scooter_step4_uploadprogressbar_lote);
        titleButton = (FlatButton) rootView.findViewById(R.id.fota_scooter_title);
        nowButton = (FlatButton) rootView.findViewById(R.id.fota_scooter_page1_btn_now);
        nowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int fotaType = FotaManager.getInstance().getFotaResultType();
                if (1 == fotaType) {
                    TrackHelper.logTrackScreen("scooter_fota_process_via_battery", "step1_intro_next_btn");
                } else if (2 == fotaType) {
                    TrackHelper.logTrackScreen("scooter_fota_process_via_phone", "step1_intro_next_btn");
                }

                // Once the EULA is known to be accepted the EULA screen is skipped, but the type
                // and engine checks must still pass.
                if (eulaAccepted) {
                    if (true == checkIsFotaContinue()) {
                        eulaAccept();
                    } else {
                        AppLog.warn(TAG+" [Fota] Step1Next:skip (checkIsFotaContinue is false)");
                    }
                } else {
                    gotoEula();
                }

            }
        });


        eulaAcceptButton = (FlatButton) rootView.findViewById(R.id.fota_scooter_eula_btn_accept);
        eulaAcceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Needs network access because acceptance is sent to the server. In EULA-only mode
                // the FOTA checks are skipped, since no update follows.
                if (!Utils.isNetworkAvailable(host)) {
                    DialogHelper.showNoDataConnectionDialog(host);
                    return;
                }

                if (!eulaOnly) {
                    boolean checkFotaContinue = checkIsFotaContinue();
                    if (!checkFotaContinue) {
                        AppLog.debug("[Fota] eulaAccept:checkIsFotaContinue:"+checkFotaContinue);
                        return;
                    }
                }
                showProgressDialog(true);
                ScooterData scooter = AppConfig.getInstance().getDefScooter();
                // Sends the default scooter's id with value 1 through ScooterIntSettingTask; a
                // null default scooter throws here, inside the click handler.
                ScooterIntSettingTask.ScooterIntParams params = ScooterIntSettingTask.ScooterIntParams.create(scooter.getId(), 1);
                new ScooterIntSettingTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), params, new WebApiTask2.Callback() {
                    @Override
                    public void onFail(ErrorData error) {
                    showProgressDialog(false);
                    AppLog.warn("SetEulaState onFail, error = " + error.getCode());
                    // A server failure backs out of the page instead of continuing to the update.
                    getActivity().onBackPressed();
                    }

                    @Override
                    public void onSuccess(Object result) {
                    showProgressDialog(false);
                    SetEulaStateData data = (SetEulaStateData) result;
                    if (data != null) {
                        AppLog.warn("SetEulaState onSuccess, id = " + data.ScooterId + ", state = " + data.EulaState+ ","+eulaOnly);
                    } else {
                        AppLog.warn("SetEulaState onSuccess but result = null," + eulaOnly);
                    }

                    // After a successful save: EULA-only mode leaves the page. Otherwise an
                    // unlocked connection and passing checks continue into the update; failing
                    // those only toasts or logs and stays on the EULA screen.
                    if (eulaOnly) {
                        getActivity().onBackPressed();
                    } else {
                        if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
                            AppLog.debug("[Fota] EulaAccept: skip (isScooterUnlockedConnect is false)");
                            showFailToast(getActivity());
                        } else {
                            if (checkIsFotaContinue()) {
                                eulaAccept();
                            } else {
                                AppLog.debug("[Fota] EulaAccept:skip (checkIsFotaContinue is false)");
                            }
                        }
                    }
                    }
                }).execute();
            }
        });

        eulaDeclineButton = (FlatButton) rootView.findViewById(R.id.fota_scooter_eula_btn_decline);
        eulaDeclineButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // In EULA-only mode decline just goes back. Otherwise it logs by update type and
                // returns to the main page without stopping any session.
                if (eulaOnly) {
                    getActivity().onBackPressed();
                } else {
                    int fotaType = FotaManager.getInstance().getFotaResultType();
                    if (1 == fotaType) {
                        TrackHelper.logTrackScreen("scooter_fota_process_via_battery", "step2_tos_decline_btn");
                    } else if (2 == fotaType) {
                        TrackHelper.logTrackScreen("scooter_fota_process_via_phone", "step2_tos_decline_btn");
                    }
                    NaviUtils.showMainPage(host);
                }
            }
        });

        dismissButton = (FlatButton) rootView.findViewById(R.id.bt_fota_scooter_dismiss);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // On the shared step-4 layout, dismiss stops the session and resets navigation
                // state without leaving the page. Only after success does it also clear
                // notification 10 and log the done event.
                if (step4Layout.getVisibility() == View.VISIBLE) {
                    AppLog.debug("FotaScooterPage:onDismiss"+":"+step4Layout.getVisibility()+","+fotaSuccess);
                    ScooterServiceBinder.getInstance().stopPhoneFota();
                    NaviUtils.setStateZero(host, true);
                    if (fotaSuccess) {
                        removeFotaNotify();
                        int fotaType = FotaManager.getInstance().getFotaResultType();
                        if (1 == fotaType) {
                            TrackHelper.logTrackScreen("scooter_fota_process_via_battery", "step6_learn_done_btn");
                        } else if (2 == fotaType) {
                            TrackHelper.logTrackScreen("scooter_fota_process_via_phone", "step6_learn_done_btn");
                        }
                    }
                } else {
                    // On step 1 nothing has started yet, so the page is left without confirmation;
                    // later steps ask first through the cancel dialog.
                    if (uiStep == 1) {
                        AppLog.debug("FotaScooterPage:doOnDismiss directly mNowStep=" + uiStep);
                        abortFota();
                        return;
                    } else {
                        DialogHelper.showFotaCancelDialog(getActivity(), new DialogHelper.PosNegListener() {
                            @Override
                            public void onNegClicked() {
                                // Do nothing, dismiss the dialog
                                AppLog.debug("FotaScooterPage:onNegClicked- cancel abort");
                            }

                            @Override
                            public void onPosClicked() {
                                abortFota();

                            }
                        });
                    }

                }
            }
        });
        uploadProgressBar = (ProgressBar) rootView.findViewById(R.id.fota_scooter_step3_uploadprogressbar);
        uploadTitleText = (FlatButton) rootView.findViewById(R.id.fota_scooter_page3_txt1);
        uploadPercentText = (FlatButton) rootView.findViewById(R.id.fota_scooter_step3_txt2);
        uploadHintText = (FlatButton) rootView.findViewById(R.id.fota_scooter_page3_txt3);
        releaseNoteWebView = (WebView) rootView.findViewById(R.id.version_web);
        eulaWebView = (ObservableWebView) rootView.findViewById(R.id.eula_web);

        // The update type is only logged here; each handler reads it again from FotaManager when
        // it acts.
        int fotaType = FotaManager.getInstance().getFotaResultType();
        AppLog.warn("[Fota] onCreateView: type is "+fotaType + "(bat=1,pho=2)");

        // The handler survives view recreation because it is created only while null. After
        // `onDestroy` sets it to null, a new view would create a fresh one.
        if (timeoutHandler == null) {
            timeoutHandler = new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    int what = 0;
                    try {
                        what = msg.what;
                        switch (what) {
                            // Watchdog fired: either 60 s without a callback or an immediate
                            // failure during upload. The fail dialog offers retry or cancel.
                            case 4000: {
                                AppLog.debug("[Fota]FotaScooterPage: (TIMEOUT_CHECK):"+msg.what+ ", isOnlyBle="+AppConfig.getInstance().isFeature101Enabled());
                                showFotaErrDialog();
                                break;
                            }

                            case 4001: {
                                gotoStep1();
                                break;
                            }

                            case 4002: {
                                gotoFinishPage();
                                break;
                            }

                            case 4003: {
                                gotoSuccessPage();
                                break;
                            }

                            // Update later: show a hint and go back to the main page
                            case 4004: {
                                try {
                                    if (toast != null) {
                                        toast.cancel();
                                    }
                                    toast = Toast.makeText(host, R.string.toast_message_step_4_press_later_btn, Toast.LENGTH_LONG);
                                    toast.show();
                                } catch (Exception exception) {
                                    AppLog.error("FotaScooterPage:Toast:" + exception + "," + Utils.getStackTrace(exception));
                                }
                                NaviUtils.showMainPage(host);
                                break;
                            }

                            // Sent when the scooter does not support the update command; the wake
                            // lock is released before the fail exit.
                            case 4005: {
                                AppLog.debug("[Fota]FotaScooterPage: (LEAVE_FOTA_PAGE):"+msg.what+ ", isOnlyBle="+AppConfig.getInstance().isFeature101Enabled());
                                releaseWakeLock();
                                stopFota(getActivity());
                                break;
                            }

                            case 4006: {
                                gotoEula();
                                break;
                            }

                            case 4007: {
                                gotoUploading();
                                break;
                            }

                            case 4008: {
                                AppLog.debug("[Fota]FotaScooterPage: (SHOW_FAIL_DIALOG):"+msg.what+ ", isOnlyBle="+AppConfig.getInstance().isFeature101Enabled());
                                showFotaErrDialog();
                                break;
                            }

                            // Delayed bottom check queued after the first EULA page loads; it only
                            // enables accept and never disables it.
                            case 4009: {
                                boolean canGoBottom = eulaWebView.isAtBottom();
                                AppLog.debug("[Fota]FotaScooterPage: (UPDATE_EULA_BTN):"+canGoBottom);
                                if (canGoBottom) {
                                    setNextEnabled(true);
                                }
                                break;
                            }

                            default:
                                break;
                        }
                    } catch (Exception exception) {
                        AppLog.error("FotaScooterPage:handleMessage:"+exception+","+ Utils.getStackTrace(exception));
                    }
                }
            };
        }

        // `eulaOnly` is checked before `fotaSuccess`, so when both are set the EULA screen wins.
        if(eulaOnly){
            timeoutHandler.sendEmptyMessage(4006);
        }else if (fotaSuccess) {
            timeoutHandler.sendEmptyMessage(4003);
        } else {
            timeoutHandler.sendEmptyMessage(4001);
            // Snapshots are taken before registration, so the first change event has a previous
            // value to keep.
            btConnectionState = AppConfig.getInstance().getBtClientConnectionState(1);
            bleConnectionState = AppConfig.getInstance().getBleClientConnectionState();

            AppLog.debug("[Fota] conection bt=" + btConnectionState + ", ble=" + bleConnectionState + ", isRegPrefList=" + prefListenerRegistered);

            // The flag prevents a second registration if the view is created again before the
            // listener is removed.
            if (!prefListenerRegistered) {
                prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
                        onPreferenceChanged(pref, key);
                    }
                };
                AppConfig.getInstance().regPrefListener(prefListener);
                prefListenerRegistered = true;
            }
        }

        return rootView;
    }

    /**
     * Releases everything this page holds: progress dialog, preference listener, wake lock and
     * animation. Only the watchdog message is removed explicitly before the handler reference is
     * dropped, and the phone session is stopped last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("[Fota] FotaScooterPage onDestroy() isAni=" + (progressAnimation == null ? null : progressAnimation.isAnimating()));
        showProgressDialog(false);
        unregisterPrefListener();
        releaseWakeLock();
        if (progressAnimation != null && progressAnimation.isAnimating()) {
            progressAnimation.cancelAnimation();
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(4000);
            timeoutHandler = null;
        }
        ScooterServiceBinder.getInstance().stopPhoneFota();
    }

    public void setEulaOnly(boolean eulaOnly) {
        this.eulaOnly = eulaOnly;
    }

    /**
     * Disabled shows at 0.3 alpha and turns off the pressed-state visuals, so the button looks
     * inactive as well as rejecting clicks.
     */
    private void setNextEnabled(boolean enabled) {
        eulaAcceptButton.setEnabled(enabled);
        eulaAcceptButton.setAlpha(enabled?1.0f:0.3f);
        eulaAcceptButton.setEnablePressState(enabled);
    }

    /**
     * Looks up the default scooter's EULA state on the server. It holds the page through a
     * WeakReference so a slow request does not keep the fragment alive after it is gone.
     */
    private static class EulaStateTask implements Runnable {
        private Handler handler = new Handler(Looper.getMainLooper());
        private WeakReference<FotaScooterPage> activityRef;

        private EulaStateTask(FotaScooterPage act){
            activityRef = new WeakReference<FotaScooterPage>(act);
        }

        /**
         * Posting defers `run` until after the current main-thread work, here after `gotoStep1`
         * has finished setting up its views.
         */
        public void start() {
            this.handler.post(this);
        }

        @Override
        public void run() {
            FotaScooterPage activity = activityRef.get();
            activity.showProgressDialog(true);

            new GetPairingInfoTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), new WebApiTask2.Callback() {
                @Override
                public void onFail(ErrorData error) {
                    AppLog.error("[FotaScooterPage] GetEulaStateTask onFail, error = " + error.getCode());
                    FotaScooterPage activity = activityRef.get();
                    if (activity == null) {
                        return;
                    }
                    activity.eulaStateTask = null;
                    activity.showProgressDialog(false);
                }

                @Override
                public void onSuccess(Object result) {
                    AppLog.debug("[FotaScooterPage] GetEulaStateTask onSuccess");
                    FotaScooterPage activity = activityRef.get();
                    // The page is checked for presence and attachment before its fields and
                    // dialogs are touched, since the response can arrive after the user has left.
                    if (activity == null) {
                        return;
                    }
                    if (!activity.isAdded()) {
                        return;
                    }
                    GetEulaStateOutData data = (GetEulaStateOutData) result;
                    int state = 0;
                    ScooterData scooter = AppConfig.getInstance().getDefScooter();
                    // The dialog is dismissed before the state is decided, so every success path
                    // closes it.
                    activity.showProgressDialog(false);
                    if (scooter != null && scooter.getId() != null) {
                        // The first entry whose Id equals the default scooter's id decides. For
                        // example, with entries {A,0} and {B,1} and default scooter B, the result
                        // is true. No match or no default scooter leaves state 0, which gives
                        // false.
                        for (ScooterEulaStateData d : data.getScooterList()) {
                            if (scooter.getId().equals(d.Id)) {
                                state = d.EulaState;
                                activity.eulaAccepted = (state == 1);
                                return;
                            }
                        }
                    }
                    activity.eulaAccepted = (state == 1);
                }
            }).execute();
        }
    }

    /**
     * Does nothing unless step 1, 2 or 3 is visible. With `stopIso` true it only stops the phone
     * session during upload. With false it runs the full fail exit when the upload layout is
     * visible. This class calls it only with true.
     */
    private void stopFotaFromPreference(boolean stopIso) {
        if (step1Layout.getVisibility() == View.VISIBLE || step2Layout.getVisibility() == View.VISIBLE || step3Layout.getVisibility() == View.VISIBLE) {
            AppLog.debug("[Fota] StopFotaFromPreference() " + updating + "," + step1Layout.getVisibility() + "," + step2Layout.getVisibility() + "," + step3Layout.getVisibility() + "," + stopIso+","+uiStep);

            if (stopIso) {
                if(uiStep==3) {
                    ScooterServiceBinder.getInstance().stopPhoneFota();
                }
            } else {
                if (step3Layout.getVisibility() == View.VISIBLE) {
                    stopFota(getActivity());
                }
            }
        }
    }

    /**
     * Static, so it works without an attached page; it uses the application context from AppConfig
     * and cancels notification id 10, the one `showFotaNotify` posts. Failures are only logged.
     */
    public static void removeFotaNotify(){
        try {
            NotificationManager notifyMgr = (NotificationManager) AppConfig.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notifyMgr.cancel(10);
        } catch (Exception exception) {
            AppLog.error("removeFotaNotify():" + exception + "," + Utils.getStackTrace(exception));
        }
    }

    /**
     * Posts the step-6 description as notification 10, which removeFotaNotify cancels.
     */
    public static void showFotaNotify() {
        try {
            Utils.showNotification(R.string.go_charger_scooter_fota_instruction_step_6_description, 10);
        } catch (Exception exception) {
            AppLog.error("ShowFotaNotify():" + exception + "," + Utils.getStackTrace(exception));
        }
    }
}
