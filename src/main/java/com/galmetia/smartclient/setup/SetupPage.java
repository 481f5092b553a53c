/*
 * Runs the scooter customize screen: scenes of capsule buttons drawn over a ScenePlayer animation,
 * with a TunerManagerLayer below that shows the tuner page for the selected button. onCreateView
 * loads ScooterSettings from the XML kept in AppConfig, finds the buttons, registers the tuner
 * pages and places each button by the scene layout from CustomizeMgr. onResume, or the end of the
 * action bar animation, calls initSettings. initSettings reads settings over BT when the scooter
 * is unlocked and connected, then from the web; the web result is merged, stored and, when
 * connected, pushed back to the scooter while a loading layout hides the tuner. Tuner pages report
 * edits through sendCommand, which applies them, sends them to the scooter and records them in
 * pendingSettings; onPause logs those entries and uploads the settings. The btState bit field is
 * shared by the callbacks and the preference listener and decides whether the active tuner shows
 * its disabled overlay.
 */
package com.galmetia.smartclient.setup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.BleSupportChecker;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.command.SettingSyncCommand;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.control.ImagePlayer;
import com.galmetia.smartclient.control.ProgressDialog;
import com.galmetia.smartclient.control.ViewPagerIndicator;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.scooters.Scooter;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.setup.tuner.AutoResetSignalPage;
import com.galmetia.smartclient.setup.tuner.AutoUnlockByTrunkPage;
import com.galmetia.smartclient.setup.tuner.BreathingLightPage;
import com.galmetia.smartclient.setup.tuner.ChargeTuner;
import com.galmetia.smartclient.setup.tuner.DashboardColorTuner;
import com.galmetia.smartclient.setup.tuner.EnhanceSafetyTuner;
import com.galmetia.smartclient.setup.tuner.HandleLockTuner;
import com.galmetia.smartclient.setup.tuner.LightDelayPage;
import com.galmetia.smartclient.setup.tuner.LightPatternPage;
import com.galmetia.smartclient.setup.tuner.ProximityEnhanceTuner;
import com.galmetia.smartclient.setup.tuner.ProximitySwitchTuner;
import com.galmetia.smartclient.setup.tuner.SafetyTuner;
import com.galmetia.smartclient.setup.tuner.SilentModePage;
import com.galmetia.smartclient.setup.tuner.SilentTuner;
import com.galmetia.smartclient.setup.tuner.SoundPatternPage;
import com.galmetia.smartclient.setup.tuner.TireTuner;
import com.galmetia.smartclient.setup.tuner.TnCurvePage;
import com.galmetia.smartclient.setup.tuner.TunerLowSpeedPage;
import com.galmetia.smartclient.setup.tuner.TunerOverSpeedPage;
import com.galmetia.smartclient.setup.tuner.TunerPage;
import com.galmetia.smartclient.setup.tuner.TunerPowerRegenPage;
import com.galmetia.smartclient.setup.assistlight.AssistLightToastNotifier;
import com.galmetia.smartclient.setup.assistlight.TurnAssistLightPage;
import com.galmetia.smartclient.tips.TipsManager;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.SwipeDetector;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.CustomizeSettingsType;
import com.galmetia.smartclient.task.GetScooterDataTask;
import com.galmetia.smartclient.task.GetScooterTireListTask;
import com.galmetia.smartclient.task.GetSetupItemsTask;
import com.galmetia.smartclient.task.UpdateScooterModelTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.GetScooterTireListOutData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import app.log.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Acting as TunerPageHost lets every tuner page reach mSettings, the image player, the dashboard
 * mask and the scene player, and report changes through sendCommand. Acting as
 * ActionBarAnimationListener lets the page hold back its first settings load while the action bar
 * is still animating.
 */
public class SetupPage extends HostedFragment implements TunerPage.TunerPageHost, ActionBar.ActionBarAnimationListener {
    /**
     * Set when scene 5 starts to the position of the selected button in the current scene, so
     * updateSceneButton can select that same position again after the zoomed view ends. Any scene
     * start other than 5 or 6 resets it.
     */
    private int zoomInButtonIndex = -1; // -1 when no button is zoomed in
    /**
     * Network and BT callbacks post their view changes through this handler, so visibility
     * updates, dialogs and the button sequence run on the main thread whatever thread the callback
     * came in on.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One sequencer is reused for every scene; it holds the page only through a weak reference, so
     * a step still queued on the handler does not keep the page alive.
     */
    private ButtonSequencer buttonSequencer = new ButtonSequencer(SetupPage.this);
    TunerManagerLayer tunerLayer;
    RelativeLayout loadingLayout;
    private ImagePlayer imagePlayer;
    private ProgressDialog progressDialog;
    /**
     * Keyed by button view id, holding the last pending value sent for that item. put overwrites,
     * so only the newest value per id is kept. saveInternetSettings turns each entry into a
     * tracking event; the map is cleared only in onCreateView.
     */
    private SparseIntArray pendingSettings = new SparseIntArray();
    /**
     * The single settings model: tuner pages read it through getVehicleSettings, the BT and web
     * results are merged into it, and it is written as XML to AppConfig and as XML and JSON to the
     * server.
     */
    private ScooterSettings mSettings;

    private Scooter scooter;
    /**
     * All four callbacks are created again in onCreateView. They are static classes that reach the
     * page through a weak reference, so a task that ends after the page is gone returns without
     * touching it.
     */
    private LightPatternCallback lightCallback;
    private SoundPatternCallback soundCallback;
    private InternetSettingCallback settingsCallback;
    private BtSettingCallback btSettingCallback;
    /**
     * Maps a scene id, as given by ScenePlayer.sceneAt, to that scene's buttons in layout order.
     * It stays null when buildSceneButtons finds no scene layout.
     */
    private SparseArray<CapsuleButton[]> sceneButtons;

    private ViewPagerIndicator sceneIndicator;
    private CapsuleButton dashboardColorButton;
    private CapsuleButton soundPatternButton;
    private CapsuleButton safetyAlertButton;
    private CapsuleButton autoOffSignalButton;
    private CapsuleButton autoLockButton;
    private CapsuleButton lightDelayButton;
    private CapsuleButton frontTpmsButton;
    private CapsuleButton rearTpmsButton;
    private CapsuleButton lightPatternButton;
    private CapsuleButton assistLightButton;
    private CapsuleButton powerRegenButton;
    private CapsuleButton overSpeedButton;
    private CapsuleButton lowSpeedButton;
    private CapsuleButton breathingLightButton;
    private CapsuleButton proximityButton;
    private CapsuleButton autoUnlockTrunkButton;
    private CapsuleButton tireSizeButton;
    private CapsuleButton tnCurveButton;
    private CapsuleButton silentModeButton;//TIME BASE

    /**
     * The button whose tuner is active. buttonListener sets it and hideAllSceneButtons clears it,
     * so after a scene change no button is selected until requestSelect picks one.
     */
    private CapsuleButton activeButton;
    /**
     * BtSettingCallback assigns 2 outright, which drops the internet bit; InternetSettingCallback
     * ORs in 1; the preference listener sets or clears 2 alone. tunerLayer.canActivate reads the
     * combined value.
     */
    private int btState; // bit 1 = internet settings loaded, bit 2 = BT connected
    private SwipeDetector touchDetector;
    /**
     * A one-shot focus target: getDefaultFocusIndex reads it once and clears it, so it only
     * affects the first focus choice after onCreateView.
     */
    private CapsuleButton defaultFocusButton = null;
    /**
     * Read only in onCreateView, so it must be set through setDefaultFocusId before the view is
     * created to have any effect.
     */
    private int defaultFocusId = 0;
    private ScenePlayer customizeLayout;
    private DashboardMask dashboardMask;
    /**
     * Given the old and the new selection on every button change, so it can decide whether a toast
     * is needed when the selection moves between items.
     */
    private AssistLightToastNotifier sceneSelector;
    /**
     * Kept as fields because callbacks need them later: the light pattern result refreshes
     * dashboardTuner when it is the active page, and a failed curve upload calls restorePrevious
     * on sceneTuner.
     */
    private LightPatternPage dashboardTuner;
    private TnCurvePage sceneTuner;
    private TunerPowerRegenPage colorTuner;
    private SoundPatternPage powerTuner;
    /**
     * Filled in by onCreateView after the tire list request has already started; TireListCallback
     * checks it on the main thread before handing over the list.
     */
    private TireTuner tireTuner;
    /**
     * Records that initSettings has run for this view, so onAnimationFinished does not load the
     * settings a second time after onResume already did.
     */
    private boolean initialized;

    public static SetupPage newInstance() {
        return new SetupPage();
    }

    /**
     * Returns where activeButton sits in the scene's array, or the default focus index when it is
     * not in that scene. The default is worked out first in every case, so the one-shot
     * defaultFocusButton is used up even when activeButton is found. It expects sceneButtons to
     * hold an array for the scene.
     */
    private int findSelectedIndex(int currentScene) {
        int index = getDefaultFocusIndex(currentScene);

        CapsuleButton[] buttons = sceneButtons.get(currentScene);
        for (int i = 0; i < buttons.length; ++i) {
            if (buttons[i] == activeButton) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Shared by every scene button. A selection brings back the previous button, lets the toast
     * notifier compare old and new, makes the new button active and opens its tuner by view id. It
     * then picks the overlay: items blocked for BLE get the disabled overlay and a toast, others
     * are enabled only when canActivate accepts btState. Any exception is logged and swallowed, so
     * a bad selection leaves the previous state partly updated and does not crash.
     */
    private CapsuleButton.ItemSelectedListener buttonListener = new CapsuleButton.ItemSelectedListener() {

        // Created on the first blocked tap and kept for the life of the listener.
        private Toast toast;

        @Override
        public void onItemSelected(CapsuleButton button) {
            try {
                // The previous selection gets show() before the new button plays its appear
                // animation, so two buttons are not left in the selected look.
                if (activeButton != null) {
                    activeButton.show();
                }

                // This must run before activeButton is replaced, because the notifier needs the
                // old selection as well as the new one.
                if (null != sceneSelector) {
                    sceneSelector.showToastIfNeeded(activeButton, button);
                }

                activeButton = button;
                button.playAppearAnimation();

                // The tuner is chosen by the button's view id, the same id sendCommand switches on
                // when that tuner reports a change.
                tunerLayer.activateTuner(button.getId());
                if (BleSupportChecker.isPatternItemBlocked(button.getId())) {
                    // One toast is reused and shown only when it is not known to be on screen, so
                    // repeated taps on a blocked item do not queue toasts.
                    if (null == toast) {
                        toast = Toast.makeText(AppConfig.getInstance().getContext(), R.string.setup_btle_not_supported, Toast.LENGTH_LONG);
                    }
                    if (null == toast.getView() || !toast.getView().isShown()) {
                        toast.show();
                    }
                    tunerLayer.showActiveDisable();
                } else if (tunerLayer.canActivate(btState)) {
                    tunerLayer.hideActiveDisable();
                } else {
                    tunerLayer.showActiveDisable();
                }
            } catch (Exception e) {
                AppLog.debug("[SetupPage][onItemSelected]" + e + "," + Utils.getStackTrace(e));
            }
        }

        @Override
        public void onItemTouch(View v, MotionEvent event) {
            // Touches on a button go to the same swipe detector as the background, so a swipe that
            // begins on a button still changes the scene.
            touchDetector.onTouch(event);
        }
    };

    /**
     * Keeps registration with AppConfig paired across onResume and onPause, so the listener is
     * never added twice or removed when it was never added.
     */
    private boolean prefsRegistered = false;

    /**
     * Reacts only to the BT connection state key. It sets or clears bit 2 of btState from the live
     * connection and refreshes the active tuner's overlay at once. For example, with the web
     * settings loaded (btState 1), a connect gives 3 and a later disconnect gives 1 again.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if ("AppSettings_BTClientConnectionState".equals(key)) {
                if (ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
                    btState |= 2;//2=BT
                } else {
                    // Clearing with the inverted mask keeps bit 1, so losing BT does not forget
                    // that the web settings were loaded.
                    btState &= ~2;
                }
                if (tunerLayer.canActivate(btState)) {
                    tunerLayer.hideActiveDisable();
                } else {
                    tunerLayer.showActiveDisable();
                }
            }
        }
    };

    /**
     * Receives the sound pattern themes from GetSetupItemsTask. The themes go to
     * SoundPatternManager, and the download is treated as finished only when the array is
     * non-empty and every theme reports allItemsReady. Otherwise refreshRunnable is queued again
     * in ten seconds, so the page keeps polling while downloads are still in progress.
     */
    private static class SoundPatternCallback implements WebApiTask2.Callback {
        private WeakReference<SetupPage> pageRef;

        public SoundPatternCallback(SetupPage mPage) {
            this.pageRef = new WeakReference<>(mPage);
        }

        @Override
        public void onSuccess(Object data) {
            SetupPage mPage = pageRef.get();
            if (mPage == null) {
                return;
            }
            // Starts false and becomes true only for a non-empty array, so an empty result counts
            // as unfinished and triggers another refresh. For example, 3 themes with one not ready
            // leaves it false.
            boolean isAllFinished = false;
            PatternsManager.Theme[] themes = (PatternsManager.Theme[]) data;
            if (themes == null) {
                AppLog.error("[SetupPage]GetSoundPatternTaskCallback datas is null");
                return;
            }

            AppLog.debug("[SetupPage]GetSoundPatternTaskCallback datas " + themes.length);
            SoundPatternManager.getInstance().loadThemes(themes);
            if (themes.length != 0) {
                isAllFinished = true;
            }
            for (PatternsManager.Theme theme : themes) {
                if (!theme.allItemsReady()) {
                    isAllFinished = false;
                    break;
                }
            }
            AppLog.debug("[SetupPage]GetSoundPatternTaskCallback datas " + themes.length + "," + isAllFinished + ", tid=" + Thread.currentThread());
            if (!isAllFinished) {
                // Resend to refresh download state
                mPage.mainHandler.removeCallbacks(mPage.refreshRunnable);
                mPage.mainHandler.postDelayed(mPage.refreshRunnable, 10 * 1000);
            }
        }

        /**
         * A failure schedules no retry, so polling only goes on if the light callback or another
         * initSettings queues refreshRunnable again.
         */
        @Override
        public void onFail(ErrorData error) {
        }
    }


    /**
     * First step of the load chain started by initSettings when the scooter is unlocked and
     * connected. Success merges the BT settings into mSettings; both success and failure then call
     * loadInternetSettings, so the web settings are always requested next and are merged on top of
     * the BT values.
     */
    private static class BtSettingCallback implements WebApiTask2.Callback {
        private WeakReference<SetupPage> pageRef;

        public BtSettingCallback(SetupPage mPage) {
            this.pageRef = new WeakReference<>(mPage);
        }

        @Override
        public void onSuccess(Object data) {
            SetupPage mPage = pageRef.get();
            if (mPage == null) {
                return;
            }
            ScooterSettings setting = (ScooterSettings) data;
            // Plain assignment rather than OR: a new BT read resets the internet bit until the web
            // result that follows sets it again.
            mPage.btState = 2;
            mPage.mSettings.mergeFrom(setting);
            mPage.loadInternetSettings();//continue -> get Internet setting
            AppLog.warn("[SetupPage] get BT setting done. " + mPage.btState);
        }

        @Override
        public void onFail(ErrorData error) {
            SetupPage mPage = pageRef.get();
            if (mPage == null) {
                return;
            }
            AppLog.warn("[SetupPage] get BT setting fail." + mPage.btState);
            mPage.loadInternetSettings();//continue -> get Internet setting
        }
    }

    /**
     * Handles the web settings, the last step of the load chain. It parses the scooter's settings
     * JSON, merges it into mSettings, sets bit 1 of btState, picks the overlay, pauses the active
     * tuner and stores the merged XML in AppConfig. When the scooter is unlocked and connected, it
     * hides the tuner behind the loading layout and pushes the merged settings over BT, bringing
     * the tuner back when the push succeeds or fails. Otherwise the finally block brings it back.
     */
    static class InternetSettingCallback implements WebApiTask2.Callback {
        private WeakReference<SetupPage> pageRef;
        public InternetSettingCallback(SetupPage mPage) {
            this.pageRef = new WeakReference<>(mPage);
        }
        @Override
        public void onSuccess(Object data) {
            // Starts true so that the finally block shows the tuner and hides the loading layout
            // when the scooter is not connected or when something throws before the BT push is set
            // up.
            boolean showUi = true;
            AppLog.warn("[SetupPage] get internet setting ok");
            final SetupPage mPage = pageRef.get();
            try{
                // With the page gone the method returns at once; the finally block then sees a
                // null page and posts nothing.
                if (mPage == null) {
                    showUi = true;
                    AppLog.warn("[SetupPage] null page.");
                    return;
                }
                ScooterData scooter = (ScooterData) data;
                String json = scooter.getSettings();
                ScooterSettings settings = ScooterSettings.fromJson(json);
                mPage.mSettings.mergeFrom(settings);
                mPage.btState |= 1;

                AppLog.warn("[SetupPage] get Internet setting done."+mPage.btState+","+mPage.activeButton+", scid="+scooter.getId());

                // This overlay rule looks only at BLE blocking, not at canActivate, so after the
                // web result the active tuner is enabled unless its item is blocked.
                if (mPage.activeButton != null) {
                    if (BleSupportChecker.isPatternItemBlocked(mPage.activeButton.getId())) {
                        mPage.tunerLayer.showActiveDisable();
                    }else{
                        mPage.tunerLayer.hideActiveDisable();
                    }
                }else{
                    mPage.tunerLayer.hideActiveDisable();
                }

                mPage.tunerLayer.pauseActiveTuner();
                // Storing the merged XML before the push means the next onCreateView starts from
                // these merged values even if the BT upload fails.
                AppConfig.getInstance().setScooterSettings(mPage.mSettings.toXml());

                // Setting showUi to false hands the job of showing the tuner again to the BT
                // callbacks below, so the finally block does not show it before the upload ends.
                if ((ScooterServiceBinder.getInstance().isScooterUnlockedConnect())) {
                    showUi = false;
                    AppLog.debug("SetupPage[BTCmdSet]setScooterSettings. check tuner inVisible, tid=" + Thread.currentThread().getId() + ", tuner_visibility=" + mPage.tunerLayer.getVisibility() + ", loading_visibility=" + mPage.loadingLayout.getVisibility());
                    // The tuner is hidden only when it is currently shown; the change is posted so
                    // it runs on the main thread.
                    if ((mPage.tunerLayer.getVisibility() != View.INVISIBLE && mPage.tunerLayer.getVisibility() != View.GONE)) {
                        mPage.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppLog.debug("SetupPage[BTCmdSet]setScooterSettings set tuner inVisible: tid=" + Thread.currentThread().getId() + "," + mPage.tunerLayer.getVisibility() + "," + mPage.loadingLayout.getVisibility());
                                mPage.tunerLayer.setVisibility(View.INVISIBLE);
                                mPage.loadingLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    // Sends the whole merged model, with no id list and a timeout argument of
                    // 3000. Success and failure both post the same restore, and progress is only
                    // logged, so the loading layout stays up for the length of the upload.
                    ScooterServiceBinder.getInstance().setScooterSettingsWithTimeout(
                                            true, null, mPage.mSettings,
                                            new ScooterServiceBinder.SettingsCallback() {
                                                @Override
                                                public void onSuccess(int total, SettingSyncCommand failReason) {
                                                    AppLog.debug("SetupPage[BTCmdSet]setScooterSettings.onSuccess:" + total + ", tid=" + Thread.currentThread().getId());
                                                    mPage.mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            AppLog.debug("SetupPage[BTCmdSet]setScooterSettings.onSuccess:Runnable(), tid=" + Thread.currentThread().getId());
                                                            mPage.tunerLayer.setVisibility(View.VISIBLE);
                                                            mPage.loadingLayout.setVisibility(View.GONE);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onProgress(int current, int total) {
                                                    AppLog.debug("SetupPage[BTCmdSet]setScooterSettings.onProgress:" + current + "," + total + "," + mPage.tunerLayer.getVisibility() + "," + mPage.loadingLayout.getVisibility() + ", tid=" + Thread.currentThread().getId());
                                                }

                                                @Override
                                                public void onFail() {
                                                    AppLog.debug("SetupPage[BTCmdSet]setScooterSettings.onFail:" + ", tid=" + Thread.currentThread().getId());
                                                    mPage.mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            AppLog.debug("SetupPage[BTCmdSet]setScooterSettings.onFail:Runnable(), tid=" + Thread.currentThread().getId());
                                                            mPage.tunerLayer.setVisibility(View.VISIBLE);
                                                            mPage.loadingLayout.setVisibility(View.GONE);
                                                        }
                                                    });
                                                }
                                            },
                                            3000);
                }else {
                    showUi = true;
                }
            }catch (Exception e){
                AppLog.error("GetScooterListTaskCallback:onSuccess:" + e +","+ Utils.getStackTrace(e));
            }finally {
                AppLog.debug("[SetupPage] get internet setting ok- GetScooterListTaskCallback:onSuccess:final:" + showUi+","+mPage);
                if (showUi && mPage != null) {
                    mPage.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPage.tunerLayer.setVisibility(View.VISIBLE);
                            mPage.loadingLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }

        /**
         * Clears the overlay only when bit 2 shows a BT connection, pauses the active tuner and
         * posts the step that shows the tuner again. showUi stays false on the normal path so the
         * finally block does not post the restore twice; an exception sets it to true so the
         * restore still happens.
         */
        @Override
        public void onFail(ErrorData error) {
            AppLog.warn("[SetupPage] get internet setting fail");
            boolean showUi = false;
            SetupPage mPage = pageRef.get();
            try {
                // A collected page cannot be updated, so returning here leaves the finally block
                // nothing to do, because the page is null.
                if (mPage == null) {
                    showUi = true;
                    return;
                }
                AppLog.warn("[SetupPage] get Internet setting fail."+mPage.btState);

                if ((mPage.btState & 2) != 0) {
                    mPage.tunerLayer.hideActiveDisable();
                }
                mPage.tunerLayer.pauseActiveTuner();

                showUi = false;
                mPage.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPage.tunerLayer.setVisibility(View.VISIBLE);
                        mPage.loadingLayout.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                AppLog.error("GetScooterListTaskCallback:onFail:" + e +","+ Utils.getStackTrace(e));
                showUi = true;
            }finally {
                AppLog.debug("GetScooterListTaskCallback:onFail:final:" + showUi+","+mPage);
                if (showUi && mPage != null) {
                    mPage.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPage.tunerLayer.setVisibility(View.VISIBLE);
                            mPage.loadingLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Receives the light pattern themes. It loads them into ChargerRegistry, refreshes
     * dashboardTuner when that page is the active tuner, and queues refreshRunnable again in ten
     * seconds while any theme is not ready. Unlike the sound callback, an empty array counts as
     * finished here, and no earlier queued run is removed before posting.
     */
    private static class LightPatternCallback implements WebApiTask2.Callback {
        private WeakReference<SetupPage> pageRef;

        public LightPatternCallback(SetupPage mPage) {
            this.pageRef = new WeakReference<>(mPage);
        }

        @Override
        public void onSuccess(Object data) {
            SetupPage mPage = pageRef.get();
            if (mPage == null) {
                return;
            }
            PatternsManager.Theme[] themes = (PatternsManager.Theme[]) data;
            if (themes == null) {
                AppLog.error("GetLightPatternTaskCallback data is null");
                return;
            }
            ChargerRegistry.getInstance().load(themes);
            // Only the page on screen is refreshed; other tuner pages read the new themes when
            // they are next shown.
            TunerManagerLayer.TunerEntry entry = mPage.tunerLayer.getActivateTuner();
            if (entry != null && mPage.dashboardTuner == entry.page) {
                mPage.dashboardTuner.refresh();
            }

            boolean isAllFinished = true;
            if (themes != null) {
                for (PatternsManager.Theme theme : themes) {
                    if (!theme.allItemsReady()) {
                        isAllFinished = false;
                        break;
                    }
                }
            }
            if (!isAllFinished) {
                mPage.mainHandler.postDelayed(mPage.refreshRunnable, 10 * 1000);
            }
        }

        @Override
        public void onFail(ErrorData error) {
        }
    }

    /**
     * Delivers the scooter's tire list to tireTuner. The list is posted to the main thread, and
     * the page is looked up again there, because by then the page may be gone or tireTuner not yet
     * set.
     */
    private static class TireListCallback implements WebApiTask2.Callback {
        private WeakReference<SetupPage> pageRef;

        public TireListCallback(SetupPage mPage) {
            this.pageRef = new WeakReference<>(mPage);
        }

        @Override
        public void onSuccess(Object data) {
            if (data == null || pageRef == null) {
                AppLog.error("GetTireListTaskCallback null check object=" + data + ", mPage=" + pageRef);
                return;
            }
            SetupPage mPage = pageRef.get();
            if (mPage == null) {
                AppLog.warn("GetTireListTaskCallback page is null");
                return;
            }
            final GetScooterTireListOutData tireList = (GetScooterTireListOutData) data;
            // The post also defers delivery until the current main-thread work has finished.
            // onCreateView starts this task before it creates tireTuner, so the handoff runs after
            // that assignment.
            mPage.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SetupPage mPage = pageRef.get();
                    if (mPage == null || mPage.tireTuner == null) {
                        AppLog.warn("GetTireListTaskCallback page is null at mHandler " + mPage);
                        return;
                    }
                    mPage.tireTuner.onDataChanged(tireList);
                }
            });
        }

        @Override
        public void onFail(ErrorData error) {
            // A failure is only logged; tireTuner keeps whatever list it had.
            if (error == null) {
                AppLog.error("GetTireListTaskCallback onFail error is null");
            } else {
                AppLog.error("GetTireListTaskCallback` onFail error" + error.getCode());
            }
        }
    }

    /**
     * Chooses which button a scene selects first. A missing or empty scene gives 0. Next, the
     * one-shot defaultFocusButton wins if it belongs to this scene; it is cleared whether or not
     * it matched. Otherwise each scene has a fixed priority list, and the first enabled button on
     * it is looked up in the array. For example, in scene 2 with the auto lock button disabled and
     * the light delay button enabled, the result is the light delay button's position in the
     * layout, such as 1 when it is second.
     */
    private int getDefaultFocusIndex(int currentScene) {
        int defaultIndex = 0;
        CapsuleButton[] buttons = sceneButtons.get(currentScene);
        if (buttons == null || buttons.length <= 0) {
            return defaultIndex;
        }

        // The field is cleared before the scan, so a focus target from another scene is dropped
        // rather than kept for later.
        CapsuleButton focusButton = defaultFocusButton;
        if (focusButton != null) {
            defaultFocusButton = null;
            defaultFocusButton = null;
            for (int i = 0; i < buttons.length; ++i) {
                if (buttons[i] == focusButton) {
                    AppLog.debug("SetupPagegetDefaultFocusButton:set by defaultFocusButton" + focusButton);
                    return i;
                }
            }
        }

        CapsuleButton firstEnableButton = null;
        // The cases are the scene ids used as keys of sceneButtons; any other id falls through to
        // index 0.
        switch (currentScene) {
            case 1: {
                if (safetyAlertButton.isButtonEnabled()) {
                    firstEnableButton = safetyAlertButton;
                } else if (dashboardColorButton.isButtonEnabled()) {
                    firstEnableButton = dashboardColorButton;
                } else if (soundPatternButton.isButtonEnabled()) {
                    firstEnableButton = soundPatternButton;
                } else if (autoOffSignalButton.isButtonEnabled()) {
                    firstEnableButton = autoOffSignalButton;
                }
                break;
            }
            case 2: {
                if (autoLockButton.isButtonEnabled()) {
                    firstEnableButton = autoLockButton;
                } else if (lightDelayButton.isButtonEnabled()) {
                    firstEnableButton = lightDelayButton;
                } else if (rearTpmsButton.isButtonEnabled()) {
                    firstEnableButton = rearTpmsButton;
                } else if (frontTpmsButton.isButtonEnabled()) {
                    firstEnableButton = frontTpmsButton;
                }
                break;
            }
            case 3: {
                if (silentModeButton.isButtonEnabled()) {
                    firstEnableButton = silentModeButton;
                } else if (autoUnlockTrunkButton.isButtonEnabled()) {
                    firstEnableButton = autoUnlockTrunkButton;
                } else if (lightPatternButton.isButtonEnabled()) {
                    firstEnableButton = lightPatternButton;
                } else if (assistLightButton.isButtonEnabled()) {
                    firstEnableButton = assistLightButton;
                } else if (tireSizeButton.isButtonEnabled()) {
                    firstEnableButton = tireSizeButton;
                } else if (powerRegenButton.isButtonEnabled()) {
                    firstEnableButton = powerRegenButton;
                }
                break;
            }
            case 4: {
                if (overSpeedButton.isButtonEnabled()) {
                    firstEnableButton = overSpeedButton;
                } else if (proximityButton != null && proximityButton.isButtonEnabled()) {
                    firstEnableButton = proximityButton;
                } else if (lowSpeedButton.isButtonEnabled()) {
                    firstEnableButton = lowSpeedButton;
                } else if (breathingLightButton.isButtonEnabled()) {
                    firstEnableButton = breathingLightButton;
                }
                break;
            }
            default:
                break;
        }

        // When no listed button is enabled, or the chosen one is not in this scene's layout, the
        // first position is used even if that button is disabled.
        if (firstEnableButton == null) {
            return defaultIndex;
        }
        for (int i = 0; i < buttons.length; ++i) {
            if (buttons[i] == firstEnableButton) {
                return i;
            }
        }

        return defaultIndex;
    }

    /**
     * Requests the default scooter's data by plate and id, with settingsCallback as the receiver.
     * With no default scooter nothing is requested, so neither InternetSettingCallback method runs
     * for this load.
     */
    private void loadInternetSettings() {
        ScooterData  scooter = AppConfig.getInstance().getDefScooter();
        if (scooter == null) {
            AppLog.error(" getInternetSettings:skip (sd is null)");
            return;
        }
        AppLog.debug("[SetupPag] getInternetSettings.setScooterSettings");
        GetScooterDataTask task = new GetScooterDataTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), scooter.getPlate(), scooter.getId(), settingsCallback);
        task.execute();
    }

    /**
     * Looks up a dialog already attached under its class name tag, so show and dismiss act on the
     * same instance across calls; otherwise it builds a new one that targets this page. The dialog
     * returned here is not shown.
     */
    private SetupSilentModeDialog getBtWaitDialog() {
        SetupSilentModeDialog dialog = null;

        if (null != getFragmentManager()) {
            dialog = (SetupSilentModeDialog) getFragmentManager().findFragmentByTag(SetupSilentModeDialog.class.getSimpleName());
        }
        if (null == dialog) {
            dialog = new SetupSilentModeDialog(SetupPage.this);
            dialog.setTargetFragment(SetupPage.this, 0);
        }

        return dialog;
    }

    /**
     * Maps a proximity action to setting items: 0 sends setting 25, 1 sends setting 26 and 2 sends
     * both. The id list and the setting list are built in step so that position n in one matches
     * position n in the other. Any other action is logged and nothing is sent.
     */
    private void handleProximity(int action, Object data) {
        ArrayList<ScooterSettings.Setting> settings = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        switch (action) {
            case 0: {
                ids.add(25);
                settings.add(mSettings.getSetting25());
                break;
            }
            case 1: {
                ids.add(26);
                settings.add(mSettings.getSetting26());
                break;
            }
            case 2: {
                ids.add(25);
                settings.add(mSettings.getSetting25());

                ids.add(26);
                settings.add(mSettings.getSetting26());

                break;
            }
            default:
                AppLog.debugTagged("SetupPage", "not proximity handling type");
                return;
        }

        // A single id goes out as a typed send; the two-item case goes out as one batched upload.
        sendSettingItems(SettingSyncCommand.toIntArray(ids), settings);
    }

    /**
     * Action 0 sends the silent mode setting at once. Action 1 only shows the BT wait dialog.
     * Actions 2 and 3 pause the active tuner and send; 2 also closes the wait dialog. Any other
     * action sends nothing.
     */
    private void handleSilentMode(int button, int action, Object data) {
        AppLog.debug("[SetupPage] handleTunerSilentMode <" + button + ", " + action + ", " + data + ">");
        boolean send = true;
        switch (action) {
            case 0: {
                break;
            }
            case 1: {
                showBtWaitDialog();
                send = false;
                break;
            }
            case 2:
            case 3: {
                tunerLayer.pauseActiveTuner();

                if (action == 2) {
                    dismissBtWaitDialog();
                }
                break;
            }
            default:
                send = false;
                break;
        }

        if (send) {
            sendSilentModeSetting();
        }
    }

    /**
     * The sequencer is cancelled first so that a step still queued cannot show a button again
     * after it has been hidden. Every button in every scene is then hidden. activeButton is
     * cleared inside the loop, so it stays as it was when sceneButtons is empty.
     */
    private void hideAllSceneButtons() {
        buttonSequencer.cancel();

        for (int i = 0; i < sceneButtons.size(); ++i) {
            activeButton = null;
            CapsuleButton[] buttons = sceneButtons.valueAt(i);
            for (CapsuleButton button : buttons) {
                if (button != null) {
                    button.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Picks the start of the load chain: a BT read, which then goes on to the web, when the
     * scooter is unlocked and connected, and otherwise the web read alone. Pattern polling is
     * restarted right away, and the removal first drops any ten-second retry still queued.
     */
    private void initSettings() {
        AppLog.debugTagged("SetupPage", "init");
        if (ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
            ScooterServiceBinder.getInstance().getScooterSettings(btSettingCallback, null);
        } else {
            loadInternetSettings();
        }
        mainHandler.removeCallbacks(refreshRunnable);
        mainHandler.post(refreshRunnable);
    }

    /**
     * Scene starts go to onCustomizeStateChange. Scene ends go to onPlayEnd, and for scenes 1 to 4
     * a landing is also recorded, both as a tracking URL and as an analytics event.
     */
    private void setupCustomizeCallbacks() {
        customizeLayout.load(new ScenePlayer.SceneListener() {

            @Override
            public void onSceneStart(int scene) {
                SetupPage.this.onCustomizeStateChange(scene);
            }

            @Override
            public void onSceneEnd(int scene) {
                SetupPage.this.onPlayEnd(scene);

                if (scene == 1) {
                    TrackHelper.openTrackUrl(getActivity(), "CUSTOMIZE_P1");
                    AnalyticsLogger.logPageLanding(AnalyticsEvent.CUSTOMIZE_P1);
                } else if (scene == 2) {
                    TrackHelper.openTrackUrl(getActivity(), "CUSTOMIZE_P2");
                    AnalyticsLogger.logPageLanding(AnalyticsEvent.CUSTOMIZE_P2);
                } else if (scene == 3) {
                    TrackHelper.openTrackUrl(getActivity(), "CUSTOMIZE_P3");
                    AnalyticsLogger.logPageLanding(AnalyticsEvent.CUSTOMIZE_P3);
                } else if (scene == 4) {
                    TrackHelper.openTrackUrl(getActivity(), "CUSTOMIZE_P4");
                    AnalyticsLogger.logPageLanding(AnalyticsEvent.CUSTOMIZE_P4);
                }
            }
        });
    }

    /**
     * Builds one button array per group in CustomizeMgr's scene layout, in the group's item order.
     * Each item id from 1 to 19 selects one of the button fields; an unknown id, or a field that
     * findViewById left null, leaves a null slot that later loops skip. Each placed button gets
     * its translation from the item scaled to the w by h area. Returns null when there is no
     * layout.
     */
    private CapsuleButton[][] buildSceneButtons(int w, int h) {
        CustomizeMgr.SceneLayout customizableScenes = CustomizeMgr.getInstance().getSceneLayout();
        if (customizableScenes == null) {
            AppLog.error("initScooterCustomizable: skp (customizableScenes is null)");
            return null;
        }
        int sceneSize = customizableScenes.getGroupCount(); // scene size
        CapsuleButton[][] scenes = new CapsuleButton[sceneSize][];
        for (int sceneIndex = 0; sceneSize > sceneIndex; ++sceneIndex) {
            CustomizeMgr.SceneGroup group = customizableScenes.getGroup(sceneIndex);
            int buttonCount = group.getItemCount();
            CapsuleButton[] buttons = new CapsuleButton[buttonCount];
            for (int buttonIndex = 0; buttonCount > buttonIndex; ++buttonIndex) {
                CustomizeMgr.SceneItem item = group.getItem(buttonIndex);
                int id = item.getId();
                switch (id) {
                    case 1:
                        buttons[buttonIndex] = dashboardColorButton;
                        break;
                    case 2:
                        buttons[buttonIndex] = soundPatternButton;
                        break;
                    case 3:
                        buttons[buttonIndex] = lightDelayButton;
                        break;
                    case 4:
                        buttons[buttonIndex] = lightPatternButton;
                        break;
                    case 5:
                        buttons[buttonIndex] = breathingLightButton;
                        break;
                    case 6:
                        buttons[buttonIndex] = assistLightButton;
                        break;
                    case 7:
                        buttons[buttonIndex] = powerRegenButton;
                        break;
                    case 8:
                        buttons[buttonIndex] = overSpeedButton;
                        break;
                    case 9:
                        buttons[buttonIndex] = lowSpeedButton;
                        break;
                    case 10:
                        buttons[buttonIndex] = frontTpmsButton;
                        break;
                    case 11:
                        buttons[buttonIndex] = rearTpmsButton;
                        break;
                    case 12:
                        buttons[buttonIndex] = autoLockButton;
                        break;
                    case 13:
                        buttons[buttonIndex] = autoUnlockTrunkButton;
                        break;
                    case 14:
                        buttons[buttonIndex] = tireSizeButton;
                        break;
                    case 15:
                        buttons[buttonIndex] = tnCurveButton;
                        break;
                    case 16:
                        buttons[buttonIndex] = proximityButton;
                        break;
                    case 17:
                        buttons[buttonIndex] = silentModeButton;
                        break;
                    case 18:
                        buttons[buttonIndex] = safetyAlertButton;
                        break;
                    case 19:
                        buttons[buttonIndex] = autoOffSignalButton;
                        break;
                    default:
                        break;
                }
                // These translations are only the starting positions: the layout listener later
                // adds the vertical margin to each one.
                if (buttons[buttonIndex] != null) {
                    float x = item.scaleX(w);
                    float y = item.scaleY(h);
                    buttons[buttonIndex].setTranslationX(x);
                    buttons[buttonIndex].setTranslationY(y);
                }
            }
            scenes[sceneIndex] = buttons;
        }
        return scenes;
    }

    /**
     * Runs when a scene animation ends. Scenes 1 to 4 show tip 4, log the tracking action for
     * index minus 1 and move the indicator to that scene. Scene 5 shows tip 6 only when the
     * pending dashboard mode is a special mode. Scene 6 shows the indicator again and swaps index
     * for the scene under the indicator, so the buttons of a real scene come back.
     * updateSceneButton does nothing for an id with no buttons.
     */
    private void onPlayEnd(int index) {
        AppLog.debugTagged("SetupPage", "onPlayEndUpdate : " + index + ", mActivateButton : " + activeButton + ", zoomInButtonIndexInScene : " + zoomInButtonIndex);
        switch (index) {
            case 1:
            case 2:
            case 3:
            case 4: {
                TipsManager.getInstance().showTipWithImage(host, 4, null);

                String leaveAction = TrackHelper.getSetupPageAction(index - 1);
                if (null != leaveAction) {
                    TrackHelper.logTrackScreen("customize_page", leaveAction);
                }

                sceneIndicator.setCurrentPage(ScenePlayer.indexOfScene(index), true);
                break;
            }
            case 5: {
                if (DashboardColorTuner.isSpecialMode(mSettings.getSetting7().getPendingValue())) {
                    TipsManager.getInstance().showTip(host, 6);
                }
                break;
            }
            case 6: {
                sceneIndicator.setVisibility(View.VISIBLE);
                index = ScenePlayer.sceneAt(sceneIndicator.getCurrentItem());
                break;
            }
            default:
                break;
        }
        updateSceneButton(index);
    }

    /**
     * Replaces the visible buttons with those of one scene. The focus index is the saved
     * zoomInButtonIndex when one was recorded, and otherwise the default. The index is used
     * directly, so it must fit this scene's array: the saved value comes from the scene that was
     * current when scene 5 started, and scene 6 goes back to that same scene through the
     * indicator. The sequencer then shows the buttons one by one.
     */
    private void updateSceneButton(int index) {
        AppLog.debugTagged("SetupPage", "updateSceneButton sceneType : " + index + ", mActivateButton : " + activeButton + ", zoomInButtonIndexInScene : " + zoomInButtonIndex);
        CapsuleButton[] buttons = sceneButtons.get(index);
        if (buttons != null) {
            hideAllSceneButtons();
            int defaultFocusIndex;
            if (-1 == zoomInButtonIndex) {
                defaultFocusIndex = getDefaultFocusIndex(index);
            } else {
                defaultFocusIndex = zoomInButtonIndex;
            }
            if (buttons[defaultFocusIndex] != null) {
                // requestSelect is called before the buttons are shown again, so the chosen tuner
                // can open while the reveal is still running.
                buttons[defaultFocusIndex].requestSelect();
            }
            buttonSequencer.start(buttons);
            // Only the first step is posted here; each step posts the next one itself.
            mainHandler.post(buttonSequencer);
        }
    }

    /**
     * Scene 5 saves the selected position, hides the buttons and hides the indicator. Scene 6
     * sends setting type 6 from mSettings to the scooter. Any other scene clears the saved
     * position and hides the buttons, so the next scene falls back to its default focus.
     */
    private void onCustomizeStateChange(int scene) {
        switch (scene) {
            case 5:
            {
                zoomInButtonIndex = findSelectedIndex(ScenePlayer.sceneAt(sceneIndicator.getCurrentItem()));
                hideAllSceneButtons();
                sceneIndicator.setVisibility(View.GONE);

                break;
            }
            case 6:
            {
                ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(6, mSettings, null);
                break;
            }

            default: {
                zoomInButtonIndex = -1;
                hideAllSceneButtons();
                break;
            }
        }
    }

    /**
     * A null item is skipped, which lets callers pass getters that may return null.
     */
    private void applySettingItem(ScooterSettings.Setting item) {
        if (item != null) {
            item.applyPending();
            AppLog.debugTagged("SetupPage", "applySettingItem to xml : " + item.toXmlString());
        }
    }

    /**
     * Called from onPause. Each pendingSettings entry is matched to a tracking key and an action
     * text; ids without a case leave the key null and are not logged, and an empty action is not
     * logged either. The XML is then stored in AppConfig and uploaded together with the JSON for
     * the default scooter, with no callback. With no default scooter the method returns before
     * logging or saving anything.
     */
    private void saveInternetSettings() {
        AppLog.debug("[SetupPage] setInternetSettings");
        ScooterData scooter = AppConfig.getInstance().getDefScooter();
        if (scooter == null) {
            return;
        }
        for (int i = 0; i < pendingSettings.size(); ++i) {
            int id = pendingSettings.keyAt(i);
            int value = pendingSettings.get(id);
            String key = null;
            String action = "";
            switch (id) {
                case R.id.over_speed:
                    key = "set_over_speed_warning";
                    action = TrackHelper.getOverSpeedAction(value);
                    break;
                case R.id.low_speed:
                    key = "set_low_speed_warning";
                    action = TrackHelper.getLowSpeedAction(value);
                    break;
                case R.id.auto_lock:
                    key = "set_autolock_timer";
                    action = Integer.toString(value);
                    break;
                case R.id.light_delay:
                    key = "set_headlight_delay";
                    action = TrackHelper.getLightDelayAction(value);
                    break;
                case R.id.power_regen:
                    key = "set_regen";
                    action = TrackHelper.getRegenAction(value);
                    break;
                case R.id.tire_size:
                    key = "set_tire_size";
                    // Tire size values are turned into a step number before lookup; for example 70
                    // gives (70 - 60) / 5 = 2, and integer division makes 72 give 2 as well.
                    action = TrackHelper.getTireSizeAction((value - 60) / 5);
                    break;
                case R.id.assist_light:
                    key = "set_turn_assistant_light";
                    action = TrackHelper.getTALAction(value);
                    break;
                case R.id.auto_unlock_by_trunk:
                    key = "set_resume_trunk_state";
                    action = (value != 0) ? "on" : "off";
                    break;
                case R.id.dashboard_color:
                    key = "set_dashboard";
                    action = TrackHelper.getDashboardAction(value);
                    break;
                case R.id.breathing_light:
                    key = "set_breathing_light";
                    action = TrackHelper.getBreathingAction(value);
                    break;
                case R.id.enhance_safety_alert:
                    key = "set_dashbroad_turn_off";
                    action = (value != 0) ? "on" : "off";
                    break;
                case R.id.front_tpms:
                    key = "set_tpms_front";
                    action = Integer.toString(value);
                    break;
                case R.id.rear_tpms:
                    key = "set_tpms_rear";
                    action = Integer.toString(value);
                    break;
                case R.id.proximity:
                    key = "set_proximity";
                    action = (value != 0) ? "on" : "off";
                    break;
            }
            // pendingSettings is not cleared here, so every pause logs again every entry gathered
            // since the view was created.
            if (key != null && action != null && !action.isEmpty()) {
                TrackHelper.logTrackError(key, action);
            }
        }

        String xml = mSettings.toXml();
        String json = mSettings.toJson();

        AppConfig.getInstance().setScooterSettings(xml);

        UpdateScooterModelTask task = new UpdateScooterModelTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), UpdateScooterModelTask.ModelNameParams.create(xml, scooter.getId(), json), null);
        task.execute();
    }

    @Override
    public void navigateBack() {
        // Brings back the scene indicator that refreshHost and scene 5 hide while a tuner is
        // zoomed.
        sceneIndicator.setVisibility(View.VISIBLE);
        TunerManagerLayer.TunerEntry entry = tunerLayer.getActivateTuner();
        if (entry != null && entry.page == null) {
        }
    }

    /**
     * Takes effect only if called before onCreateView, which is where the id is turned into a
     * scene and a focus button.
     */
    public void setDefaultFocusId(int defaultFocusId) {
        this.defaultFocusId = defaultFocusId;
    }

    @Override
    public ImagePlayer getImagePlayer() {
        return imagePlayer;
    }

    @Override
    public DashboardMask getDashboardMask() {
        return dashboardMask;
    }

    @Override
    public void refreshHost() {
        // Hides the indicator while a tuner page takes over; scene buttons are hidden too only
        // when the active tuner is the DashboardColorTuner.
        sceneIndicator.setVisibility(View.GONE);
        TunerManagerLayer.TunerEntry entry = tunerLayer.getActivateTuner();
        if (entry != null && entry.page != null && entry.page instanceof DashboardColorTuner) {
            hideAllSceneButtons();
        }
    }

    @Override
    public Activity getHostActivity() {
        return host;
    }

    @Override
    public ScooterSettings getVehicleSettings() {
        return mSettings;
    }

    @Override
    public ScenePlayer getSetupFlow() {
        return customizeLayout;
    }

    /**
     * Entry point for tuner pages, switched on the button view id. Most cases apply the pending
     * value of their setting, store it in pendingSettings and send the matching setting type to
     * the scooter with no callback. Exceptions: power regen sends only when a change is pending,
     * tire size and the auto reset signal are not stored, pattern changes upload with a progress
     * dialog, the curve waits for its callback before applying, and proximity and silent mode are
     * passed to helpers.
     */
    @Override
    public void sendCommand(int id, int action, Object data) {
        switch (id) {
            case R.id.over_speed: {
                AnalyticsLogger.logUpdateCustomizeSettings(CustomizeSettingsType.OVERSPEED_WARNING);
                boolean sendToScooter = true;
                ScooterSettings.IntSetting setting = mSettings.getSetting2();
                if (sendToScooter) {
                    setting.applyPending();
                }
                pendingSettings.put(R.id.over_speed, setting.getPendingValue());
                if (sendToScooter) {
                    // The number passed is the setting type sent to the scooter; in each case it
                    // matches the setting read from mSettings, here 2 for getSetting2.
                    ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(2, mSettings, null);
                }
                break;
            }
            case R.id.low_speed: {
                AnalyticsLogger.logUpdateCustomizeSettings(CustomizeSettingsType.LOW_SPEED_WARNING);
                boolean sendToScooter = true;
                ScooterSettings.IntSetting setting = mSettings.getSetting10();
                if (sendToScooter) {
                    setting.applyPending();
                }
                pendingSettings.put(R.id.low_speed, setting.getPendingValue());
                if (sendToScooter) {
                    ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(10, mSettings, null);
                }
                break;
            }
            case R.id.auto_lock: {
                AnalyticsLogger.logUpdateCustomizeSettings(CustomizeSettingsType.AUTO_LOCK);
                ScooterSettings.IntSetting setting = mSettings.getSetting17();
                boolean sendToScooter = true;
                if (sendToScooter) {
                    setting.applyPending();
                    ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(17, mSettings, null);
                }
                pendingSettings.put(R.id.auto_lock, setting.getPendingValue());
                break;
            }
            case R.id.light_delay: {
                AnalyticsLogger.logUpdateCustomizeSettings(CustomizeSettingsType.HEADLIGHT_DELAY);
                boolean sendToScooter = true;
                ScooterSettings.IntSetting setting = mSettings.getSetting0();
                if (sendToScooter) {
                    setting.applyPending();
                }
                pendingSettings.put(R.id.light_delay, setting.getPendingValue());
                if (sendToScooter) {
                    ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(0, mSettings, null);
                }
                break;
            }
            case R.id.auto_unlock_by_trunk: {
                AnalyticsLogger.logUpdateCustomizeSettings(CustomizeSettingsType.RESUME_TRUNK_STATE);
                ScooterSettings.IntSetting setting = mSettings.getSetting20();
                boolean sendToScooter = true;
                if (sendToScooter) {
                    setting.applyPending();
                    ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(20, mSettings, null);
                }
                pendingSettings.put(R.id.auto_unlock_by_trunk, setting.getPendingValue());
                break;
            }
            // Sent like the others but not stored in pendingSettings and not logged to analytics,
            // so it produces no tracking event on pause.
            case R.id.auto_reset_signal: {
                ScooterSettings.IntSetting setting = mSettings.getSetting18();
                boolean sendToScooter = true;
                if (sendToScooter) {
                    setting.applyPending();
                }
                if (sendToScooter) {
                    ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(18, mSettings, null);
                }
                break;
            }
            case R.id.breathing_light: {
                AnalyticsLogger.logUpdateCustomizeSettings(CustomizeSettingsType.BREATHING_LIGHT);
                ScooterSettings.IntSetting setting = mSettings.getSetting8();
                setting.applyPending();
                pendingSettings.put(R.id.breathing_light, setting.getPendingValue());
                ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(8, mSettings, null);
                break;
            }
            // Unlike the other items, nothing is stored or sent when the setting has no pending
            // change, so repeating the same value causes no BT traffic.
            case R.id.power_regen: {
                AnalyticsLogger.logUpdateCustomizeSettings(CustomizeSettingsType.REGEN);
                ScooterSettings.IntSetting setting = mSettings.getSetting12();
                boolean sendToScooter = false;
                if (setting.hasPendingChange()) {
                    setting.applyPending();
                    sendToScooter = true;
                }
                if (sendToScooter) {
                    pendingSettings.put(R.id.power_regen, setting.getPendingValue());
                    ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(12, mSettings, null);
                }
                break;
            }
            // Sent only when the model has this setting; the value is not stored in
            // pendingSettings here, so the tire size tracking case in saveInternetSettings gets no
            // entry from this path.
            case R.id.tire_size: {
                ScooterSettings.IntArraySetting setting = mSettings.getSetting5();
                boolean sendToScooter = setting != null;
                if (sendToScooter) {
                    setting.applyPending();
                    ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(5, mSettings, null);
                } else {
                    AppLog.debug("onTunerDataChange getTireSize is not changed or null:" + setting);
                }
                break;
            }
            case R.id.assist_light: {
                AnalyticsLogger.logUpdateCustomizeSettings(CustomizeSettingsType.TURN_ASSIST_LIGHT);
                ScooterSettings.IntSetting setting = mSettings.getSetting9();
                boolean sendToScooter = true;
                if (sendToScooter) {
                    setting.applyPending();
                }
                pendingSettings.put(R.id.assist_light, setting.getPendingValue());
                if (sendToScooter) {
                    ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(9, mSettings, null);
                }
                break;
            }
            case R.id.auto_off_signal: {
                AnalyticsLogger.logUpdateCustomizeSettings(CustomizeSettingsType.TURN_SIGNAL_AUTOSET);
                ScooterSettings.IntSetting setting = mSettings.getSetting135();
                boolean sendToScooter = true;
                if (sendToScooter) {
                    setting.applyPending();
                }
                pendingSettings.put(R.id.auto_off_signal, setting.getPendingValue());
                if (sendToScooter) {
                    ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(135, mSettings, null);
                }
                break;
            }
            // A new light theme id is applied right away when the scooter is unlocked and
            // connected: the id and its change flag go to AppConfig, a progress dialog opens and
            // setting type 129 is sent with btCallback. When not connected, the id is saved for a
            // later upload only if automatic BT upload is on; otherwise the choice is not kept.
            case R.id.light_pattern: {
                UUID idNow = AppConfig.getInstance().getLightSetting();
                UUID idNew = (UUID) data;

                if ((idNew != null && idNow == null) || !idNow.equals(idNew)) {
                    AnalyticsLogger.logUpdateCustomizeSettings(CustomizeSettingsType.LIGHT_PATTERN);
                    TrackHelper.logTrackError("set_light_theme", idNew.toString());
                    PatternsManager.getInstance().clearNewFlag(idNew);
                    if (ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
                        AppConfig.getInstance().setLightSettingChangeFlag(true);
                        AppConfig.getInstance().setLightSetting(idNew);
                        progressDialog = DialogHelper.showProgressDialog(host, getResources().getString(R.string.setup_uploading));
                        AppLog.debug("[setting][light]:upload");
                        ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(129, null, btCallback);
                    } else {
                        AppLog.debug("[setting][light]: set to AutoUpload:" + AppConfig.getInstance().isAutoUploadBt());
                        // if set to auto upload, set target id to config
                        // set to upload flag and upload after bt connect
                        if (AppConfig.getInstance().isAutoUploadBt()) {
                            // upload target set
                            AppConfig.getInstance().setAutoUploadLightIds(new UUID[]{idNew});
                        }
                    }
                }
                break;
            }
            // Picking the theme already set returns at once, with no logging or upload. A new
            // choice follows the same path as the light pattern, using setting type 128 and the
            // saved sound id for later upload.
            case R.id.sound_pattern: {
                UUID idNow = AppConfig.getInstance().getSoundSetting();
                UUID idNew = (UUID) data;
                if (idNow != null && idNow.equals(idNew)) {
                    return;
                }

                AnalyticsLogger.logUpdateCustomizeSettings(CustomizeSettingsType.SOUND_PATTERN);
                TrackHelper.logTrackError("set_sound_theme", idNew.toString());
                PatternsManager.getInstance().clearNewFlag(idNew);
                if (ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
                    AppConfig.getInstance().setSoundSettingChangeFlag(true);
                    AppConfig.getInstance().setSoundSetting(idNew);
                    progressDialog = DialogHelper.showProgressDialog(host, getResources().getString(R.string.setup_uploading));
                    AppLog.debug("[setting][sound]:upload");
                    ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(128, null, btCallback);
                } else {
                    // if set to auto upload, set target id to config
                    // set to upload flag and upload after bt connect
                    AppLog.debug("[setting][sound]: set to AutoUpload:" + AppConfig.getInstance().isAutoUploadBt());
                    if (AppConfig.getInstance().isAutoUploadBt()) {
                        // upload target set
                        AppConfig.getInstance().setAutoUploadSoundId(idNew);
                    }
                }
                break;
            }
            // The pending curve value is stored and sent but not applied here; tnCurveCallback
            // applies it only after the scooter has been read back, and a failure calls
            // restorePrevious on the tuner page instead.
            case R.id.tn_curve: {
                AnalyticsLogger.logUpdateCustomizeSettings(CustomizeSettingsType.EFFICIENCY_CONTROL);
                ScooterSettings.IntSetting setting = mSettings.getSetting24();
                pendingSettings.put(R.id.tn_curve, setting.getPendingValue());
                DialogHelper.showInitProgressDialog(host);
                ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(24, mSettings, tnCurveCallback);
                break;
            }
            case R.id.proximity: {
                AnalyticsLogger.logUpdateCustomizeSettings(CustomizeSettingsType.KEYLESS);
                handleProximity(action, data);
                break;
            }
            case R.id.enhance_safety_alert: {
                AnalyticsLogger.logUpdateCustomizeSettings(CustomizeSettingsType.SAFETY_ALERT);
                ScooterSettings.IntSetting setting = mSettings.getSetting28();
                boolean sendToScooter = true;
                if (sendToScooter) {
                    setting.applyPending();
                }
                pendingSettings.put(R.id.enhance_safety_alert, setting.getPendingValue());
                if (sendToScooter) {
                    ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(28, mSettings, null);
                }
                break;
            }
            // Front and rear share setting 21 as one array, index 0 for front and 1 for rear, so
            // either change sends both values. The stored value is divided by 10 with integer
            // division; for example 295 is stored as 29.
            case R.id.front_tpms:
            case R.id.rear_tpms: {
                AnalyticsLogger.logUpdateCustomizeSettings(id == R.id.front_tpms ? CustomizeSettingsType.TPMS_FRONT : CustomizeSettingsType.TPMS_REAR);

                ScooterSettings.IntArraySetting setting = mSettings.getSetting21();
                boolean sendToScooter = true;
                if (sendToScooter) {
                    setting.applyPending();
                    ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(21, mSettings, null);
                }
                int res[] = setting.getPendingValues();
                pendingSettings.put(id, res[(id == R.id.front_tpms) ? 0 : 1]/10);
                break;
            }

            // Action 0 passes two hue angles in a Float array: the mask shows them at once, and
            // setting 6 is sent only if it changed. Action 1 applies and sends the mode held in
            // setting 7.
            case R.id.dashboard_color: {
                AnalyticsLogger.logUpdateCustomizeSettings(CustomizeSettingsType.COLOR_DASHBOARD);
                if (action == 0) {
                    Float[] angles = (Float[]) data;
                    dashboardMask.setHues(angles[0], angles[1]);
                    ScooterSettings.IntArraySetting setting = mSettings.getSetting6();
                    if (setting.hasPendingChange()) {
                        setting.applyPending();
                        ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(6, mSettings, null);
                    }
                } else if (action == 1) {
                    ScooterSettings.IntSetting setting = mSettings.getSetting7();
                    boolean sendToScooter = true;
                    if (sendToScooter) {
                        setting.applyPending();
                    }
                    pendingSettings.put(R.id.dashboard_color, setting.getPendingValue());
                    if (sendToScooter) {
                        ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(7, mSettings, null);
                    }
                }
                break;
            }

            /* Silent Mode Start */
            case R.id.silent_mode: {
                // The action code is passed on so handleSilentMode can decide between showing the
                // wait dialog and sending.
                AnalyticsLogger.logUpdateCustomizeSettings(CustomizeSettingsType.SILENT_MODE);
                handleSilentMode(id, action, data);
                break;
            }
            /* Silent Mode End */

            default:
                break;
        }
    }

    /**
     * Applies the pending value of every item first, so mSettings holds the new values before
     * anything is serialized. A single id uses the typed send; any other length, an empty array
     * included, goes out as one batched upload with a timeout argument of 1000 and no callback.
     */
    private void sendSettingItems(@androidx.annotation.NonNull int[] ids, ArrayList<ScooterSettings.Setting> items) {
        for (ScooterSettings.Setting setting : items) {
            applySettingItem(setting);
        }

        AppLog.debugTagged("SetupPage", "setScooterSettings type list length " + ids.length);
        if (ids.length == 1) {
            ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(ids[0], mSettings, null);
        } else {
            ScooterServiceBinder.getInstance().setScooterSettingsWithTimeout( true, ids, mSettings, null,1000);
        }
    }

    /* Silent Mode Start */
    private void sendSilentModeSetting() {
        // Applies the pending silent mode values (setting 27) and sends that type; the values are
        // logged so the exact array sent can be checked.
        ScooterSettings.IntArraySetting setting = mSettings.getSetting27();
        setting.applyPending();
        AppLog.debug("[SetupPage]onTunerDataChange: id=silent_mode vals=" + Arrays.toString(setting.getPendingValues()));
        ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(27, mSettings, null);
    }

    /**
     * When no dialog is attached, getBtWaitDialog returns a new, unshown instance with no inner
     * dialog, so nothing is dismissed.
     */
    private void dismissBtWaitDialog() {
        if (null != getFragmentManager()) {
            SetupSilentModeDialog dialog = getBtWaitDialog();

            if (null != dialog.getDialog()) {
                dialog.getDialog().dismiss();
            }
        }
    }

    /**
     * A dialog already on screen is closed before show is called again, and it is shown under its
     * class name tag so later calls to getBtWaitDialog find the same instance.
     */
    private void showBtWaitDialog() {
        if (null != getFragmentManager()) {
            SetupSilentModeDialog dialog = getBtWaitDialog();

            if (null != dialog.getDialog() && dialog.getDialog().isShowing()) {
                dialog.getDialog().dismiss();
            }

            dialog.show(getFragmentManager().beginTransaction(), SetupSilentModeDialog.class.getSimpleName());
        }
    }
    /* Silent Mode End */

    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            // Each run syncs PatternsManager with the server and asks for setup items of types 1
            // and 2, with the sound and light callbacks as receivers. Those callbacks queue this
            // runnable again every ten seconds until all themes are ready. The default scooter
            // check at the end only logs.
            AppLog.debug("SetupPage:mRefreshPatternsRunnable:run()");
            PatternsManager.getInstance().syncWithServer(getActivity());
            ApplicationComponent applicationComponent = Utils.getDIComponent(AppConfig.getInstance().getContext());

            GetSetupItemsTask soundTask = new GetSetupItemsTask(applicationComponent, GetSetupItemsTask.SetupItemsParams.of(1, false), soundCallback);
            soundTask.execute();

            GetSetupItemsTask lightTask = new GetSetupItemsTask(applicationComponent, GetSetupItemsTask.SetupItemsParams.of(2, false), lightCallback);
            lightTask.execute();

            ScooterData scooterData = AppConfig.getInstance().getDefScooter();//SCID
            if (scooterData == null || scooterData.getId() == null) {
                AppLog.error("SetupPage:mRefreshPatternsRunnable:run() can't get scid data=" + scooterData);
                return;
            }

        }
    };

    /**
     * Receives the BT result of a light or sound pattern upload. Success clears the saved
     * automatic upload target for that type (128 sound, 129 light), fills the progress bar and
     * closes all dialogs after a wait: 3000 ms for sound and 1000 ms otherwise. A failure closes
     * the dialogs after one second without filling the bar.
     */
    private ScooterServiceBinder.SettingsCallback btCallback = new ScooterServiceBinder.SettingsCallback() {
        @Override
        public void onSuccess(final int commandId, SettingSyncCommand failReason) {
            int waitTime = 1000;

            if (128 == commandId) {
                waitTime = 3000;
                if (AppConfig.getInstance().getAutoUploadSoundId() != null) {
                    AppConfig.getInstance().setAutoUploadSoundId(null);
                }
            } else if (129 == commandId) {
                if (AppConfig.getInstance().getAutoUploadLightIds() != null) {
                    AppConfig.getInstance().setAutoUploadLightIds(null);
                }
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != progressDialog) {
                        progressDialog.setProgress(100, 100);
                    }
                }
            });

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.dismissAllDialogs();
                }
            }, waitTime);
        }

        @Override
        public void onProgress(final int current, final int total) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (null != progressDialog) {
                        // Progress is capped at 90% until success fills the bar; for example with
                        // a total of 200, 195 done shows 180 of 200, while 150 done shows 150.
                        if (current > total * 0.9f) {
                            progressDialog.setProgress((int) (total * 0.9f), total);
                        } else {
                            progressDialog.setProgress(current, total);
                        }
                    }
                }
            });
        }

        @Override
        public void onFail() {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.dismissAllDialogs();
                }
            }, 1000);
        }
    };

    /**
     * Handles the efficiency curve upload started from sendCommand. On success it reports the
     * pending value and its time to the web API when a valid token exists, then reads setting 24
     * back from the scooter, logs a label for curves 1 to 5, applies the pending value in
     * mSettings and closes the dialogs. A failure restores the previous choice on the tuner page
     * and closes the dialogs.
     */
    private ScooterServiceBinder.SettingsCallback tnCurveCallback = new ScooterServiceBinder.SettingsCallback() {

        @Override
        public void onSuccess(int commandId, SettingSyncCommand failReason) {

            if(mSettings==null||mSettings.getSetting24() == null) {
                AppLog.error("SetupPage.ReportScooterEfficiencyControl:skip (mSettings or getTNCurve is null)"+commandId+","+mSettings);
            }else {

                int newVal = mSettings.getSetting24().getPendingValue();
                DateTime curvTime = mSettings.getSetting24().getValueTime();

                AppLog.debug("SetupPage SetTNCurveCallBk:onSuccess:" + commandId + ", curv=" + newVal + "," + curvTime + ", tid=" + Thread.currentThread().getId());

                WebApiClient webApi = ((App) AppConfig.getInstance().getContext()).getWebApi();
                OAuth2TokenData token = Utils.getValidTokenOrLogout(null);
                ScooterData scData = AppConfig.getInstance().getDefScooter();
                if (token != null) {
                    // The report is skipped when getValidTokenOrLogout returns null; the readback
                    // below runs either way.
                    webApi.reportScooterEvent(token.getAccessTokenData(), scData.getId(), newVal, curvTime);
                } else {
                    AppLog.error("SetupPage.ReportScooterEfficiencyControl:skip (getValidTokenOrDoLogout() is null)");
                }
            }

            ScooterServiceBinder.getInstance().getScooterSettingsForType(24, new WebApiTask2.Callback() {
                @Override
                public void onSuccess(Object data) {
                    ScooterSettings settings = (ScooterSettings) data;
                    // The curve label comes from the settings read back from the scooter, while
                    // applyPending below acts on mSettings; any other value is applied without a
                    // tracking event.
                    int curve = settings.getSetting24().getPendingValue();
                    switch (curve) {
                        case 1: {
                            TrackHelper.logTrackError("Efficiency_controls", "Super_saver");
                            break;
                        }
                        case 2: {
                            TrackHelper.logTrackError("Efficiency_controls", "Range_extension");
                            break;
                        }
                        case 3: {
                            TrackHelper.logTrackError("Efficiency_controls", "Balance");
                            break;
                        }
                        case 4: {
                            TrackHelper.logTrackError("Efficiency_controls", "Power_enhanced");
                            break;
                        }
                        case 5: {
                            TrackHelper.logTrackError("Efficiency_controls", "Max_power");
                            break;
                        }
                        default:
                            break;
                    }
                    mSettings.getSetting24().applyPending();
                    AppLog.debug("SetupPage GetTNCurveCallBk:onSuccess: curv=" + curve + "," + settings.getSetting24().getValueTime() + ", tid=" + Thread.currentThread().getId());

                    dismissDialogLater();
                }

                @Override
                public void onFail(ErrorData error) {
                    if (error != null) {
                        AppLog.debug("SetupPage GetTNCurveCallBk:onFail, tid=" + Thread.currentThread().getId() + ", " + error.toJson());
                    } else {
                        AppLog.debug("SetupPage GetTNCurveCallBk:onFail:null, tid=" + Thread.currentThread().getId());
                    }
                    dismissDialogLater();
                }
            });
        }

        @Override
        public void onProgress(int current, int total) {
        }

        @Override
        public void onFail() {
            AppLog.warn("SetupPage SetTNCurveCallBk:fail, call backToPrevious() , tid=" + Thread.currentThread().getId());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sceneTuner.restorePrevious();
                    dismissDialogLater();
                }
            }, 100);
        }

        // Dialogs close 100 ms after the result, and every path through this callback ends here.
        private void dismissDialogLater() {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.dismissAllDialogs();
                }
            }, 100);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debugTagged("SetupPage", "onCreate");
    }

    /**
     * Builds the view in a fixed order: callbacks and the tire list request, the action bar title,
     * settings from stored XML, button lookup, tuner registration, scene layout, enable flags, the
     * scene player, touch handling, the layout listener and finally the default focus. The scene
     * player is created after the button arrays so its callbacks find sceneButtons filled in.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debugTagged("SetupPage", " onCreateView");
        NaviUtils.setActivePage(this);
        scooter = ScooterFactory.getScooter();
        // Starting empty means only changes made with this view are logged on the next pause.
        pendingSettings.clear();
        soundCallback = new SoundPatternCallback(this);
        lightCallback = new LightPatternCallback(this);
        settingsCallback = new InternetSettingCallback(this);
        btSettingCallback = new BtSettingCallback(this);
        ScooterData defScooter = AppConfig.getInstance().getDefScooter();
        if (defScooter != null) {
            // Started before tireTuner exists; TireListCallback posts its delivery to the main
            // thread, so it runs after this method has finished.
            new GetScooterTireListTask(Utils.getDIComponent(AppConfig.getInstance().getContext()),
                    defScooter.getId(), new TireListCallback(this)).execute();
        }

        if (AppConfig.getInstance().isSoftwareFootBar()) {
            ActionBar.getInstance().setTitleScene(getActivity().getString(R.string.setup_text), 2,
                    androidx.core.content.ContextCompat.getColor(getContext(), R.color.setup_action_bar_background_footer), false);
            ActionBar.getInstance().setAlpha(204);
        } else {
            ActionBar.getInstance().setTitleScene(getActivity().getString(R.string.setup_text), 2, 0, true);
        }

        // read setting file
        String setsXml = AppConfig.getInstance().getScooterSettings();
        // An empty stored string gives a new default model; otherwise the last merged or saved XML
        // is parsed back.
        mSettings = TextUtils.isEmpty(setsXml) ? ScooterSettings.create() : ScooterSettings.fromXml(setsXml);
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.page_setup, container, false);

        dashboardColorButton = (CapsuleButton) content.findViewById(R.id.dashboard_color);
        soundPatternButton = (CapsuleButton) content.findViewById(R.id.sound_pattern);
        safetyAlertButton = (CapsuleButton) content.findViewById(R.id.enhance_safety_alert);
        autoOffSignalButton = (CapsuleButton) content.findViewById(R.id.auto_off_signal);
        autoLockButton = (CapsuleButton) content.findViewById(R.id.auto_lock);
        lightDelayButton = (CapsuleButton) content.findViewById(R.id.light_delay);
        frontTpmsButton = (CapsuleButton) content.findViewById(R.id.front_tpms);
        rearTpmsButton = (CapsuleButton) content.findViewById(R.id.rear_tpms);
        lightPatternButton = (CapsuleButton) content.findViewById(R.id.light_pattern);
        assistLightButton = (CapsuleButton) content.findViewById(R.id.assist_light);
        powerRegenButton = (CapsuleButton) content.findViewById(R.id.power_regen);
        autoUnlockTrunkButton = (CapsuleButton) content.findViewById(R.id.auto_unlock_by_trunk);
        tireSizeButton = (CapsuleButton) content.findViewById(R.id.tire_size);
        tnCurveButton = (CapsuleButton) content.findViewById(R.id.tn_curve);
        overSpeedButton = (CapsuleButton) content.findViewById(R.id.over_speed);
        lowSpeedButton = (CapsuleButton) content.findViewById(R.id.low_speed);
        breathingLightButton = (CapsuleButton) content.findViewById(R.id.breathing_light);
        proximityButton = (CapsuleButton) content.findViewById(R.id.proximity);
        silentModeButton = (CapsuleButton) content.findViewById(R.id.silent_mode);
        loadingLayout = (RelativeLayout) content.findViewById(R.id.loading_data);
        imagePlayer = (ImagePlayer) content.findViewById(R.id.image_player);
        dashboardMask = (DashboardMask) content.findViewById(R.id.dashboard_mask);
        sceneIndicator = (ViewPagerIndicator) content.findViewById(R.id.indicator);

        // add tuner
        tunerLayer = (TunerManagerLayer) content.findViewById(R.id.tuner);

        // Each tuner page is registered with the layer; the layer is later asked for a tuner by
        // button view id in buttonListener.
        dashboardTuner = new LightPatternPage(SetupPage.this);
        tunerLayer.addTuner(dashboardTuner);
        tunerLayer.addTuner(new LightDelayPage(SetupPage.this));

        colorTuner = new TunerPowerRegenPage(SetupPage.this);
        tunerLayer.addTuner(colorTuner);
        tunerLayer.addTuner(new TurnAssistLightPage(SetupPage.this));
        tunerLayer.addTuner(new TunerOverSpeedPage(SetupPage.this));
        powerTuner = new SoundPatternPage(SetupPage.this);
        tunerLayer.addTuner(powerTuner);

        tunerLayer.addTuner(new BreathingLightPage(SetupPage.this));
        tunerLayer.addTuner(new DashboardColorTuner(SetupPage.this));

        tunerLayer.addTuner(new TunerLowSpeedPage(SetupPage.this));
        tunerLayer.addTuner(new SafetyTuner(SetupPage.this));
        sceneTuner = new TnCurvePage(SetupPage.this);
        tunerLayer.addTuner(sceneTuner);

        // One of two proximity tuner pages is registered, depending on whether CustomizeMgr
        // reports enhanced proximity support.
        if (CustomizeMgr.getInstance().isProximityEnhanceSupported()) {
            tunerLayer.addTuner(new ProximityEnhanceTuner(SetupPage.this));
        } else {
            tunerLayer.addTuner(new ProximitySwitchTuner(SetupPage.this));
        }
        tunerLayer.addTuner(new AutoResetSignalPage(SetupPage.this));
        tunerLayer.addTuner(new HandleLockTuner(SetupPage.this));
        tunerLayer.addTuner(new SilentTuner(SetupPage.this, false));
        tunerLayer.addTuner(new SilentTuner(SetupPage.this, true));
        tunerLayer.addTuner(new AutoUnlockByTrunkPage(SetupPage.this));
        tunerLayer.addTuner(new SilentModePage(SetupPage.this));

        tireTuner = new TireTuner(SetupPage.this);
        tunerLayer.addTuner(tireTuner);
        tunerLayer.addTuner(new EnhanceSafetyTuner(SetupPage.this));
        tunerLayer.addTuner(new ChargeTuner(SetupPage.this));

        Resources res = getResources();
        int w = res.getDisplayMetrics().widthPixels;
        // The scene area is sized from the screen width at a 1.17 ratio; for example a width of
        // 1080 gives (int) 1263.6 = 1263.
        int h = (int) (w * 1.17f);
        AppLog.debugTagged("SetupPage", "dimension: " + w + " : " + h);

        CapsuleButton[][] scenes = buildSceneButtons(w, h);

        // Keys are scene ids from ScenePlayer.sceneAt for each pager position; a position that
        // maps to -1 is skipped, and the group used for scene id n is the array at n - 1.
        if (scenes != null) {
            sceneButtons = new SparseArray<>();
            for (int i = 0, len = scenes.length; len > i; ++i) {
                int id = ScenePlayer.sceneAt(i);
                if (id == -1) {
                    AppLog.debugTagged("SetupPage", "onCreateView: init customizable skip (sceneId == -1) index=" + i);
                    continue;
                }
                sceneButtons.append(id, scenes[id - 1]);
            }

            // Only non-null slots get the listener, matching the null slots left by unknown item
            // ids.
            for (int i = 0; i < sceneButtons.size(); ++i) {
                CapsuleButton[] buttons = sceneButtons.valueAt(i);
                for (CapsuleButton button : buttons) {
                    if (button != null) {
                        button.setOnItemSelectedListener(buttonListener);
                    }
                }
            }
        }

        // disable button
        boolean enable = CustomizeMgr.getInstance().hasAppFeature(0);
        // Each button is enabled from a CustomizeMgr app feature number or from a scooter
        // capability. The priority lists in getDefaultFocusIndex skip disabled buttons.
        lightPatternButton.setEnable(enable);
        enable = CustomizeMgr.getInstance().hasAppFeature(1);
        soundPatternButton.setEnable(enable);
        enable = CustomizeMgr.getInstance().hasAppFeature(2);
        breathingLightButton.setEnable(enable);
        enable = scooter.isSupportDashBroadColor();
        dashboardColorButton.setEnable(enable);

        enable = CustomizeMgr.getInstance().hasAppFeature(4);
        powerRegenButton.setEnable(enable);
        enable = CustomizeMgr.getInstance().hasAppFeature(5);
        lowSpeedButton.setEnable(enable);
        enable = CustomizeMgr.getInstance().hasAppFeature(6);
        lightDelayButton.setEnable(enable);
        enable = CustomizeMgr.getInstance().hasAppFeature(7);
        overSpeedButton.setEnable(enable);
        enable = CustomizeMgr.getInstance().hasAppFeature(8);
        tireSizeButton.setEnable(enable);
        enable = scooter.isTurnAssistLightModeSupported();
        assistLightButton.setEnable(enable);
        sceneSelector = new AssistLightToastNotifier();

        enable = CustomizeMgr.getInstance().hasAppFeature(10);
        autoUnlockTrunkButton.setEnable(enable);
        boolean tpmsEnable = CustomizeMgr.getInstance().hasAppFeature(11);
        frontTpmsButton.setEnable(tpmsEnable);
        rearTpmsButton.setEnable(tpmsEnable);
        enable = CustomizeMgr.getInstance().hasAppFeature(12);
        autoLockButton.setEnable(enable);
        enable = CustomizeMgr.getInstance().hasAppFeature(20);
        tnCurveButton.setEnable(enable);
        enable = CustomizeMgr.getInstance().hasAppFeature(21);
        proximityButton.setEnable(enable);
        enable = CustomizeMgr.getInstance().hasAppFeature(25);

        safetyAlertButton.setEnable(enable);
        // The label is set only for an enabled safety alert button.
        if (safetyAlertButton.isButtonEnabled()) {
            safetyAlertButton.setLabel(CustomizeMgr.getInstance().getSafetyAlertsBubbleRes());
        }
        enable = scooter.isTimeBasedSilentModeSupported();
        silentModeButton.setEnable(enable);
        enable = scooter.isSupportSetupTurnSignalAutoOff();
        autoOffSignalButton.setEnable(enable);
        sceneIndicator.setIndicatorCount(CustomizeMgr.getInstance().getGroupCount());

        customizeLayout = new ScenePlayer(getContext(), content, w, h);
        setupCustomizeCallbacks();

        // setup swipe
        touchDetector = new SwipeDetector(getActivity(), new SwipeDetector.SwipeListener() {

            @Override
            public void onTap(MotionEvent event) {
                // do nothing
            }

            // Direction 3 moves to the next scene and 4 to the previous one. The active tuner gets
            // its disabled overlay first, since the scene change hides the buttons and clears the
            // selection.
            @Override
            public void onSwipe(int direction) {
                switch (direction) {
                    case 3: {
                        tunerLayer.showActiveDisable();
                        customizeLayout.showNext();
                        break;
                    }
                    case 4: {
                        tunerLayer.showActiveDisable();
                        customizeLayout.showPrevious();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        // The detector always sees the event, because it is called first. The touch is reported as
        // handled only when the detector takes it and the point, shifted by scrollOffsetY, is not
        // below the tuner's top in the window. For example, with an offset of 40, a y of 500 and a
        // windowY of 600, the value 540 passes.
        customizeLayout.getBackgroundView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int tmp = (int) event.getY() + scrollOffsetY;
                return touchDetector.onTouch(event) && tmp <= windowY;
            }
        });

        // Button positions and touch limits depend on the measured layout, so they are finished in
        // layoutListener after the first layout pass.
        tunerLayer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // defaultFocusId opens the scene holding that button (at its pager position, which skips
        // hidden scenes) and makes it the one-shot focus for getDefaultFocusIndex. If no button
        // matches, page 0 is opened.
        if (defaultFocusId != 0) {
            int[] sceneIndex = new int[]{0};
            defaultFocusButton = findSceneButtonById(scenes, defaultFocusId, sceneIndex);
            // sceneIndex[0] holds a group index, and adding one turns it into the scene id that
            // ScenePlayer.indexOfScene expects; when nothing matches it stays 0, so the scene with
            // id 1 is requested.
            customizeLayout.gotoPage(ScenePlayer.indexOfScene(sceneIndex[0] + 1));
        }

        return content;
    }

    @Override
    public void onDestroy() {
        // Drops any queued pattern refresh so the runnable does not start new tasks after the page
        // is destroyed.
        mainHandler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tuner pages are added again in every onCreateView, so they are all removed with the
        // view.
        tunerLayer.removeAll();
    }

    @Override
    public void onPause() {
        // The listeners are removed before the upload, so a connection change during the save no
        // longer updates this page's overlay.
        ActionBar.getInstance().removeAnimationListener(this);

        if (prefsRegistered) {
            prefsRegistered = false;
            AppConfig.getInstance().unregPrefListener(prefsListener);
        }
        // persist to internet
        saveInternetSettings();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registers for connection changes and syncs the indicator with the scene player. Settings
        // load here only when the action bar is not animating; otherwise onAnimationFinished
        // starts the load.
        super.onResume();
        ActionBar.getInstance().addAnimationListener(this);
        if (!prefsRegistered) {
            AppConfig.getInstance().regPrefListener(prefsListener);
            prefsRegistered = true;
        }
        sceneIndicator.setCurrentPage(customizeLayout.getSceneIndex(), true);
        if (!ActionBar.getInstance().isAnimating()) {
            initialized = true;
            initSettings();
        }
    }

    /**
     * Both are set once by layoutListener and stay 0 until then, so touches before the first
     * layout are compared against 0.
     */
    private int scrollOffsetY;
    private int windowY;

    /**
     * Runs once, after the first layout. When the tuner overlaps the scene content (offset at most
     * 0), the margin is the overlap plus a fixed dimension. Otherwise the scene is centered in the
     * space left: for example a screen height of 2000, a status bar of 60, a tuner of 700 and
     * content of 1000 give (2000 - 60 - 700 - 1000) * 0.5 = 120. The buttons of scenes 1 to 4 are
     * moved down by the margin so they follow the shifted scene, and the touch limits are
     * recorded.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Removed before the isAdded check, so the listener never runs a second time even when
            // the fragment is detached.
            tunerLayer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            if (!isAdded()) {
                return;
            }
            View content = customizeLayout.getBackgroundView();
            Rect contentRect = new Rect();
            content.getGlobalVisibleRect(contentRect);
            Rect tunerRect = new Rect();
            tunerLayer.getGlobalVisibleRect(tunerRect);

            int offset = tunerRect.top - contentRect.bottom;
            // For example, a tuner top of 900 and a content bottom of 950 give -50, so the scene
            // moves up by 50 less the margin dimension.
            boolean addScene = offset <= 0;
            int marginTop;
            if (addScene) {
                marginTop = offset + getResources().getDimensionPixelSize(R.dimen.customize_image_setup_margin_bottom);
            } else {
                marginTop = (int) ((Utils.getScreenHeight(tunerLayer.getContext()) - AppConfig.getInstance().getStatusBarHeight() - tunerRect.height() - contentRect.height()) * 0.5f);
            }
            customizeLayout.setTopMargin(marginTop, addScene);

            CapsuleButton[] buttons;
            buttons = sceneButtons.get(1);
            if (buttons != null) {
                for (int i = 0; i < buttons.length; ++i) {
                    if (buttons[i] == null) {
                        continue;
                    }
                    float helpYTransfrom = buttons[i].getTranslationY();
                    helpYTransfrom = helpYTransfrom + marginTop;
                    buttons[i].setTranslationY(helpYTransfrom);
                }
            }

            buttons = sceneButtons.get(2);
            if (buttons != null) {
                for (int i = 0; i < buttons.length; ++i) {
                    if (buttons[i] == null) {
                        continue;
                    }
                    float helpYTransfrom = buttons[i].getTranslationY();
                    helpYTransfrom = helpYTransfrom + marginTop;
                    buttons[i].setTranslationY(helpYTransfrom);
                }
            }

            buttons = sceneButtons.get(3);
            if (buttons != null) {
                for (int i = 0; i < buttons.length; ++i) {
                    if (buttons[i] == null) {
                        continue;
                    }
                    float helpYTransfrom = buttons[i].getTranslationY();
                    helpYTransfrom = helpYTransfrom + marginTop;
                    buttons[i].setTranslationY(helpYTransfrom);
                }
            }

            buttons = sceneButtons.get(4);
            if (buttons != null) {
                for (int i = 0; i < buttons.length; ++i) {
                    if (buttons[i] == null) {
                        continue;
                    }
                    float helpYTransfrom = buttons[i].getTranslationY();
                    helpYTransfrom = helpYTransfrom + marginTop;
                    buttons[i].setTranslationY(helpYTransfrom);
                }
            }

            // The touch handler adds this margin back to event y, and windowY marks where the
            // tuner begins in the window.
            scrollOffsetY = marginTop;
            int[] poss = new int[2];
            tunerLayer.getLocationInWindow(poss);
            windowY = poss[1];
        }
    };

    /**
     * Shows a scene's buttons one at a time: each run shows the next button and posts itself again
     * 100 ms later until the array ends or cancel is called. With four buttons they appear at
     * about 0, 100, 200 and 300 ms. start must be called before the first run, since run reads the
     * array it sets.
     */
    private static class ButtonSequencer implements Runnable {
        private WeakReference<SetupPage> pageRef;
        private CapsuleButton[] buttons;
        private int i = 0;
        private boolean cancelled;

        public ButtonSequencer(SetupPage mPage) {
            this.pageRef = new WeakReference<>(mPage);
        }

        /**
         * Cancelling only sets a flag; a step already queued still runs but returns without
         * showing a button or posting again.
         */
        public void cancel() {
            cancelled = true;
        }

        /**
         * Resetting the position and the flag lets the same runnable be reused for a new scene
         * right after a cancel.
         */
        public void start(CapsuleButton[] buttons) {
            this.buttons = buttons;
            i = 0;
            cancelled = false;
        }

        @Override
        public void run() {
            if (i < buttons.length && !cancelled) {
                // The index moves forward before the null check, so null slots use up a step and
                // the pause is kept between the real buttons.
                int current = i++;
                if (buttons[current] != null) {
                    buttons[current].show();
                }
                SetupPage mPage = pageRef.get();
                if (mPage != null) {
                    mPage.mainHandler.postDelayed(this, 100);
                }
            }
        }
    }

    /**
     * Starts the settings load only when onResume skipped it because the action bar was animating;
     * marking it done stops a second load later.
     */
    @Override
    public void onAnimationFinished() {
        if (!initialized) {
            initSettings();
        }
        initialized = true;
    }

    @Override
    public void onAnimationStarted() {
    }

    /**
     * Scans the groups in order and returns the first button whose view id matches, writing its
     * group index into resultSceneIndex[0]. A non-positive id, a null layout or no match returns
     * null and leaves the out value unchanged.
     */
    private CapsuleButton findSceneButtonById(CapsuleButton[][] scenes, int defaultFocusId, int[] resultSceneIndex) {
        if (defaultFocusId <= 0) {
            AppLog.warn("SetupPage findSceneIndexWithButtonId:skip (button id <= 0)" + defaultFocusId);
            return null;
        }
        if (scenes == null) {
            AppLog.warn("SetupPage findSceneIndexWithButtonId:skip (scenes is null)" + defaultFocusId);
            return null;
        }

        for (int i = 0, len = scenes.length; len > i; ++i) {
            for (int k = 0, cl = scenes[i].length; cl > k; ++k) {
                // Null slots count as id 0, which can never match because non-positive ids were
                // rejected above.
                int tmpId = scenes[i][k] != null ? scenes[i][k].getId() : 0;
                if (defaultFocusId == tmpId) {
                    AppLog.debug("SetupPage findSceneIndexWithButtonId:" + i + "," + scenes[i][k]);
                    resultSceneIndex[0] = i;
                    return scenes[i][k];
                }
            }
        }
        AppLog.warn("SetupPage findSceneIndexWithButtonId:skip (can't find button id)" + defaultFocusId);
        return null;
    }
}
