/*
 * MainActivity is the single host for the main screen: it builds the pager, side menu and view
 * models, binds the scooter service, and reacts to app state as it changes. Most live behaviour
 * arrives through prefListener, which AppConfig calls for every changed preference key. Each key
 * is routed to pager refreshes, dialogs, notifications or a Bluetooth pattern upload. A second
 * path is handleIntent, which turns local broadcast actions into logout, sign-in, map bottom-sheet
 * and wet-mode dialog handling. onResume consumes one-shot intent extras such as page switches,
 * proximity, surveys and wet mode, while onPause flips inResume and schedules refreshRunnable. The
 * handler on the main looper and the inResume flag are the state these paths share, so background
 * polling and auto-upload only run in the lifecycle phase each expects.
 */
package com.galmetia.smartclient;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.galmetia.smartclient.appwidget.WidgetDataRepository;
import com.galmetia.smartclient.appwidget.WidgetHelper;
import com.galmetia.smartclient.auth.GoogleSignInFragment;
import com.galmetia.smartclient.battexp.MapAppLinkParser;
import com.galmetia.smartclient.battexp.MapDetailFragment;
import com.galmetia.smartclient.btservice.FotaManager;
import com.galmetia.smartclient.btservice.BTScooterInfoRepository;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.command.SettingSyncCommand;
import com.galmetia.smartclient.cache.WebApiCache;
import com.galmetia.smartclient.card.impl.BatteryCard;
import com.galmetia.smartclient.card.impl.FotaScooterCard;
import com.galmetia.smartclient.card.impl.LearningNotificationCard;
import com.galmetia.smartclient.card.impl.WarningCard;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.control.ProgressDialog;
import com.galmetia.smartclient.control.ble.MainPageTabAdapter;
import com.galmetia.smartclient.dev.DevDataProvider;
import com.galmetia.smartclient.device.DeviceProvider;
import com.galmetia.smartclient.device.ScooterConnection;
import com.galmetia.smartclient.message.fcm.GoogleFirebaseMessagingService;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.EncryptionManager;
import com.galmetia.smartclient.model.Reservation;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.noti.HomeChargerNotification;
import com.galmetia.smartclient.noti.ReserveBattNotiWorker;
import com.galmetia.smartclient.settings.SettingsPage2;
import com.galmetia.smartclient.setup.FotaScooterPage;
import com.galmetia.smartclient.setup.ChargerRegistry;
import com.galmetia.smartclient.setup.PatternsManager;
import com.galmetia.smartclient.setup.SoundPatternManager;
import com.galmetia.smartclient.dashboard2.ExpandableOverlay;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.customize.MainController;
import com.galmetia.smartclient.customize.MainPagerController;
import com.galmetia.smartclient.util.AnimationPlayerManager;
import com.galmetia.smartclient.util.BluetoothHelper;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.LocationHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TaskManager;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.presentation.events.settings.SettingsChangeDispatcher;
import com.galmetia.smartclient.presentation.events.settings.handlers.BlePairedNotifyHandler;
import com.galmetia.smartclient.presentation.events.settings.handlers.BtPairedNotifyHandler;
import com.galmetia.smartclient.presentation.events.settings.handlers.KeyTriggeredAction;
import com.galmetia.smartclient.util.events.settings.handlers.LandingViewModelBinder;
import com.galmetia.smartclient.notify.NotificationHelper;
import com.galmetia.smartclient.task.UpdateScooterNicknameTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.webapi.model.ErrorCodeBehaviorMapping;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.GetHomeChargerListOutData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.uilibgtc.landing.LandingViewModel;
import com.galmetia.uilibgtc.landing.ScooterAbnormalViewModel;
import com.galmetia.uilibgtc.landing.ScooterResViewModel;
import com.galmetia.uilibgtc.landing.ScooterResViewModelFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.common.base.Strings;
import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.maintenance.Usage;
import app.log.AppLog;
import kit.base.util.log.FileLogger;
import app.monitor.NetworkMonitor;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseBroadcastActivity
    implements
        DeviceProvider
{
    private static final String TAG = "MainActivity";
    /**
     * Starts at Integer.MAX_VALUE and is overwritten by each onCreate with the real display height
     * minus the usable height. Being static, it can be read without an activity reference and
     * keeps the value from the most recently created instance.
     */
    public static int softwareFooterHeight = Integer.MAX_VALUE;
    private ScooterResViewModel scooterViewModel;
    private LandingViewModel landingViewModel;
    private Disposable scooterChangeSubscription;
    /**
     * Scooter id that onScooterChanged last acted on; isSameScooter compares against it so
     * repeated notifications for the same default scooter do not restart the sync interval.
     */
    private String lastScooterId;
    private MainController mainController;
    private MainPageTabAdapter pagerAdapter;
    private SideMenuView sideMenu;
    /**
     * True only between onResume and onPause. The connection-state branch of prefListener needs it
     * true before auto-uploading patterns, and refreshRunnable needs it false before polling the
     * battery in the background.
     */
    private boolean inResume;
    /**
     * Created by syncBtPatterns only when an upload is actually sent; the progress callbacks check
     * it for null before updating it.
     */
    private ProgressDialog uploadingDialog;
    /**
     * Snapshot of feature 100 taken in initContent; prefListener compares against it so the pager
     * is rebuilt only when the value really flips, not on every DefScooter or dashboard-tab write.
     */
    private boolean dashboardEnabled;
    /**
     * Null until the first onLowMemory call, then the time of the latest one; static, so it
     * outlives the activity instance that recorded it.
     */
    public static DateTime lastLowMemoryTime;
    /**
     * Static so the static handleAppLinkUri can set it without an activity instance; instances
     * read it through isBatteryJamPending and reset it through clearBatteryJam.
     */
    private static boolean batteryJamPending;
    /**
     * Main-looper handler that every deferred UI step in this class goes through: refreshRunnable,
     * animRunnable, upload progress updates and permission toasts.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by onStop and consumed once by the next onResume, which then asks the service to restart
     * BLE if it is disconnected.
     */
    private boolean stopped = false;
    private final SettingsChangeDispatcher settingsHandler = new SettingsChangeDispatcher();
    /**
     * prefListener hands each changed key to this handler and to secondPrefHandler; the method
     * references are what the handlers run, so scooter-change and pairing reactions start here and
     * not in the key chain below.
     */
    private final KeyTriggeredAction firstPrefHandler = new BlePairedNotifyHandler(MainActivity.this::onScooterChanged);
    private final KeyTriggeredAction secondPrefHandler = new BtPairedNotifyHandler(MainActivity.this::onPairedStateChanged);
    /**
     * Registered with AppConfig in onCreate through regMainActivity and unregistered in onDestroy.
     * The whole body runs inside one try/catch, so an exception while handling one key is logged
     * rather than thrown back to the preference writer, and later keys still arrive.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // Returns false when a pattern feature is enabled but its store is empty: feature 0 with
        // ChargerRegistry size at or below 0, or feature 1 with no sound themes. With both
        // features disabled it returns true, so auto-upload is not blocked by empty stores the
        // scooter does not use.
        private boolean checkPatternCount(){
//check pattern is Ok.
            if (CustomizeMgr.getInstance().isFeatureEnabled(0) &&
                    (ChargerRegistry.getInstance().size() <=0)){
                AppLog.debug("checkPatternCount: false (LightPatternManager < 0)");
                return false;
            }
            if (CustomizeMgr.getInstance().isFeatureEnabled(1) &&
                    (SoundPatternManager.getInstance().getThemeCount() <=0)){
                AppLog.debug("checkPatternCount: false (SoundPatternManager < 0)");
                return false;
            }
            return true;
        }
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // React to preference change ...
            try{
                // Logs the listener and activity identity hashes so entries from a stale listener
                // or a recreated activity can be told apart.
                AppLog.log(TAG, "onSharedPref:" +  key + " (lis="+ (MainActivity.this.prefListener !=null ? MainActivity.this.prefListener.hashCode() : null)
                        + ", act=" + (MainActivity.this!=null ? MainActivity.this.hashCode() : null) +")");
                // Newer Android versions deliver a null key after SharedPreferences.clear(); every
                // branch below compares the key, so the listener stops before any of them.
                if(key == null){
                    return;
                }
                // The two pairing handlers and the settings dispatcher see every non-null key
                // before and after the dispatcher pushes the change into landingViewModel,
                // independent of the specific branches that follow.
                firstPrefHandler.trigger(key);
                settingsHandler.dispatch(key, landingViewModel);
                secondPrefHandler.trigger(key);
                if(key.equals("AppSettings_engine_on_time")) {
                    // Only a MainPage that is currently active is told about the change, with
                    // FotaScooterCard as the card to refresh; on any other page the change is not
                    // forwarded.
                    HostedFragment activePg = NaviUtils.activePage;
                    if(activePg instanceof  MainPage){
                        ((MainPage)activePg).onNewScooterArrived(FotaScooterCard.class);
                    }
                }
                else if(key.equals("AppSettings_ChangeKey_KeyData")){
                    boolean is_sup_nfc_key = SettingsPage2.isEcuBtVersionSupported();
                    boolean is_s_uncture = SettingsPage2.isKeyChangedOrEcuSupport();
                    AppLog.log(TAG, "ch_key val="+ sharedPreferences.getStringSet(key, null)
                            + "," + is_sup_nfc_key
                            + "," + is_s_uncture
                            + "," + (mainController!=null ? mainController.hashCode() : null)
                    );
                    // The pager is rebuilt only when the controller exists and both SettingsPage2
                    // checks pass; otherwise the key change is only logged.
                    if((mainController!=null) &&
                            is_sup_nfc_key && is_s_uncture){
                        mainController.refreshPager();
                    }
                }
                else if(key.equals("AppSettings_onboard_charger_detect")){
                    AppLog.log(TAG, "AppSettings_onboard_charger_detect:" + AppConfig.getInstance().getOnboardChargerDetect()
                    );
                }
                else if(key.equals("AppSettings_FotaUpdate_Show_Os_Notify")){
                    FotaScooterPage.showFotaNotify();
                }
                else if(key.equals("AppSettings_BTClientConnectionState") ||
                        key.equals("AppSettings_BLEClientConnectionState")){
                    // only one of the two connection states is relevant for the current scooter type
                    boolean skipCheck = false;
                    boolean patternSyncStarted = false;
                    // With feature 101 disabled only the BT key is acted on, and with it enabled
                    // only the BLE key, so one physical connection change does not run the upload
                    // logic twice.
                    if(!AppConfig.getInstance().isFeature101Enabled()){
                        if(key.equals("AppSettings_BLEClientConnectionState")){
                            AppLog.debug(TAG +":onSharedPreferenceChanged:(bt/ble changed) skip "
                                    + "(only check PREF_BT_CLIENT_CONNECTION_STATE) for AX");
                            skipCheck = true;
                        }
                    }else{
                        if(key.equals("AppSettings_BTClientConnectionState")){
                            AppLog.debug(TAG +":onSharedPreferenceChanged:(bt/ble changed) skip "
                                    + "(only check PREF_BLE_CLIENT_CONNECTION_STATE) for BX, VAVE");
                            skipCheck = true;
                        }
                    }
                    // Auto-upload needs all of: the key not skipped, the activity resumed, an
                    // unlocked connection and non-empty pattern stores. Within that, no pending
                    // light or sound id means nothing to do. A never-shown dialog asks the user
                    // first, and enabled auto-upload syncs directly. Otherwise the pending ids are
                    // cleared so they are not uploaded later. Example: pids null but spid set
                    // skips the first branch and reaches the dialog or sync branch.
                    if(!skipCheck && inResume
                            && ScooterServiceBinder.getInstance().isScooterUnlockedConnect()
                            && checkPatternCount()){
                        UUID[] pids = AppConfig.getInstance().getAutoUploadLightIds();
                        UUID spid = AppConfig.getInstance().getAutoUploadSoundId();
                        if((pids ==null)&&(spid ==null)){
                            AppLog.log(TAG, "onSharedPreferenceChanged:(bt/ble changed) "
                                    + "skip (id is null)," + pids);
                        }else if(!AppConfig.getInstance().isAutoUploadBtDbShown()){
                            AppLog.debug(TAG +":onSharedPreferenceChanged:(bt/ble changed) "
                                    + "call showAutoUploadDialog() "
                                    + "(isAutoUploadDBShown() is false)");
                            showAutoUploadDialog();
                            patternSyncStarted = true;
                        }else if(AppConfig.getInstance().isAutoUploadBt()){
                            AppLog.debug(TAG +":onSharedPreferenceChanged:(bt/ble changed) "
                                    + "call syncBTPatterns() "
                                    + "(isEnableAutoUpload() is true)");
                            MainActivity.this.syncBtPatterns();
                            patternSyncStarted = true;
                        }else{
                            AppLog.debug(TAG +":onSharedPreferenceChanged:(bt/ble changed) "
                                    + "set ids to null "
                                    + "(isEnableAutoUpload() is false)");
                            AppConfig.getInstance().setAutoUploadLightIds(null);
                            AppConfig.getInstance().setAutoUploadSoundId(null);
                        }
                    }else{
                        AppLog.log(TAG,"onSharedPreferenceChanged:(bt/ble changed)"
                                + "," +inResume
                                + "," +ScooterServiceBinder.getInstance().isScooterUnlockedConnect()
                                + "," +ChargerRegistry.getInstance().size()
                                + "," +SoundPatternManager.getInstance().getThemeCount()
                                + "," +checkPatternCount()
                                + "," +skipCheck
                        );
                    }
                    // A settings query and upload still runs for a relevant connection change that
                    // did not start a pattern sync, including when the activity is in the
                    // background, as long as the scooter is connected unlocked.
                    if(!skipCheck && !patternSyncStarted && ScooterServiceBinder.getInstance().isScooterUnlockedConnect()){
                        AppLog.debug(TAG+":onSharedPreferenceChanged:(bt/ble changed), querySettingsAndUploadToServer()");
                        SettingsPage2.querySettingsAndUpload();
                    }
                    // Removing before posting keeps at most one pending refreshRunnable; each
                    // relevant connection change restarts the 60-second countdown for the
                    // background battery poll.
                    handler.removeCallbacks(refreshRunnable);
                    handler.postDelayed(refreshRunnable, 1000 * 60);
                }
                else if(key.equals("AppSettings_LearningLastMsg")){
                    try{
                        // The stored message must be exactly three ints; elements 1 and 2 form the
                        // code pair looked up in ErrorsMapping, and element 0 is not read here.
                        int[] learning_data = AppConfig.getInstance().getLearningLastMsg();
                        if((learning_data != null)
                                && (learning_data.length == 3)){
                            ErrorCodeBehaviorMapping hint_of_msg = ErrorsMapping.getInstance()
                                    .getErrorItemByCode(learning_data[1], learning_data[2]);
                            if(hint_of_msg != null){
                                String msg = hint_of_msg.getDescription();
                                // The OS notification depends on the mapping's
                                // TriggerOSNotification flag, but the active MainPage is refreshed
                                // for any mapping with a non-null description.
                                boolean bNotify = hint_of_msg
                                        .TriggerOSNotification;
                                if(msg != null){
                                    if(bNotify){
                                        LearningNotificationCard.ShowLearningNotify(msg);
                                    }else{
                                        AppLog.verbose("LearningNotificationCard: "
                                                + "skip notify (bNotify is flase)");
                                    }
                                    HostedFragment activePg = NaviUtils.activePage;
                                    if(activePg instanceof  MainPage){
                                        ((MainPage)activePg).onNewScooterArrived(LearningNotificationCard.class);
                                    }
                                }
                            }else{
                                AppLog.error(TAG + ":PREF_LEARNING_LAST_MSG: skip" +
                                        " (errMapping is null)" +
                                        learning_data[1] + "," + learning_data[2]);
                            }
                        }else{
                            AppLog.error(TAG +":PREF_LEARNING_LAST_MSG: skip"
                                    + " (size is wrong)"
                                    + ((learning_data != null)?learning_data.length:null));
                        }
                    }catch(Exception e){
                        AppLog.error(TAG + ":PREF_LEARNING_LAST_MSG:" + e
                                +"," + Utils.getStackTrace(e));
                    }
                }
                else if(key.equals("AppSettings_HomeChargerNotification")){
                    // fromJson is assumed to yield a Data object; any parse failure falls to the
                    // outer catch and is logged. State 4 replaces the cached charger list with a
                    // freshly built output object serialised to JSON. States 1, 3 and 14 open
                    // their dialogs, and other states are only logged.
                    String ntf_data_json = AppConfig.getInstance().getHomeChargerNotification();
                    int state = HomeChargerNotification.fromJson(ntf_data_json).Data.State;
                    AppLog.log("HcLog:", TAG + ":HcNotify:" + state);
                    MainActivity.this.getApplicationContext();
                    if(4 == state){
                        //should call getHomeChargerList
                        WebApiCache.getInstance().setHomeChargerList((new GetHomeChargerListOutData()).toJson(), null, true);
                    }else if(1 == state){
                        DialogHelper.showHomeChargerFullyChargedDialog(MainActivity.this);
                    }
                    else if(3 == state){
                        DialogHelper.showHomeChargerDetachedDialog(MainActivity.this);
                    }else if(14 == state){
                        DialogHelper.showHomeChargerFotaFailedDialog(MainActivity.this);
                    }
                }
                else if("AppSettings_DefScooter".equalsIgnoreCase(key) ||
                        "AppSettings_check_dashboard_tab".equalsIgnoreCase(key)){
                    boolean enabled = CustomizeMgr.getInstance().isFeatureEnabled(100);
                    if(enabled != dashboardEnabled){
                        AppLog.log(TAG, "recreate since dashboard setting is changed "
                                + dashboardEnabled+" to "+enabled + " " +
                                CustomizeMgr.getInstance());
                        dashboardEnabled = enabled;
                        mainController.refreshPager();//dashboardSettings changed.
                    }
                }
                else if("AppSettings_peeripheral_support".equalsIgnoreCase(key)
                ){
                    // The pager rebuild is skipped with an error log when the controller is null,
                    // for example after onDestroy has cleared it.
                    if(mainController != null){
                        mainController.refreshPager();
                    }else{
                        AppLog.error(TAG + " PREF_PERIPHERAL_SUPPORT skip(mMainController is null)");
                    }
                }
                // Kept outside the if/else chain so a DefScooter change runs both the dashboard
                // check above and this resource validation for the new default scooter.
                if((scooterViewModel != null) && "AppSettings_DefScooter".equalsIgnoreCase(key)){
                    scooterViewModel.validateResource(AppConfig.getInstance().getDefScooter());
                }
            }catch(Exception ex){
                AppLog.error(TAG+"onShare:"+ex+","+Utils.getStackTrace(ex));
            }
        }

    };
    /**
     * Background battery poll: it runs only while the scooter is connected unlocked and the
     * activity is not resumed. It queries the capacity and reposts itself 60 seconds later. When
     * either condition fails it stops rescheduling, and onResume removes any pending run.
     */
    protected Runnable refreshRunnable = new Runnable() {
        public void run() {
            AppLog.debug(" [MainActivity] refresh QueryBatCap(background) unlock_con="
                    + ScooterServiceBinder.getInstance().isScooterUnlockedConnect() + "," + inResume);
            if(ScooterServiceBinder.getInstance().isScooterUnlockedConnect()
                    && !inResume){
                BatteryCard.queryBtBatteryCapacity();
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 1000 * 60);
            }
        }
    };
    /**
     * Set when a survey result comes back while this activity is the task root; onDestroy then
     * relaunches the current intent through the application context.
     */
    protected boolean restartOnDestroy = false;
    /**
     * Results from onRequestPermissionsResult are fanned out to every entry, whatever the request
     * code; entries are added and removed through addPermissionListener and
     * removePermissionListener.
     */
    protected ArrayList<PermissionResultListener> permissionListeners = new ArrayList<>();
    /**
     * One toast slot shared by the permission and proximity messages; each new toast cancels the
     * previous one so messages replace rather than queue.
     */
    private Toast toast;
    /**
     * Set when the map detail sheet is shown by handleIntent; the collapse, expand and rating
     * actions skip when it is still null.
     */
    private MapDetailFragment bottomSheetPage;
    private ViewGroup bottomSheetGroup;
    /**
     * Created lazily by getCalibrateTip the first time it is requested.
     */
    private ExpandableOverlay calibrateTip;
    /**
     * The track URL extra is handled for any intent that has data, before the app-link prefix
     * test, so tracking works even for non-app-link data. Navigation also needs an OAuth token.
     * onResume calls this on every resume with the current intent.
     */
    private void checkAppLink(Intent intent)
    {
        if(intent==null){
            AppLog.debug(" checkAppLink(): skip (intent is null)");
            return;
        }
        if(intent.getData() == null)
        {
            AppLog.debug(" checkAppLink(): skip (getData is null)");
            return;
        }
        Uri uri = intent.getData();
        String url = uri.toString();
        handleTrackUrl(intent);
        if (!url.startsWith("https://app.vendor.example")) {
            AppLog.debug(" checkAppLink(): skip (getData not applink)");
            return;
        }
        if(AppConfig.getInstance().getOAuth2Token() == null)
        {
            AppLog.debug(" checkAppLink(): skip (oAuth is null)");
            return;
        }
        handleAppLinkUri(this, uri);
    }
    private void handleTrackUrl(Intent intent) {
        // The TrackUrl extra is blanked and the intent stored back with setIntent, so a later
        // resume reading the same intent does not send it again; the blanked value fails
        // URLUtil.isValidUrl.
        if (intent.getExtras() == null){
            return;
        }
        String trackUrl = intent.getExtras().getString("TrackUrl");
//reset track url.
        intent.putExtra("TrackUrl", "");
        setIntent(intent);
        if (!URLUtil.isValidUrl(trackUrl)) {
            return;
        }
        TrackHelper.sendTrackUrl(trackUrl);
    }

    /**
     * The subscription result is discarded; the effect that matters is the repository refresh
     * inside createBtStateObservable once the connection state is first emitted.
     */
    private void onPairedStateChanged() {
        AppLog.log(TAG,"doOnPairedStateChange");
        createBtStateObservable().subscribe();
    }

    /**
     * Sequence on a real change: record the new id, stop the interval sync and dispose any earlier
     * pending restart. After 1.5 seconds the scooter cache is cleared and the interval restarted,
     * then the BT state chain adds its own 2-second delay before refreshing the repository.
     * Example: a change at t=0 restarts the interval at about 1.5 s and refreshes scooter info at
     * about 3.5 s.
     */
    private void onScooterChanged() {
        AppLog.log(TAG,"doOnScooterChanged");
        String newId = currentScooterId();
        AppLog.log(TAG,"LastScooterID<" + lastScooterId + ">, currentScooterID<" + currentScooterId()
                + ">");
        if(isSameScooter(currentScooterId())) {
            AppLog.log(TAG, "Skip doOnScooterChanged action because is not really scooter changed");
            return;
        }
        updateLastScooter(newId);
        AppLog.log(TAG, "Scooter change stop IntervalProcess and wait 1.5 sec to restart.");
        App.getDIComponent().getIntervalInfoSyncManager().stopInterval();
        // Disposing the previous subscription means two quick changes produce one restart, timed
        // from the latest change.
        disposeScooterChange();
        scooterChangeSubscription = Single
                .create((__) ->{
                    AppConfig.getInstance().cleanScooterInfoCache();
                    App.getDIComponent().getIntervalInfoSyncManager().startInterval();
                    __.onSuccess(Boolean.TRUE);
                })
                .delaySubscription(1500, TimeUnit.MILLISECONDS)
                .flatMap((o) -> mapToBtState(o))
                .subscribe();
    }

    /**
     * Takes only the first connection value, or errors if the stream completes empty as
     * firstOrError does. It waits 2 seconds before subscribing and refreshes
     * BTScooterInfoRepository whether the value is true or false. Work runs on the io scheduler
     * and delivers on the main thread.
     */
    private Single createBtStateObservable() {
        return ScooterServiceBinder.getInstance().isConnectedAsync().firstOrError()
                .delaySubscription(2, TimeUnit.SECONDS)
                .doOnSuccess((__) -> ((BTScooterInfoRepository) App.getDIComponent().getBTScooterInfoRepository()).refresh())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns null when there is no default scooter or it has no id; isSameScooter treats null as
     * always different.
     */
    private String currentScooterId() {
        return AppConfig.getInstance().getDefScooter() != null && AppConfig.getInstance().getDefScooter().getId() != null
                ? AppConfig.getInstance().getDefScooter().getId().toString() : null;
    }

    /**
     * Acts only on the widget DO action carrying a controlType extra. OPEN_MAP opens the map, and
     * the lock, unlock, trunk and info types all open the dashboard with false. Any other constant
     * in the enum falls through without navigating.
     */
    private void handleAppWidgetIntent(Intent intent) {
        if("com.galmetia.smartclient.appwidget.DO".equals(intent.getAction()))
        {
            AppLog.log(TAG, "Appwidget intent received");
            if(intent.hasExtra("controlType"))
            {
                WidgetHelper.ControlType t = WidgetHelper.ControlType.valueOf(intent.getStringExtra("controlType"));
                AppLog.log(TAG, "Appwidget intent received <" + t + ">");
                switch(t){
                    case OPEN_MAP:
                        NaviUtils.toMap(this);
                        break;
                    case OPEN_TRUNK:
                    case LOCK:
                    case UNLOCK:
                    case SHOW_INFO:
                        NaviUtils.toDashboard(this, false);
                        break;
                }
            }
        }
    }

    /**
     * Builds the controller before the adapter: setup wires the pager views and fragment anchor,
     * then bind attaches the tab adapter. dashboardEnabled is captured here as the baseline
     * prefListener compares against.
     */
    private void initContent(ViewGroup mainGroup, Bundle savedInstanceState) {
        AppLog.log(TAG,"initContent +");
        mainController = new MainController();
        FragmentManager fm = getSupportFragmentManager();
        dashboardEnabled = CustomizeMgr.getInstance().isFeatureEnabled(100);
        MainPagerController pagerControll = new MainPagerController(
                mainGroup.findViewById(R.id.content_pager),
                mainGroup.findViewById(R.id.content_tab),
                mainGroup.findViewById(R.id.tab_indicator),
                mainGroup.findViewById(R.id.tab_show_hide_indicator),
                mainGroup.findViewById(R.id.ble_pair_bar),
                savedInstanceState
        );
        mainController.setup(fm, mainGroup, R.id.fragment_anchor_menu_content, pagerControll);
        pagerAdapter = new MainPageTabAdapter(getApplicationContext(), fm, this.getResources());
        mainController.bind(pagerAdapter);
        AppLog.log(TAG,"initContent -");
    }

    /**
     * The ViewModel is scoped to this activity through the DI-provided factory. The supplier is
     * evaluated on demand, so it reflects the default scooter at the time the view model asks:
     * true only when one exists and has app feature 11 enabled.
     */
    private void initLandingViewModel() {
        landingViewModel = new ViewModelProvider(this, App.getDIComponent().getLandingViewModelProvider())
                .get(LandingViewModel.class);
        (new LandingViewModelBinder()).bind(landingViewModel);
        landingViewModel.setShouldRequestProvider(()->
                AppConfig.getInstance().getDefScooter() != null
                        && AppConfig.getInstance().getDefScooter().isAppFeatureEnabled(11)
        );
    }

    /**
     * ViewModelProvider.get creates the view model in this activity's scope on first call, so it
     * exists for fragments that request the same class.
     */
    private void initScooterAbnormalViewModel() {
        ViewModelProvider svmp = new ViewModelProvider(this, App.getDIComponent().provideScooterAbnormalViewModelProvider());
        ScooterAbnormalViewModel scooterAbnormalViewModel = svmp.get(ScooterAbnormalViewModel.class);
    }

    /**
     * The factory receives the customization manager and the resource provider; scooterViewModel
     * is later validated against the default scooter in onStart and on DefScooter changes.
     */
    private void initScooterViewModel() {
        ScooterResViewModelFactory svmp = new ScooterResViewModelFactory(CustomizeMgr.getInstance(), App.getDIComponent().IScooterResProvider());
        scooterViewModel = new ViewModelProvider(this, svmp).get(ScooterResViewModel.class);
    }

    /**
     * Both ids must be non-empty and equal; a change from or to no scooter always counts as a
     * change. Example: last "a" and new null gives false, so onScooterChanged proceeds and stores
     * null.
     */
    private boolean isSameScooter(String newId) {
        return
                !Strings.isNullOrEmpty(lastScooterId)
                        && !Strings.isNullOrEmpty(newId)
                        && lastScooterId.equals(newId);

    }

    private boolean hasOAuth(){
        return AppConfig.getInstance().getOAuth2Token() != null;
    }

    /**
     * The value from the first Single is ignored; it only serves as the trigger for the
     * connection-state chain.
     */
    private SingleSource mapToBtState(Object o) {
        return createBtStateObservable();
    }

    /**
     * Used as the cancel listener of the Play services error dialog, so backing out of that dialog
     * closes the activity.
     */
    private void finishOnDialogCancel(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        finish();
    }
    /**
     * Fine location gets its own explanatory message; every other permission shares the generic
     * runtime permission error.
     */
    private void showPermissionToastMsg(String permission){
        if(toast != null){
            toast.cancel();
            toast = null;
        }
        int msgResId;
        if(permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)){
            msgResId = R.string.db_request_location_auth_description;
        }
        else{
            msgResId = R.string.android_runtime_permission_error;
        }
        toast = Toast.makeText(this, msgResId, Toast.LENGTH_SHORT);
        toast.show();
    }
    /**
     * Rebuilds the stored list without every entry equal to surveyHash, so duplicates are removed
     * too; example ["a","b","a"] minus "a" leaves ["b"]. Empty input returns early, and any
     * exception, such as a null stored list, is only logged.
     */
    public static void removeSurvey(String surveyHash) {
        if(TextUtils.isEmpty(surveyHash)){
            return ;
        }

        try{
            String[] hashes = AppConfig.getInstance().getSurveyHashList();
            ArrayList<String> newHashes = new ArrayList<>();
            for(String e :  hashes){
                if(!surveyHash.equals(e)){
                    newHashes.add(e);
                }
            }
            String[] av = newHashes.toArray(new String[newHashes.size()]);
            AppConfig.getInstance().setSurveyHashList(av);
        }catch(Exception ex){
            AppLog.debug("removeSurvey:" + ex + "," + Utils.getStackTrace(ex));
        }
    }
    /**
     * Positive runs syncBtPatterns, which itself marks the dialog shown and enables auto-upload.
     * Negative marks it shown, disables auto-upload and clears both change flags. Either answer
     * stops prefListener from offering the dialog again.
     */
    private void showAutoUploadDialog()
    {
        DialogHelper.showAutoUploadSettingDialog(this, new DialogHelper.PosNegListener() {
            @Override
            public void onPosClicked() {
                MainActivity.this.syncBtPatterns();
            }
            @Override
            public void onNegClicked() {
                AppConfig.getInstance().setAutoUploadBtDbShown(true);
                AppConfig.getInstance().setAutoUploadBt(false);
                AppConfig.getInstance().setLightSettingChangeFlag(false);
                AppConfig.getInstance().setSoundSettingChangeFlag(false);
            }
        });
    }
    /**
     * Long duration, unlike the permission toast; used by onResume when a proximity-enable intent
     * arrives without Bluetooth or without any scooter connection.
     */
    private void showProximityTimeoutToast(){
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(this, R.string.proximity_timeout_notification_bt_disconnect_when_click_toast, Toast.LENGTH_LONG);
        toast.show();
    }
    /**
     * Silently returns unless there is a default scooter with a named model and a stored email.
     * Malformed custom-variable JSON is logged and replaced by an empty object. ScooterID,
     * ScooterModel and Email then overwrite any same-named keys from the caller. Request code 2001
     * is what onActivityResult matches to handle the survey's return.
     */
    private void showSurvey(String surveyHash, String customVariablesJsonStr) {

        AppLog.log(TAG, "showSurvey"
                + " surveyHash:" + surveyHash
                + " customVariables:" + customVariablesJsonStr
                + ", isTaskRoot=" + this.isTaskRoot());
        try {
            ScooterData currentScooterData = AppConfig.getInstance().getDefScooter();
            if (currentScooterData == null) {
                AppLog.debug("takeSurvey: skip (no scData)");
                return;
            }
            if(currentScooterData.getModel() == null){
                AppLog.debug("takeSurvey:skip (no model)");
                return;
            }
            if(TextUtils.isEmpty(currentScooterData.getModel().Name)) {
                AppLog.debug("takeSurvey:skip (no model name)"
                        + currentScooterData.getModel().Name);
                return;
            }

            String email = AppConfig.getInstance().getEmail();
            if (TextUtils.isEmpty(email)) {
                AppLog.debug("takeSurvey:skip (no email)" + email);
                return;
            }

            JSONObject customVariables = null;
            if (!TextUtils.isEmpty(customVariablesJsonStr)) {
                try {
                    customVariables = new JSONObject(customVariablesJsonStr);
                } catch (JSONException e) {
                    AppLog.warn(TAG, "wrong format for customVariables " + customVariablesJsonStr);
                }
            }
            if (customVariables == null) {
                customVariables = new JSONObject();
            }

            customVariables.put("ScooterID", currentScooterData.getId().toString());
            customVariables.put("ScooterModel", currentScooterData.getModel().Name);
            customVariables.put("Email", email);
            AppLog.log(TAG, "showSurvey customVariables:" + customVariables.toString());

            SurveyMonkey sd = new SurveyMonkey();
            sd.startSMFeedbackActivityForResult(this, 2001, surveyHash, customVariables);
        } catch (Exception e) {
            AppLog.debug("showSurvey" + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * Safe to call repeatedly; disposing an already disposed subscription has no effect in RxJava.
     */
    private void disposeScooterChange() {
        if (scooterChangeSubscription != null) scooterChangeSubscription.dispose();
    }

    /**
     * Marks the dialog shown and auto-upload enabled before any result arrives. The types
     * requested from the scooter always include 128, and 129 is added when app feature 0 or the
     * light group is shown. The callback hops to the main thread, then compares the scooter's
     * current ids with the locally pending ones, and only differing ids are uploaded.
     */
    private void syncBtPatterns()
    {
        AppConfig.getInstance().setAutoUploadBtDbShown(true);
        AppConfig.getInstance().setAutoUploadBt(true);
        // 128: sound pattern id, 129: light pattern id
        int[] typess = new int[]{128};
        {
            if(CustomizeMgr.getInstance().hasAppFeature(0)
                    || CustomizeMgr.getInstance().isLightGroupShown()) {
                typess = new int[]{128,
                        129};
            }
        }
        ScooterServiceBinder.getInstance().getScooterSettings(new WebApiTask2.Callback() {
            // The inner typess holds the types to upload, separate from the outer array of types
            // that were queried.
            private void handleSuccess(Object o)
            {
                ScooterSettings st = (ScooterSettings) o;
                UUID lightId = st.getUuid();
                UUID soundId = st.getSecondUuid();
                UUID[] local_ids = AppConfig.getInstance().getAutoUploadLightIds();
                UUID local_sound_id = AppConfig.getInstance().getAutoUploadSoundId();
                ArrayList<Integer> typess = new ArrayList<>();
                boolean bUpload = false;
                // Sound uploads only when both ids exist and differ; the local id becomes the
                // sound setting and its change flag is set. Every other case clears the flag.
                // Example: scooter sound X, local Y and equal lights uploads type 128 only.
                if((soundId != null) && (local_sound_id != null) &&
                        !local_sound_id.equals(soundId)){
                    AppConfig.getInstance().setSoundSettingChangeFlag(true);
                    AppConfig.getInstance().setSoundSetting(local_sound_id);
                    bUpload = true;
                    typess.add(128);
                }
                else{
                    AppConfig.getInstance().setSoundSettingChangeFlag(false);
                }
                // Only the first pending light id is compared and uploaded; the rest of the array
                // is ignored.
                if((lightId!=null) && (local_ids != null)
                        &&!(local_ids[0].equals(lightId))){
                    AppConfig.getInstance().setLightSettingChangeFlag(true);
                    AppConfig.getInstance().setLightSetting(local_ids[0]);
                    bUpload = true;
                    typess.add(129);
                }else{
                    AppConfig.getInstance().setLightSettingChangeFlag(false);
                }

                // Nothing is sent and no dialog appears when neither id differs.
                if(bUpload){
                    uploadingDialog = DialogHelper
                            .showProgressDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.setup_uploading));

                    int[] type_as_ints = Utils.toIntArray(typess);
                    ScooterServiceBinder.SettingsCallback
                            sp_cb = new ScooterServiceBinder.SettingsCallback() {
                        // Writes the ids that were just set as the current settings back as
                        // pending auto-upload ids, so the next qualifying connection change
                        // retries the upload; the light id is stored as a one-element array.
                        private void onSettingsFail(){
                            AppLog.log(TAG, "[BTCmdSet] setScooterSettings:onFail lightId="
                                    + AppConfig.getInstance().getLightSetting()
                                    + "," + AppConfig.getInstance().getSoundSetting()
                                    + ",main_activity=" + MainActivity.this);
                            UUID user_id = AppConfig.getInstance().getLightSetting();
                            if(user_id != null){
                                UUID[] uuids = new UUID[1];
                                uuids[0] = user_id;
                                AppConfig.getInstance().setAutoUploadLightIds(uuids);
                            }
                            AppConfig.getInstance().setAutoUploadSoundId(AppConfig.getInstance().getSoundSetting());
                            DialogHelper.dismissAllDialogs();
                        }
                        // Progress is capped at 90 percent until showComplete runs. Example: count
                        // 50 and curPos 48 exceeds 45, so the dialog shows 45 of 50.
                        private void showProgress(int curPos, int count){
                            if(uploadingDialog != null){
                                float maxShown = count*0.9f;
                                if(curPos > maxShown){
//90%
                                    uploadingDialog.setProgress((int) maxShown, count);
                                }else{
                                    uploadingDialog.setProgress(curPos, count);
                                }
                            }
                        }
                        private void showComplete(){
                            AppLog.log(TAG,"[BTCmdSet] setScooterSettings:show 100%,main_activity="
                                    +MainActivity.this);
                            if(uploadingDialog != null){
                                uploadingDialog.setProgress(100, 100);
                            }
                        }
                        private void dismissProgress(){
                            AppLog.log(TAG, "[BTCmdSet] setScooterSettings:dismiss(),main_activity="
                                    +MainActivity.this);
                            DialogHelper.dismissAllDialogs();
                        }
                        @Override
                        public void onSuccess(final int type, SettingSyncCommand cmd){
                            AppLog.log(TAG, "[BTCmdSet] setScooterSettings:onSuccess type="+type
                                    + ",main_activity="+MainActivity.this);
                            int timeoutMilliSec = 1000;
                            if(type == 128){
                                timeoutMilliSec = 3000;
                            }
                            int fixTimeoutMilliSec = timeoutMilliSec;
                            handler.post(()->showComplete());
                            handler.postDelayed(()->dismissProgress(),
                                            fixTimeoutMilliSec);
                        }
                        @Override
                        public void onProgress(final int curPos, final int count){
                            // Progress updates stop once the activity is finishing, so no dialog
                            // work is posted against a closing activity.
                            if(isFinishing()){
                                return;
                            }
                            else{
                                handler.post(()->showProgress(curPos, count));
                            }
                        }
                        @Override
                        public void onFail(){
                            handler.post(()->onSettingsFail());
                        }
                    };
                    // The settings object read from the scooter is sent back with the changed ids,
                    // only for the types that differed, with a 20-second timeout.
                    ScooterServiceBinder.getInstance().setScooterSettingsWithTimeout(true,
                            type_as_ints,
                            st, sp_cb, 20 * 1000);
                }
            }
            @Override
            public void onFail(ErrorData err) {
                AppLog.log(TAG,"[syncBTPatterns() getScooterSetting fail " + err
                        + ",main_activity="+MainActivity.this);
            }
            @Override
            public void onSuccess(Object data) {
                handler.post(()->handleSuccess(data));
            }
        },  typess);
    }
    /**
     * Page id 1 with the query string carried in the bundle.
     */
    public static void toMyAccountWithQuery(FragmentActivity activity, String queryString) {
        AppLog.debug(" toMyAccountWithQueryString()" + queryString);
        toPageWithQuery(1, activity, queryString);
    }

    /**
     * The query string travels under the bundle key queryString, and NaviUtils decides how the
     * target page reads it.
     */
    public static void toPageWithQuery(int pageId, FragmentActivity activity, String queryString) {
        AppLog.debug(" toPageIdWithQueryString()" + pageId + "," + queryString);
        Bundle data = new Bundle();
        data.putString("queryString",queryString);//query string
        NaviUtils.toPage(activity, pageId, data);

    }

    /**
     * The last path segment selects the target. map feeds the query into the MapAppLinkParser
     * singleton before navigating. batteryjam sets the static pending flag before opening page 23,
     * so that page can read isBatteryJamPending. Unrecognised segments are only logged.
     */
    public static void handleAppLinkUri( FragmentActivity activity, Uri uri) {

        String pageStr = uri.getLastPathSegment();
        if ("map".equals(pageStr)) {
            MapAppLinkParser mapAppLinkParser = MapAppLinkParser.getInstance();
            mapAppLinkParser.parseParam(uri.getQuery());
            AppLog.debug(" checkAppLink(): go to map");
            NaviUtils.toMap(activity);
        } else if ("myaccount".equals(pageStr)) {
            AppLog.debug(" checkAppLink(): go to myaccount");
            AppLog.log(TAG, "uri : " + uri);
            MainActivity.toMyAccountWithQuery(activity, uri.getQuery());
        } else if ("batteryjam".equals(pageStr)) {
            AppLog.debug(" checkAppLink(): go to bat_jam " + uri);
            MainActivity.batteryJamPending = true;
            MainActivity.toPageWithQuery(23, activity, uri.getQuery());
        } else if ("service".equals(pageStr)) {
            String queryString = uri == null ? null : uri.getQuery();
            AppLog.debug(" checkAppLink(): go to service=" + queryString);
            MainActivity.toPageWithQuery(11, activity, queryString);
        }else{
            AppLog.error(TAG + " toUriPages:skip,"+ uri);
        }
    }
    /**
     * Single place where lastScooterId changes, logged so scooter switches can be traced.
     */
    private void updateLastScooter(String newId) {
        AppLog.log(TAG,"updateLastScooter<" + newId + ">" );
        lastScooterId = newId;
    }
    /**
     * Login status is always pushed. The other widget values are pushed only when landingViewModel
     * exists: a null usage becomes KMUsage(-1.0f) and a null sync time becomes now, so the
     * repository always gets a value. Two broadcasts then refresh the info and control widgets.
     * Called from onPause.
     */
    public void updateAppWidgets(){
        WidgetDataRepository wdr = WidgetDataRepository.INSTANCE;
        wdr.updateLoginStatus(hasOAuth());
        if(landingViewModel != null){
            DateTime dt = landingViewModel.getLastSyncTimeLive().getValue();
            AppLog.log(TAG, "lastSyncTime : " + dt);
            wdr.updateConnectedStatus(landingViewModel.getConnectedState().getValue());
            wdr.updateBatteryStatus(landingViewModel.getBatteryLive().getValue());
            Usage usage = landingViewModel.getContractUsageLive().getValue();
            if(usage != null)
            {
                wdr.updateRidingHistory(usage);
            }else{
                wdr.updateRidingHistory(new Usage.KMUsage(-1.0f));
            }
            wdr.updateLastSyncTime(dt == null ? DateTime.now() : dt);
        }
        sendBroadcast(WidgetHelper.createUpdateIntent(this, WidgetHelper.UpdateType.INFO));
        sendBroadcast(WidgetHelper.createUpdateIntent(this, WidgetHelper.UpdateType.CONTROL));
    }

    /**
     * The dialog shows only for the wet-mode action with a non-zero ShowWetDialog extra, engine
     * off and an unlocked connection. Each failed check logs its reason and returns. onResume
     * calls this with the current intent every time, so the flag must be reset.
     */
    private void checkWetModeDialog(Intent intent, boolean bFromNotify)
    {
        if(intent == null){
            AppLog.log(TAG, "checkAndShowSmartWetModeDialg:skip(intent is null)");
            return;
        }
        String action = intent.getAction();
        if(action == null){
            AppLog.log(TAG, "checkAndShowSmartWetModeDialg:skip(action is null)");
            return ;
        }
        if(!action.equals("com.galmetia.action.local.wet_mode_dlg")){
            AppLog.log(TAG, "checkAndShowSmartWetModeDialg:skip(action is dif)" + action);
            return;
        }
        int state = intent.getIntExtra("ShowWetDialog", 0);
        if(state == 0){
            AppLog.log(TAG, "checkAndShowSmartWetModeDialg:skip(ShowWetDialog is 0)");
            return;
        }
        if(ScooterServiceBinder.getInstance().isScooterEngineOn()){
            AppLog.log(TAG, "checkAndShowSmartWetModeDialg:skip(engine_on)");
            return;
        }
        if(!ScooterServiceBinder.getInstance().isScooterUnlockedConnect()){
            AppLog.log(TAG, "checkAndShowSmartWetModeDialg:skip(unlock is false)");
            return;
        }


        //mark as handled.
        intent.putExtra("ShowWetDialog", 0);//reset flag
        setIntent(intent);
        DialogHelper.showWetModeDialog(this);
    }

    /**
     * Receives every permission result that reaches the activity; implementations must filter by
     * requestCode themselves.
     */
    public static interface PermissionResultListener{
         void onRequestPermissionsResult(int requestCode,
                                                String[] permissions, int[] grantResults);
    }
    /**
     * Requests fine location whether or not it is already granted, with the same request code 1010
     * as requestPermissions.
     */
    public void requestLocationPermission(){
        List<String> requestPermissionList = new ArrayList<String>();
        requestPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (requestPermissionList.size() > 0) {
            String[] permissions = new String[requestPermissionList.size()];
            requestPermissionList.toArray(permissions);
            ActivityCompat.requestPermissions(this, permissions, 1010);
        }
    }
    /**
     * Only permissions not yet granted are requested, in one dialog with code 1010; if all three
     * are granted no request is made. Called at the end of onCreate.
     */
    protected void requestPermissions() {
        // make sure each permission is granted.
        List<String> requestPermissionList = new ArrayList<String>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (requestPermissionList.size() > 0) {
            String[] permissions = new String[requestPermissionList.size()];
            requestPermissionList.toArray(permissions);
            ActivityCompat.requestPermissions(this, permissions, 1010);
        }
    }
    /**
     * Forgets the surveys offered to the account that was logged in before.
     */
    public void resetSurvey() {
        AppConfig.getInstance().setSurveyHashList(new String[0]);
    }

    /**
     * Resets the static flag that the batteryjam app link set.
     */
    public void clearBatteryJam(){
        MainActivity.batteryJamPending = false;
    }

    public int getCurrentPageIndex(){
        return (bottomSheetPage != null) ? bottomSheetPage.getPeekHeight() : 0;
    }
    /**
     * A ViewStub can be inflated only once, after which it leaves the view tree, so the null check
     * keeps the overlay and its button created a single time.
     */
    public ExpandableOverlay getCalibrateTip(){
        if(calibrateTip == null){
            View view = ((ViewStub)findViewById(R.id.stub_skills_calibrate_tip)).inflate();
            calibrateTip = new ExpandableOverlay(
                    view.findViewById(R.id.skills_calibrate_tip_group),
                    (FlatButton)view.findViewById(R.id.btn_calibrate)
            );
        }
        return calibrateTip;
    }

    /**
     * True when the intent that started or last reached this activity carries an app link.
     */
    public boolean isLaunchedByAppLink() {
        Intent intent = getIntent();
        return intent != null && intent.getData() != null
                && intent.getData().toString().startsWith("https://app.vendor.example");
    }

    public boolean isBatteryJamPending() {
        return MainActivity.batteryJamPending;
    }

    public boolean hasLocationPermission(){
        return PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if("com.galmetia.action.local.invalid_token".equals(action) ||
                "com.galmetia.action.local.invalid_auth".equals(action)){
            AppLog.log(TAG, "onHandleLocalBroadcasts:doLogoutInUi: "
                    + action
                    +",main_activity="+this);
            Utils.logoutInUi(this);
        }
//navigate to login page
        else if("com.galmetia.action.local.navigate_to_login_page".equals(action)){
            AppLog.log(TAG, "onHandleLocalBroadcasts ACTION_NAVIGATE_TO_LOGIN_PAGE");
            NaviUtils.toLoginPage(this);
        }
        else if("com.galmetia.action.local.show_google_sign_in".equals(action)){
            AppLog.log(TAG, "onHandleLocalBroadcasts ACTION_SHOW_GOOGLE_SIGN_IN");
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Replace puts the sign-in page in the overlap container, swapping out whatever
            // fragment was there, without adding to the back stack.
            ft.replace(R.id.overlap_parent, new GoogleSignInFragment(), "GoogleSignInPage");
            ft.commit();
        }
        else if("com.galmetia.action.local.hide_google_sign_in".equals(action)){
            AppLog.log(TAG, "onHandleLocalBroadcasts ACTION_HIDE_GOOGLE_SIGN_IN");
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("GoogleSignInPage");
            if(fragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }
        }
        else if("com.galmetia.action.local.show_map_detail_page".equals(action)){
            AppLog.log(TAG, "onHandleLocalBroadcasts ACTION_SHOW_MAP_DETAIL_PAGE");
            // The group is hidden before the fragment swap so animRunnable can fade and slide it
            // in from a known starting state. The transaction has no fragment animations and is
            // pushed on the back stack under MapDetailPage.
            bottomSheetGroup.setVisibility(View.INVISIBLE);
            bottomSheetPage = MapDetailFragment.newInstance(R.id.overlap_parent_bottom_sheet);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(
                    0,0,0,0);
            ft.addToBackStack("MapDetailPage");
            ft.replace(R.id.overlap_parent_bottom_sheet,
                    bottomSheetPage, "MapDetailPage");
            ft.commit();
            // Removing first ensures a second show request does not queue two overlapping
            // animations.
            handler.removeCallbacks(animRunnable);
            handler.post(animRunnable);
        }
        else if("com.galmetia.action.local.hide_map_detail_page".equals(action)){
            AppLog.log(TAG, "onHandleLocalBroadcasts ACTION_HIDE_MAP_DETAIL_PAGE");
            // The sheet is collapsed before removal. The fragment is removed only if found by tag,
            // and then the back stack entry pushed by the show action is popped. The group is
            // hidden either way.
            if(bottomSheetPage != null){
                bottomSheetPage.collapseSheet();
            }
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("MapDetailPage");
            if(fragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                ft.commit();
                getSupportFragmentManager().popBackStackImmediate();
            }
            findViewById(R.id.bottom_sheet_group).setVisibility(View.INVISIBLE);
        }
        else if("com.galmetia.action.local.collapse_map_detail_page".equals(action)){
            AppLog.log(TAG, "onHandleLocalBroadcasts ACTION_COLLAPSE_MAP_DETAIL_PAGE");
            if(bottomSheetPage != null){
                bottomSheetPage.collapseSheet();
            }
        }
        else if("com.galmetia.action.local.expand_map_detail_page".equals(action)){
            AppLog.log(TAG, "onHandleLocalBroadcasts ACTION_EXPAND_MAP_DETAIL_PAGE");
            if(bottomSheetPage != null){
                bottomSheetPage.expandSheet();
            }
        }
        else if("com.galmetia.action.local.update_dp_map_detail_page".equals(action)){
            AppLog.log(TAG, "onHandleLocalBroadcasts ACTION_UPDATE_RATING_MAP_DETAIL_PAGE");
            if(bottomSheetPage != null){
                bottomSheetPage.updateRating(intent);
            }
        }
        else if("com.galmetia.action.local.wet_mode_dlg".equals(action)){
            AppLog.log(TAG, "onHandleLocalBroadcasts ACTION_SHOW_WET_MODE_DIALOG");
            // Engine-on is rejected here before checkWetModeDialog, which applies its own engine
            // and connection checks.
            if(ScooterServiceBinder.getInstance().isScooterEngineOn()){
                AppLog.log(TAG, "onHandleLocalBroadcasts ACTION_SHOW_WET_MODE_DIALOG:skip(engine_on)");
                return;
            }
            checkWetModeDialog(intent, true);
        }
        else if("com.galmetia.smartclient.egnine.act".equals(action)){
            // A missing extra reads as -1 and does nothing; only values 2 and 0 close an open
            // wet-mode dialog.
            int engine_state = intent.getIntExtra("egine_state", -1);
            AppLog.log(TAG, "onHandleLocalBroadcasts ACTION_ENGINE_STATE:"+engine_state+"(on2,off1,l0)");
            if(engine_state == 2 || engine_state == 0){
                DialogHelper.dismissWetModeDialog();
            }
        }
        else{
            AppLog.log(TAG, "onHandleLocalBroadcasts: unknown: "+action);
        }
    }
    /**
     * Starts the group fully transparent 30 pixels below its current Y, then over 300 ms fades it
     * to opaque while sliding it back to the original Y. The listener methods are empty, so
     * nothing runs when the animation ends.
     */
    private final Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.log(TAG, "onAnimation run " + bottomSheetGroup.getY());
            bottomSheetGroup.setAlpha(0.0f);
            float originalY = bottomSheetGroup.getY();
            bottomSheetGroup.setY(originalY + 30);
            bottomSheetGroup.setVisibility(View.VISIBLE);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bottomSheetGroup, "Alpha",
                    new float[]{1});
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(bottomSheetGroup, "Y", new float[]{originalY + 30, originalY});
            AnimatorSet set = new AnimatorSet();
            set.setDuration(300L);
            set.playTogether(alphaAnimator, translationAnimator);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            set.start();
        }
    };
    /**
     * The main controller acts as this activity's ScooterConnection; it is null once onDestroy has
     * run.
     */
    @Override
    public ScooterConnection getConnection() {
        return mainController;
    }

    /**
     * No duplicate check; the same listener added twice is called twice per result until
     * removePermissionListener removes both copies.
     */
    public void addPermissionListener(PermissionResultListener listener) {
        permissionListeners.add(listener);
    }

    //network:
    NetworkMonitor networkCallback = new NetworkMonitor();
    Disposable networkDisposable = null;
    /**
     * Pushes the current connectivity into landingViewModel right away, then subscribes to monitor
     * changes. Each emission re-reads Utils.isNetworkAvailable instead of using the network list.
     * Called from onResume and undone by stopNetworkMonitoring in onPause.
     */
    void registerNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        if (landingViewModel != null) {
            landingViewModel.setDeviceNetworkConnected(Utils.isNetworkAvailable(this));
        }
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        networkCallback
                .getNetworkObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Network>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The disposable is kept so stopNetworkMonitoring can end the
                        // subscription; error or completion drops the reference.
                        networkDisposable = disposable;
                    }

                    @Override
                    public void onNext(List<Network> networkList) {
                        boolean connected = Utils.isNetworkAvailable(MainActivity.this);
                        AppLog.log(TAG, "network status changed : " + connected);
                        if (landingViewModel != null) {
                            landingViewModel.setDeviceNetworkConnected(connected);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        networkDisposable = null;
                    }

                    @Override
                    public void onComplete() {
                        networkDisposable = null;
                    }
                });
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }
    }
    /**
     * Posts to the main handler, so callers on any thread can trigger the toast.
     */
    public void showPermissionToast(String permisson){
        AppLog.debug(TAG + " showPermissionToast:"+permisson
                +", tid="+Thread.currentThread().getId()
        );
        handler.post(()->this.showPermissionToastMsg(permisson));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data){
    super.onActivityResult(requestCode, resultCode, data);
    AppLog.log("Reservation", TAG + ":onActivityResult: reqCode="+requestCode
            + ", resultCode="+resultCode
            + ", isRoot=" + this.isTaskRoot()
            + ", main_activity=" + this
    );
    // Request 1024 is forwarded to the active page. For the survey request 2001, a task-root
    // activity finishes and sets restartOnDestroy, so onDestroy relaunches the same intent once
    // the activity is torn down.
    if (1024 == requestCode) {
        NaviUtils.getActivePage().onActivityResult(requestCode, resultCode, data);
    }
//handle survey
    else if (requestCode == 2001) {//from survey
        if (this.isTaskRoot()) {
            finish();
            restartOnDestroy = true;
        }
    }
    }

    @Override
    public void onBackPressed() {
        boolean consumed = false;
        ActionBar ab = ActionBar.getInstance();
        if (ab != null && ab.isDrawerOpen()) {
            ab.toggleDrawer(false);
            consumed = true;
        }

        if (!consumed && !mainController.isConnected()) {
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.info(TAG, " onCreate main_activity=" + this );


        // Window flags are set before super.onCreate so the black status bar applies from the
        // first frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new GoogleFirebaseMessagingService());
        NotificationHelper noti2 =  NotificationHelper.getInstance();
        noti2.initChannels(this);
        EncryptionManager.getInstance().init(AppConfig.getInstance().getContext());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(p);
        // height of the software navigation bar
        softwareFooterHeight = p.y - dm.heightPixels;
        AppLog.debug("SOFTWARE_FOOTER_HEIGHT=" + softwareFooterHeight);
        AppConfig.getInstance().setSoftwareFootBar(!(softwareFooterHeight <= 0));
        TaskManager.getInstance();
        setContentView(R.layout.activity_main);
        ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
        // ActionBar is a static singleton pointing at this activity's bar; onDestroy clears it
        // again.
        ActionBar.setInstance(actionBar);
//init topmenu
        ViewGroup mainMenuGroup = (ViewGroup) findViewById(R.id.main_menu);
        ViewGroup mainContentGroup = (ViewGroup) findViewById(R.id.main_content);
        bottomSheetGroup = (ViewGroup)findViewById(R.id.bottom_sheet_group);
//init content
        initContent(mainContentGroup, savedInstanceState);
        initLandingViewModel();
        initScooterViewModel();
//add battery abnormal viewmodel
        initScooterAbnormalViewModel();
        AppConfig.getInstance().getDefScooter();
        ActionBar ab = ActionBar.getInstance();
        // The side menu is built only when an ActionBar instance is present. It is shifted left by
        // its full width so it starts off screen until the action bar's drawer moves it.
        if (ab != null) {
            sideMenu = new SideMenuView(this);
            sideMenu.setId(R.id.side_menu);
            mainMenuGroup.addView(sideMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mainMenuGroup.setTranslationX(-getResources().getDimensionPixelSize(R.dimen.side_menu_width));
            ab.attachContainers(mainMenuGroup, mainContentGroup);
            ab.setFragmentActivity(this);
        }
        Intent intent = getIntent();
        DevDataProvider.inst();
        AppConfig.getInstance().init(getApplicationContext());
        WarningCard.loadNeverShow();
        // The service is bound and started before the preference listener is registered, so
        // connection-state keys written by the service reach prefListener from then on.
        ScooterServiceBinder.getInstance().bindServer(this);
        ScooterServiceBinder.startService(this);
        AppConfig.getInstance().regMainActivity(prefListener, this);
        requestPermissions();
        handleAppWidgetIntent(intent);
    }

    @Override
    protected void onDestroy() {
        AppLog.info(TAG," onDestroy main_activity=" + this
                + ", reStart=" + restartOnDestroy);
        ScooterServiceBinder.getInstance().unbindServer(this);
        NaviUtils.reset();
        PatternsManager.destroyInstance();
        TaskManager.getInstance().release();
        mainController = null;
        AppConfig.getInstance().unregMainActivity();
        AnimationPlayerManager.getInstance().destroyAll();
        handler.removeCallbacks(refreshRunnable);
        if(restartOnDestroy)
        {
            AppLog.log(TAG + TAG, ", res-startActivity at onDestroy:" + this);
            Intent in = getIntent();
            AppConfig.getInstance().getContext().startActivity(in);
        }
        super.onDestroy();
        if (ActionBar.getInstance() != null) {
            ActionBar.getInstance().setFragmentActivity(null);
            ActionBar.setInstance(null);
        }
    }

    @Override
    public void onLowMemory(){
        AppLog.log(TAG, " onLowMemory() main_activity=" + this
                +", InResume="+ inResume + "," + lastLowMemoryTime
        );
        super.onLowMemory();
        MainActivity.lastLowMemoryTime = DateTime.now();
    }
    @Override
    protected void onNewIntent(Intent intent)
    {
        AppLog.info(TAG, " onNewIntent "
                +",main_activity="+this
                +"," + intent + ","+inResume);
        setIntent(intent);
        handleAppWidgetIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        HostedFragment activePg =NaviUtils.getActivePage();
        AppLog.log(TAG, "onPause main_activity=" + this
                + ", pg="+activePg);
        mainController.showBlePairBar();
        super.onPause();
        updateAppWidgets();
        AppConfig.getInstance().setResumeState(false);
        LocationHelper.getInstance().cancel();
        {
            if(activePg instanceof  FotaScooterPage){
                AppLog.log(TAG, "onPause:skip dismiss dialog (active_page is fota)");
            }else{
                DialogHelper.dismissAllDialogs();
            }
        }
        stopNetworkMonitoring();
        inResume = false;
//recall 1 minute later
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 1000 * 60);//1 minutes later
//not in the foreground
        App.getDIComponent().getIntervalInfoSyncManager().stopInterval();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The file logger starts when logging is not disabled and either storage permission
        // appears granted in this result, whatever the request code.
        if (!FileLogger.disabled && permissions != null && grantResults != null) {
            boolean match = false;
            for (int i = 0; i < permissions.length && i < grantResults.length; ++i) {
//granted
                if (((Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        || (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED))) {
                    match = true;
                    break;

                }
            }
            if (match) {
                FileLogger.start(getApplication());
            }
        }
        // Every registered listener is called with every result, after the logger check.
        for (int i = 0; i < permissionListeners.size(); ++i) {
            permissionListeners.get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart() {
        AppLog.log(TAG, " onRestart() main_activity=" + this
                +", InResume="+ inResume
        );
        super.onRestart();
    }
    @Override
    protected void onRestoreInstanceState(@NotNull Bundle savedInstanceState) {
        AppLog.info(TAG, " onRestoreInstance, main_activity="+this);
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onResume() {
        AppLog.log(TAG, " onResume, pid=" + android.os.Process.myPid()
                +", intent="+ getIntent()
                +", intent_data="+ (getIntent() != null ? getIntent().getData() : "intent is null")
                +", page=" + (getIntent() != null ? getIntent().getIntExtra("switchPage",-1) : "intent is null")
                +", locked=" + ScooterServiceBinder.getInstance().isScooterLockedConnect()
                +", unlocked=" + ScooterServiceBinder.getInstance().isScooterUnlockedConnect()
                +", stopped="+ stopped
                +", act="+ this
                +", active_pg="+(NaviUtils.getActivePage() != null ? (NaviUtils.getActivePage().getClass()):null)
               );
        super.onResume();
        registerNetworkCallback();
        ActionBar ab = ActionBar.getInstance();
        if (ab != null && ab.getFragmentActivity() == null) {
            AppLog.log(TAG, " onResume getFragmentActivity() is null");
            ab.setFragmentActivity(this);
        }
        checkAppLink(getIntent());
        inResume = true;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int result = apiAvailability.isGooglePlayServicesAvailable(this);
        // When Play services are unavailable the platform error dialog is shown with request code
        // 1, and cancelling it finishes the activity.
        if(result != ConnectionResult.SUCCESS)
        {
            Dialog dialog = apiAvailability.getErrorDialog(this, result, 1);
            dialog.setOnCancelListener((dialog1)->MainActivity.this.finishOnDialogCancel(dialog1));
            dialog.show();
        }
        Intent intent = getIntent();
        if (intent != null) {
            int switchPage = intent.getIntExtra("switchPage", -1);
            if (switchPage != -1) {
                // The extra is removed so the page switch happens once per intent, not on every
                // resume.
                intent.removeExtra("switchPage");
                if(switchPage == 2)
                {
                    Reservation data = Reservation.fromPref();
                    if(data.hasData()){
                        TrackHelper.logTrackEvent(
                                "map_notification", data.getVMId().toString());
                    }
                }
                if (switchPage == 14) {
                    AppLog.log(TAG, " KEY_SWITCH_PAGE PAGE_SECURITY_VALIDATE:" + NaviUtils.getActivePage());
                    NaviUtils.toSecurityValidate(this);
                } else if (switchPage == 15) {
                    AppLog.log(TAG, " KEY_SWITCH_PAGE PAGE_SECURITY_TIPS:" + NaviUtils.getActivePage());
                    NaviUtils.toSecurityTips(this);
                } else if (switchPage == 13) {
                    // Page 13 is honoured only with a network connection, engine status 0 and a
                    // non-zero FOTA result type. Failing any of these cancels the FOTA
                    // notification and goes to page 0 instead.
                    if (!FotaManager.isNetworkConnected(this)) {
                        AppLog.debug("[Fota] notification network discoonect");
                        FotaManager.cancelNotification(this);
                        NaviUtils.switchPage(this, 0);
                    } else if (FotaManager.getInstance().getEngineStatus() != 0) {
                        AppLog.debug("[Fota] notification engine off");
                        FotaManager.cancelNotification(this);
                        NaviUtils.switchPage(this, 0);
                    } else if (FotaManager.getInstance().getFotaResultType() == 0) {
                        AppLog.debug("[Fota] notification fota type unknown");
                        FotaManager.cancelNotification(this);
                        NaviUtils.switchPage(this, 0);
                    } else
                    {
                        AppLog.log(TAG, " KEY_SWITCH_PAGE toPage:" + switchPage);
                        NaviUtils.switchPage(this, switchPage);
                    }
                } else {
                    AppLog.log(TAG, " KEY_SWITCH_PAGE toPage2:" + switchPage);
                    NaviUtils.switchPage(this, switchPage);
                }
            }
            // The notification id from the intent is cancelled; -1 means no extra and nothing
            // happens.
            int dismissNoti = intent.getIntExtra("dismissNoti", -1);
            if (dismissNoti != -1) {
                AppLog.info(TAG, " dismiss " + dismissNoti);
                NotificationManager nmgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nmgr.cancel(dismissNoti);
            }
            int proximityEnable = intent.getIntExtra("proximity_enable", -1);
            // Consumed once. The timeout is reset only when Bluetooth is on and the scooter is
            // connected locked or unlocked; otherwise the long proximity toast is shown.
            if (proximityEnable == 1) {
                intent.removeExtra("proximity_enable");
                boolean btOn = BluetoothHelper.isBluetoothOn();
                boolean lockCon = ScooterServiceBinder.getInstance().isScooterLockedConnect();
                boolean unLockCon = ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
                AppLog.log(TAG, " KEY_PROXIMITY_ENABLE: BtOn=" + btOn
                        + ", LockCon=" + lockCon
                        + ", UnLockCon=" + unLockCon);
//check if bt is turned on first
                if (!btOn) {
                    showProximityTimeoutToast();
                } else {
//then check scooter is connected(lock or unlock)
                    if (!lockCon && !unLockCon) {
                        showProximityTimeoutToast();
                    } else {
                        ScooterServiceBinder.getInstance().resetProximityTimeout();
                    }
                }

            }
            String surveyHash = intent.getStringExtra("survey_hash");
            if (!TextUtils.isEmpty(surveyHash)) {
                // Removed before showing, so a resume after the survey returns does not launch it
                // again, and then dropped from the stored survey list.
                intent.removeExtra("survey_hash");
                showSurvey(surveyHash, intent.getStringExtra("survey_custom_variables"));
                removeSurvey(surveyHash);
            }
        }
        PatternsManager.getInstance().syncWithServer(this);
        Reservation data = Reservation.fromPref();
        // A stored reservation that is empty or expired cancels any pending reservation battery
        // notification.
        if(!data.hasData()
                || data.hasExpired()
        ){
            ReserveBattNotiWorker.cancelNotification(this);
        }
//check pairId
        String pairId = AppConfig.getInstance().getUpdatePairId();
        // With a pending pair id and a default scooter, the nickname update is sent. Success
        // clears the pending id and stores a UTC timestamp one minute ahead; failure keeps the id
        // so the next resume retries.
        if(!pairId.isEmpty()) {//has pair Id.
            AppLog.info(TAG, " update pairId. updatePairId=" + pairId);
            ScooterData currentScooter = AppConfig.getInstance().getDefScooter();
            if(currentScooter != null) {//has scData
                new UpdateScooterNicknameTask(
                Utils.getDIComponent(AppConfig.getInstance().getContext()),
                UpdateScooterNicknameTask.NicknameParams.create(pairId,
                currentScooter.getId()),
                new WebApiTask2.Callback() {

                    @Override
                    public void onSuccess(Object data) {
                        AppLog.info(TAG, " update pairId ok. pairId =" + Utils.getDeviceInfo());
                        AppConfig.getInstance().setUpdatePairId(null);
                        AppConfig.getInstance().setUpdatePairIdTimestamp(DateTime.now(DateTimeZone.UTC).plusMinutes(1));
                    }

                    @Override
                    public void onFail(ErrorData err) {
                        AppLog.info(TAG, " update pair fail.");
                    }
                }).execute();
            }
        }
        AppConfig.getInstance().setResumeState(true);
        mainController.hideBottomBar();
        // Only a resume that follows onStop asks the service to restart BLE if disconnected; a
        // pause and resume without stopping does not.
        if (stopped) {
            stopped = false;
            ScooterServiceBinder.getInstance().restartBleServiceIfDisconnected();
        }
        // Back in the foreground, the background battery poll scheduled by onPause or prefListener
        // is cancelled.
        handler.removeCallbacks(refreshRunnable);
        checkWetModeDialog(intent, true);
        App.getDIComponent().getIntervalInfoSyncManager().startInterval();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        mainController.saveState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // An exception from super.onStart is logged rather than rethrown, and resource validation
        // for the default scooter still runs after it.
        try {
            AppLog.log(TAG, " onStart() main_activity=" + this
                    +", InResume=" + inResume
            );
            super.onStart();
        } catch (Exception e) {
            AppLog.error(TAG + " onStart:" + e + "," + Utils.getStackTrace(e));
        }
        scooterViewModel.validateResource(AppConfig.getInstance().getDefScooter());
    }

    @Override
    protected void onStop() {
        AppLog.log(TAG, " onStop() main_activity=" + this
                + ", InResume=" + inResume
                + ", permission_calbk_size=" + permissionListeners.size());
        // Marks that the next onResume follows a stop, which triggers the BLE restart check there.
        stopped = true;
        super.onStop();
    }
    public void removePermissionListener(PermissionResultListener listener) {
        // Walks backwards so removing an entry does not skip the next one; every entry that is the
        // same reference is removed.
        for (int i = permissionListeners.size() - 1; i >= 0 && i < permissionListeners.size(); --i) {
            if (permissionListeners.get(i) == listener) {
                permissionListeners.remove(i);
            }
        }
    }

    /**
     * Disposes the observer subscription and unregisters the callback from ConnectivityManager,
     * undoing registerNetworkCallback; called from onPause.
     */
    void stopNetworkMonitoring() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (networkDisposable != null) {
            networkDisposable.dispose();
        }
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }
    /**
     * Redraws the side menu's background; sideMenu is created in onCreate only when an ActionBar
     * instance exists.
     */
    public void updateSideMenu() {
        sideMenu.refreshBackground();
    }
}
