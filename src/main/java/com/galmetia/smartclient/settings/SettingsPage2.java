/*
 * Settings screen fragment that builds a sectioned, scrollable list of setting rows and routes
 * each tap, by row id, to a handler. Rows are built in onCreateView from the current AppConfig
 * values and scooter capabilities. Handlers either flip an AppConfig flag and mirror it into the
 * tapped row, open another page through NaviUtils, or show a dialog whose answer later updates
 * AppConfig and the row. The adapter and its mutable ListItem rows are shared state: every change
 * edits a row's fields and then calls notifyDataSetChanged, and work arriving from scooter-service
 * callbacks is posted to a main-looper handler before it touches them. Public static helpers
 * answer capability and pairing questions from AppConfig and the scooter service, and
 * querySettingsData copies settings read from the scooter into AppConfig, optionally uploading the
 * birthday.
 */
package com.galmetia.smartclient.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.command.SettingSyncCommand;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.firmwares.Firmware;
import com.galmetia.smartclient.data.firmwares.FirmwareFactory;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.dev.DevDataProvider;
import com.galmetia.smartclient.message.fcm.GoogleFirebaseMessagingService;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.Reservation;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.noti.BookedBatteryIsTakenNotification;
import com.galmetia.smartclient.settings.ScooterListAdapter.ItemClickListener;
import com.galmetia.smartclient.settings.ScooterListAdapter.ListItem;
import com.galmetia.smartclient.util.BluetoothHelper;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.LocaleTypefaces;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.TrackingAction;
import com.galmetia.smartclient.analytics.TrackingEvent;
import com.galmetia.smartclient.task.GetScooterListTask;
import com.galmetia.smartclient.task.GoStationMapTask;
import com.galmetia.smartclient.task.SetScooterBirthdayTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.GetUserProfileOutData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.UUID;

import app.log.AppLog;

import net.peterkuterna.android.apps.pinnedheader.PinnedHeaderListView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Uses the inherited host field as the hosting activity; it is passed wherever a FragmentActivity
 * or Context is needed (dialogs, toasts, navigation, startActivity).
 */
public class SettingsPage2 extends HostedFragment
{
    /**
     * Tag passed only to AppLog.errorTagged; other log lines carry their own text prefixes.
     */
    private static final String TAG = "SettingsPage";
    /**
     * Set and cleared by the Toast.Callback registered in resetAppSettings; read there on API 30
     * and later to decide whether the previous toast still needs cancelling.
     */
    private boolean toastShown;
    /**
     * Assigned near the end of onCreateView; dialog and network callbacks that run later
     * dereference it, so they rely on the view having been created first.
     */
    private ScooterListAdapter adapter;
    /**
     * The most recent reset toast is kept so that a repeated reset cancels the visible one instead
     * of queueing another.
     */
    private Toast toast;
    /**
     * Row id to scroll to once the list is built; -1 means none, and scheduleScrollTo only acts on
     * values above 0.
     */
    private int scrollTarget = -1;
    /**
     * When non-null, onResume runs it instead of fetching the user profile.
     */
    private PendingAction pendingAction;
    /**
     * Bound to the main looper so callbacks from the scooter service can hand adapter updates to
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    
    private static class PendingAction implements Runnable
    {
        @Override
        public void run()
        {
        }
    }
    
    /**
     * Makes newSd the stored default scooter; the switch work runs only when an old scooter exists
     * and its plate differs case-insensitively from the new one, e.g. "abc-1" to "ABC-1" skips it,
     * while a null old plate always counts as a change. newSd must be non-null whenever oldSd is
     * non-null, because that path calls newSd.getId(). Afterwards the default is stored in every
     * case, and the server is notified only when a new scooter is set and the service reports
     * pairing.
     */
    protected static void setDefScooter(final FragmentActivity activity, final ScooterData newSd, final ScooterData oldSd)
    {
        if (oldSd != null)
        {
            if ((oldSd.getPlate() == null) || !oldSd.getPlate().equalsIgnoreCase(newSd.getPlate()))
            {
                // Order within the switch: change the scooter, restore its pairing info by id,
                // flag the change, refresh the station map, then re-register the messaging token.
                Utils.changeScooter(newSd, null, oldSd);
                Utils.recoverPairInfo(newSd.getId());
                AppConfig.getInstance().setChangeScooter(true);
                // Static context has no fragment, so the DI component comes from the application
                // context held by AppConfig.
                new GoStationMapTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), null).execute();
                GoogleFirebaseMessagingService.registerFcmToken();
            }
        }
        else
        {
            // No previous default means there is nothing to switch away from; only the new default
            // is stored below.
            AppLog.warn("[SettingsPage] default scooter set. (oldScooter is null)");
        }
        AppConfig.getInstance().setDefScooter(newSd);
        
        if (newSd != null)
        {
            // A failure while notifying is logged and swallowed; the default stored above is not
            // rolled back.
            try
            {
                final ScooterServiceBinder sc = ScooterServiceBinder.getInstance();
                if (sc.isPaired())
                {
                    sc.notifyServer(0);
                }
            }
            catch (Exception e)
            {
                AppLog.error("[SettingsPage]doDefScooterSet:" + e + "," + Utils.getStackTrace(e));
            }
        }
    }
    
    /**
     * Builds a reservation with a fixed VM UUID, an expiry one minute after now in UTC,
     * notification type 1 and a fixed position, serializes it into the "notification" extra, and
     * starts the messaging service with the messaging-event action and "gcm" type, so the
     * service's own handling path runs as if a push had arrived.
     */
    private static void sendTestReservation(final FragmentActivity act)
    {
        Reservation res = new Reservation();
        res.updateData(new Reservation.ReservationInfo());
        res.setVMId(UUID.fromString("7db53041-03b5-4983-8079-198309297b4a"));
        res.setExpiry(DateTime.now(DateTimeZone.UTC).plusMinutes(1));
        res.setNotificationType(1);
        res.setPosition(new LatLng(25.044761657714844D, 121.35984802246094D));
        Intent myIntent = new Intent(act, GoogleFirebaseMessagingService.class);
        myIntent.setAction("com.google.firebase.MESSAGING_EVENT");
        myIntent.putExtra("notification", res.toJson());
        myIntent.putExtra("message_type", "gcm");
        act.startService(myIntent);
    }
    
    /**
     * Same delivery path as sendTestReservation, with a battery-taken payload of notification type
     * 4 carrying only the fixed VM UUID.
     */
    private static void sendTestBatteryTaken(final FragmentActivity act)
    {
        BookedBatteryIsTakenNotification btn = new BookedBatteryIsTakenNotification();
        btn.Data = new BookedBatteryIsTakenNotification.GcmBookedBatteryIsTakenData();
        btn.Data.VmId = UUID.fromString("7db53041-03b5-4983-8079-198309297b4a");
        btn.setNotificationType(4);
        Intent myIntent = new Intent(act, GoogleFirebaseMessagingService.class);
        myIntent.setAction("com.google.firebase.MESSAGING_EVENT");
        myIntent.putExtra("notification", btn.toJson());
        myIntent.putExtra("message_type", "gcm");
        act.startService(myIntent);
    }
    
    /**
     * Must be called before onCreateView, which is where the scroll is scheduled; the value is
     * compared with row ids, not list positions.
     */
    public void setScrollTarget(final int target)
    {
        this.scrollTarget = target;
    }
    
    /**
     * Without a data connection only the no-connection dialog is shown and no analytics event is
     * logged.
     */
    private void selectScooter()
    {
        AppLog.debug("[Settings] doSelectScooter");
        if (!Utils.isNetworkAvailable(host))
        {
            DialogHelper.showNoDataConnectionDialogWithListener(host, null);
        }
        else
        {
            AnalyticsLogger.logUpdateAppSettings(TrackingEvent.SCOOTER_PLATE);
            NaviUtils.openSelectScooter(getActivity(), false);
        }
    }
    
    /**
     * Closes any dialog this page opened before the fragment leaves the foreground, so their
     * listeners cannot fire against a paused page.
     */
    @Override
    public void onPause()
    {
        DialogHelper.dismissAllDialogs();
        super.onPause();
    }
    
    /**
     * No default scooter yields false, so the home charger row is left out.
     */
    private boolean hasHcScooter()
    {
        ScooterData sd = AppConfig.getInstance().getDefScooter();
        if (sd == null)
        {
            return false;
        }
        else
        {
            return sd.hasHc();
        }
    }
    
    /**
     * Returns "" rather than null for a missing scooter or plate, so the row text is blank instead
     * of null.
     */
    private String getDefScooterPlate()
    {
        String plate = "";
        ScooterData data = AppConfig.getInstance().getDefScooter();
        if (data == null)
        {
            AppLog.warn(" getDefScooterNumber() skip(data is null)");
        }
        else if (data.getPlate() == null)
        {
            AppLog.warn(" getDefScooterNumber() skip(number is null)");
        }
        else
        {
            plate = data.getPlate();
        }
        return plate;
    }
    
    /**
     * Returns "" when no profile is cached; with a profile, NickName is returned as it is.
     */
    private String getNickName()
    {
        GetUserProfileOutData userProfile = AppConfig.getInstance().getUserProfile();
        if (userProfile == null)
        {
            AppLog.warn(" getName() skip(data is null)");
            return "";
        }
        else
        {
            return userProfile.NickName;
        }
    }
    
    private String getEmail()
    {
        return AppConfig.getInstance().getEmail();
    }
    
    /**
     * Static so other pages can open the same screen; navigation exceptions are logged instead of
     * propagating to the click handler.
     */
    public static void doEnhancedSecurity(FragmentActivity act)
    {
        try
        {
            NaviUtils.openEnhancedSecurity(act, false);
        }
        catch (Exception e)
        {
            AppLog.error("doEnhancedSecurity:" + e + "," + Utils.getStackTrace(e));
        }
    }
    
    public void openSmartWetMode()
    {
        NaviUtils.openSmartWetMode(getActivity(), false);
    }
    
    /**
     * Opens the birthday page when a stored birthday has a non-zero first element or the scooter
     * is connected and unlocked; e.g. {3,14} opens it even offline, while {0,0} with no connection
     * shows the security-boost dialog.
     */
    public void showBirthdayDialog()
    {
        int[] birthArray = AppConfig.getInstance().getBirthdayDate();
        if (((birthArray != null) && (birthArray.length > 0) && (birthArray[0] != 0))
                || ScooterServiceBinder.getInstance().isScooterUnlockedConnect())
        {
            NaviUtils.openBirthdayDate(this.getActivity(), false);
            AnalyticsLogger.logUpdateAppSettings(TrackingEvent.HAPPY_BIRTHDAY_MODE);
        }
        else
        {
            DialogHelper.showSecurityBoostDialogById(host, R.string.security_boost_dlg_no_internet_or_bt_description, null);
        }
    }
    
    /**
     * Static and guarded like doEnhancedSecurity; reached only from the DEV section row.
     */
    public static void doSetupDebug(FragmentActivity act)
    {
        try
        {
            NaviUtils.openSetupDebug(act);
        }
        catch (Exception e)
        {
            AppLog.error("doSetupDebug:" + e + "," + Utils.getStackTrace(e));
        }
    }
    
    private void openHomeChargerSetup()
    {
        TrackHelper.logTrackScreen("setting_page", "set_up_go_charger");
        NaviUtils.openHcPair(host);
    }
    
    private void openTermsAndEula()
    {
        TrackHelper.logTrackScreen("setting_page", "tos_eula_btn");
        NaviUtils.openEula(host);
    }
    
    /**
     * Offline, only the no-connection dialog appears; the page-landing event is logged in both
     * branches.
     */
    private void checkScooterFirmwareUpdate()
    {
        if (!Utils.isNetworkAvailable(host))
        {
            DialogHelper.showNoDataConnectionDialogWithListener(host, null);
        }
        else
        {
            NaviUtils.openFotaSetting(host);
        }
        
        AnalyticsLogger.logPageLanding(AnalyticsEvent.SETTINGS_SMARTSCOOTER_UPDATE);
    }
    
    private void showVersion()
    {
        NaviUtils.openSettingsPage(host);
    }
    
    /**
     * Reads the stored flag rather than item.checked, inverts it, persists it and mirrors it into
     * the row, so the switch always ends up matching AppConfig even if the row was stale.
     */
    private void toggleWarningNotifications(final View v, final ListItem item)
    {
        boolean checked = AppConfig.getInstance().isWarningNotifications();
        checked = !checked;
        AppConfig.getInstance().setWarningNotifications(checked);
        item.checked = checked;
        adapter.notifyDataSetChanged();
        // Event name plus "on" or "off" reflecting the new value.
        TrackHelper.logTrackError("set_notification", checked ? "on" : "off");
        AnalyticsLogger.logUpdateAppSettings(TrackingEvent.ENABLE_TIPS_NOTIFICATION);
    }
    
    /**
     * Same read-invert-store-mirror pattern as toggleWarningNotifications, for the
     * all-notifications flag.
     */
    private void toggleAllNotifications(final View v, final ListItem item)
    {
        boolean checked = AppConfig.getInstance().isAllNotifications();
        checked = !checked;
        AppConfig.getInstance().setAllNotifications(checked);
        item.checked = checked;
        adapter.notifyDataSetChanged();
        TrackHelper.logTrackError("set_all_notification", checked ? "on" : "off");
    }
    
    /**
     * Same toggle pattern; here the analytics event is logged before the value changes.
     */
    private void toggleMapClustering(final View v, final ListItem item)
    {
        AnalyticsLogger.logUpdateAppSettings(TrackingEvent.GOSTATION_CLUSTERING);
        boolean checked = AppConfig.getInstance().isMapClustering();
        checked = !checked;
        AppConfig.getInstance().setMapClustering(checked);
        item.checked = checked;
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Same toggle pattern for the auto-upload flag; its row exists only when isAutoUploadBtDbShown
     * was true at build time.
     */
    private void toggleAutoUpload(final View v, final ListItem item)
    {
        boolean checked = AppConfig.getInstance().isAutoUploadBt();
        checked = !checked;
        AppConfig.getInstance().setAutoUploadBt(checked);
        item.checked = checked;
        adapter.notifyDataSetChanged();
        TrackHelper.logTrackError("set_autoupload", checked ? "on" : "off");
    }
    
    /**
     * With Bluetooth on and usable, the current pairing decides the flow: paired asks to unpair,
     * unpaired opens the connection wizard. With Bluetooth off, only the enable prompt is offered,
     * and no pairing step follows in this call.
     */
    private void doBtPairing(final View v, final ListItem item)
    {
        boolean isBtOn = BluetoothHelper.isBluetoothOn();
        AppLog.debug("[Settings] doBTPairing:" + isBtOn);
        if (!isBtOn)
        {
            // Shows the enable prompt only while the activity is attached and BluetoothHelper
            // reports Bluetooth disabled.
            checkAndPopEnableBtDialog();
        }
        else
        {
            if (BluetoothHelper.isBluetoothDisabled())
            {
                showEnableBtDialog();
                AppLog.debug("[Settings] doBTPairing: skip (bt is not enable)");
            }
            else
            {
                // Uses the same test that set the row's initial switch state in onCreateView.
                if (isBtPairing())
                {
                    final ScooterData data = AppConfig.getInstance().getDefScooter();
                    if (data != null)
                    {
                        // Unpairing happens only on confirmation; cancelling just dismisses the
                        // dialogs and leaves the switch as it was.
                        DialogHelper.showBtUnpairingDialog(getActivity(), new DialogHelper.PosNegListener()
                        {
                            @Override
                            public void onPosClicked()
                            {
                                AnalyticsLogger.logScooterUnpair(TrackingAction.USER_MANUALLY);
                                // Local data is cleared before the two server notifications, which
                                // are sent in the order 2 then 1; the row is unchecked before the
                                // service stops and the list refreshes, so the switch shows
                                // unpaired.
                                Utils.clearAllData();
                                ScooterServiceBinder.getInstance().notifyServer(2);
                                ScooterServiceBinder.getInstance().notifyServer(1);
                                item.checked = false;
                                ScooterServiceBinder.getInstance().isBtConnected(0);
                                ScooterServiceBinder.getInstance().stopForegroundService(AppConfig.getInstance().getContext());
                                adapter.notifyDataSetChanged();
                            }
                            
                            @Override
                            public void onNegClicked()
                            {
                                DialogHelper.dismissAllDialogs();
                            }
                            
                        });
                    }
                    else
                    {
                        // Without a default scooter nothing is unpaired and the switch keeps its
                        // state.
                        AppLog.warn("doBTPairing:DefScooter is null");
                    }
                }
                else
                {
                    TrackHelper.logTrackError("set_bt_pairing", "on");
                    NaviUtils.openConnectionWizard(host);
                }
            }
        }
    }
    
    /**
     * True only for a non-null array of at least three bytes whose first three are not all zero;
     * e.g. {0,0,1} gives true, {0,0,0} and {1,2} give false. Extra bytes past the third are
     * ignored, and any exception yields false.
     */
    public static boolean isEcuBtVersionSupported()
    {
        try
        {
            byte[] ver = AppConfig.getInstance().getScooterData2Bt();
            if ((ver == null) || (ver.length < 3))
            {
                final String msg = "getEcuBTVersion: ecubt is null or less than 3:";
                AppLog.debug(msg + ver);
                return false;
            }
            if ((ver[0] == 0) && (ver[1] == 0) && (ver[2] == 0))
            {
                AppLog.debug("getEcuBTVersion:0 ver=" + ver[0] + ver[1] + ver[2]);
                return false;
            }
            
            return true;
        }
        catch (Exception e)
        {
            AppLog.error("getEcuBTVersion:" + e + "," + Utils.getStackTrace(e));
            return false;
        }
    }
    
    /**
     * Checks only that firmware version data exists and its ecu_nordic_ver has at least three
     * bytes; the byte values are not examined.
     */
    public static boolean checkBxBleVersion()
    {
        try
        {
            FWVersionData fwv = AppConfig.getInstance().getScooterFwVersion();
            if (fwv == null)
            {
                AppLog.warn("checkBxBleVer: scooterfv is null");
                return false;
            }
            byte[] ver = fwv.ecu_nordic_ver;
            if (ver == null)
            {
                AppLog.warn("checkBxBleVer: scooterfv.ecu_nordic_ver is null");
                return false;
            }
            if ((ver != null) && (ver.length >= 3))
            {
                return true;
            }
            else
            {
                AppLog.debug("checkBxBleVer: nordic is null or less than 3:" + ver);
            }
        }
        catch (Exception e)
        {
            AppLog.error("checkBxBleVer:" + e + "," + Utils.getStackTrace(e));
        }
        
        return false;
    }
    
    /**
     * Delegates to the stricter checkEcuBtVersion test (exactly three bytes, first two at least
     * 1), which differs from isEcuVersionAvailable.
     */
    public static boolean isEcuBtSupported()
    {
        return checkEcuBtVersion();
    }

    /**
     * Delegates to the looser non-zero test in isEcuBtVersionSupported.
     */
    public static boolean isEcuVersionAvailable()
    {
        return isEcuBtVersionSupported();
    }

    /**
     * Reads the stored version bytes and applies isEcuBtVersionValid; exceptions from reading
     * yield false.
     */
    public static boolean checkEcuBtVersion()
    {
        try
        {
            byte[] ver = AppConfig.getInstance().getScooterData2Bt();
            return isEcuBtVersionValid(ver);
        }
        catch (Exception e)
        {
            AppLog.error("checkEcuBTVersion:" + e + "," + Utils.getStackTrace(e));
            return false;
        }
    }
    
    /**
     * Requires exactly three bytes with the first two at least 1; the third is not checked. Java
     * bytes are signed, so a stored 0xFF reads as -1 and fails; e.g. {2,3,0} is valid, {1,0,5} and
     * any four-byte array are not.
     */
    public static boolean isEcuBtVersionValid(byte[] ver)
    {
        if (ver == null)
        {
            AppLog.warn("checkEcuBTVersion null");
            return false;
        }
        if (ver.length == 3)
        {
            if ((ver[0] < 1) || (ver[1] < 1))
            {
                AppLog.debug("checkEcuBTVersion:0 ver=" + ver[0] + "," + ver[1]);
                return false;
            }
            
            AppLog.debug("checkEcuBTVersion:1 ver=" + ver[0] + "," + ver[1]);
            return true;
        }
        else
        {
            AppLog.error("checkEcuBTVersion ver=" + ver.length);
            return false;
        }
    }
    
    /**
     * With feature 101 on, the scooter service's pairing state decides. Otherwise the stored
     * classic value decides: 0 or -1 gives false, any positive gives true, and other negatives
     * such as -5 fall through to the pair-id and MAC check below.
     */
    public static boolean isBtPairing()
    {
        if (AppConfig.getInstance().isFeature101Enabled())
        {
            return ScooterServiceBinder.getInstance().isPaired();
        }
        else
        {
            long lv = AppConfig.getInstance().getClassicBtPaired();
            if ((lv == 0) || (lv == -1))
            {
                AppLog.warn("[SettingsPage] isBTPairing: false (getClassicBtPaired is 0)" + lv);
                return false;
            }
            else if (lv > 0)
            {
                AppLog.debug("[SettingsPage] isBTPairing: true (getClassicBtPaired > 0)" + lv);
                return true;
            }
            
            final ScooterData sd = AppConfig.getInstance().getDefScooter();
            if (sd == null)
            {
                AppLog.warn("[SettingsPage] isBTPairing: sd is null");
                return false;
            }
            final String lastInfo = Utils.getDeviceInfo();
            // A scooter with no recorded pair id skips this comparison; a recorded id must equal
            // the current device info string.
            if ((sd.getPairId() != null) && !sd.getPairId().equals(lastInfo))
            {
                AppLog.warn("[SettingsPage] pair id is different. UtilGen=" + lastInfo + ", DefSc=" + sd.getPairId());
                return false;
            }
            // Final answer is whether the service reports pairing with the default scooter's
            // Bluetooth MAC.
            final boolean r = ScooterServiceBinder.getInstance().isPairedWithMac(sd.getBtMac());
            AppLog.debug("[SettingsPage] pair id:" + r);
            return r;
        }
    }
    
    /**
     * All three gates must pass in order: firmware present, firmware supports the birthday date,
     * and app feature 26 is enabled.
     */
    public static boolean isBirthdaySupported(final Firmware ff)
    {
        if (ff == null)
        {
            AppLog.debug("SettingsPage isBirthdayDateSupport():false (fw is null)");
            return false;
        }
        if (!ff.isBirthdayDateSupported())
        {
            AppLog.debug("SettingsPage isBirthdayDateSupported():false (fw not support)");
            return false;
        }
        if (!CustomizeMgr.getInstance().hasAppFeature(26))
        {
            AppLog.debug("SettingsPage isBirthdayDateSupported():false (AppFeature not support)");
            return false;
        }
        return true;
    }
    
    /**
     * True only when the default scooter's stored change-key result is 1; with no default scooter
     * it is false. onCreateView uses it to pick the current-scooter row with a status line.
     */
    public static boolean isKeyChangedOrUnsupported()
    {
        ScooterData data = AppConfig.getInstance().getDefScooter();
        if (data == null)
        {
            return false;
        }
        UUID id = data.getId();
        int result = AppConfig.getInstance().getChangeKeyResult(id);
        if (result == 1)
        {
            AppLog.debug("isChangedKeyOrNotSupport:getChangeKeyResult:" + result);
            return true;
        }
        AppLog.debug("isChangedKeyOrNotSupport:" + result);
        return false;
    }
    
    /**
     * Like isKeyChangedOrUnsupported, but also true when the stored ECU change-key support value
     * for the scooter is 2; that check runs first.
     */
    public static boolean isKeyChangedOrEcuSupport()
    {
        ScooterData data = AppConfig.getInstance().getDefScooter();
        if (data == null)
        {
            return false;
        }
        UUID id = data.getId();
        int support = AppConfig.getInstance().getEcuSupportChangeKey(id);
        if (support == 2)
        {
            AppLog.debug("isChangedKeyOrNotSupport:getChangeKeyEcuSupport:" + support);
            return true;
        }
        int result = AppConfig.getInstance().getChangeKeyResult(id);
        if (result == 1)
        {
            AppLog.debug("isChangedKeyOrNotSupport:getChangeKeyResult:" + result);
            return true;
        }
        AppLog.debug("isChangedKeyOrNotSupport:" + support + "," + result);
        return false;
    }
    
    /**
     * Delegates to the app-feature 17 check.
     */
    public static boolean isFeatureBinKeylessSupported()
    {
        return isLockUnlockAgreed();
    }

    /**
     * Answer comes solely from whether CustomizeMgr has app feature 17.
     */
    public static boolean isLockUnlockAgreed()
    {
        if (CustomizeMgr.getInstance().hasAppFeature(17))
        {
            AppLog.debug("isLockUnlockAgreeAtFeatureBin:true");
            return true;
        }
        AppLog.debug("isLockUnlockAgreeAtFeatureBin:false");
        return false;
    }
    
    /**
     * Positive enables Bluetooth and records auto-enable; negative records that the prompt should
     * be ignored. Unlike checkAndPopEnableBtDialog, it neither checks the activity nor re-checks
     * Bluetooth first.
     */
    private void showEnableBtDialog()
    {
        DialogHelper.showAskAutoEnableBluetoothDialog(getActivity(), new DialogHelper.PosNegListener()
        {
            @SuppressLint("MissingPermission")
            @Override
            public void onPosClicked()
            {
                BluetoothHelper.enableBluetooth();
                AppConfig.getInstance().setAutoEnableBluetooth(true);
            }
            
            @Override
            public void onNegClicked()
            {
                AppConfig.getInstance().setIgnoreAskEnableBluetooth(true);
            }
        });
    }
    
    /**
     * Linear search over adapter items for the row whose id equals scrollTarget, then a smooth
     * scroll to that index. The target is cleared afterwards so it fires once; if an exception is
     * thrown, e.g. by the cast, it is logged and scrollTarget keeps its value.
     */
    private void scrollToPendingPosition(final ScooterListAdapter l, final PinnedHeaderListView lv)
    {
        try
        {
            int i = 0;
            final int c = l.getCount();
            for (i = 0; i < c; i++)
            {
                ListItem obj = (ListItem) l.getItem(i);
                if (scrollTarget == obj.id)
                {
                    lv.smoothScrollToPosition(i);
                    break;
                }
            }
            // When no row matches, i ends equal to c, e.g. "10,…,10" for ten items.
            AppLog.debug("SettingsPage checkAndDoSmoothScrollTo:" + i + "," + scrollTarget + "," + c);
            scrollTarget = -1;
        }
        catch (Exception e)
        {
            AppLog.errorTagged(TAG, "checkAndDoSmoothScrollTo:" + e + "," + Utils.getStackTrace(e));
        }
    }
    
    public static SettingsPage2 newInstance()
    {
        return new SettingsPage2();
    }
    
    /**
     * Sets the face-id setting from the answer rather than toggling: positive stores true and
     * checks the row, negative stores false and unchecks it. Each branch first makes sure the
     * adapter and the row exist, and changes nothing if either is missing.
     */
    public void showFaceIdDialog()
    {
        DialogHelper.showFaceIdEnableDialog(getActivity(), new DialogHelper.PosNegListener()
        {
            
            @Override
            public void onPosClicked()
            {
                if (adapter == null)
                {
                    AppLog.errorTagged(TAG, "newFaceIdEnableDialg:onPosClicked:skip");
                    return;
                }
                ListItem item2 = adapter.findItemById(R.id.settings_face_id);
                if (item2 == null)
                {
                    AppLog.errorTagged(TAG, "newFaceIdEnableDialg:onPosClicked:skip2");
                    return;
                }
                AppConfig.getInstance().setFaceIdEnable(true);
                
                item2.checked = true;
                adapter.notifyDataSetChanged();
            }
            
            @Override
            public void onNegClicked()
            {
                if (adapter == null)
                {
                    AppLog.errorTagged(TAG, "newFaceIdEnableDialg:onNegClicked:skip");
                    return;
                }
                ListItem item2 = adapter.findItemById(R.id.settings_face_id);
                if (item2 == null)
                {
                    AppLog.errorTagged(TAG, "newFaceIdEnableDialg:onNegClicked:skip2");
                    return;
                }
                AppConfig.getInstance().setFaceIdEnable(false);
                
                item2.checked = false;
                adapter.notifyDataSetChanged();
            }
        });
    }
    
    /**
     * Requires a connected, unlocked scooter both before showing the dialog and again when it is
     * answered, because the connection can change while the dialog is open. Exceptions while
     * setting up are logged.
     */
    public void showMotoQuickStartDialog()
    {
        try
        {
            final ScooterServiceBinder scs = ScooterServiceBinder.getInstance();
            if (!scs.isScooterUnlockedConnect())
            {
                DialogHelper.showSecurityBoostDialogById(host, R.string.security_boost_dlg_no_internet_or_bt_description, null);
                return;
            }
            DialogHelper.showMotoQuickStartDialog(getActivity(), new DialogHelper.PosNegListener()
            {
                // Shared by both buttons; refreshUi is posted to the main-looper handler so the
                // row and adapter are touched on the UI thread whichever thread delivers
                // onSuccess.
                private ScooterServiceBinder.SettingsCallback motoQuickStartCallback = new ScooterServiceBinder.SettingsCallback()
                {
                    private void refreshUi()
                    {
                        AppLog.debug("SettingsPage setMotoQuickStart:onSuccess:updateUI");
                        resetMotoQuickStart();
                        adapter.notifyDataSetChanged();
                    }
                    
                    @Override
                    public void onProgress(int cnt, int total)
                    {
                        AppLog.debug("SettingsPage setMotoQuickStart:onProgress" + cnt + ",," + total);
                    }
                    
                    @Override
                    public void onSuccess(int id, SettingSyncCommand cmd)
                    {
                        try
                        {
                            // Stores the value the scooter reports back in setting 39's pending
                            // value, not the value that was requested.
                            int mq = cmd.getSettings().getSetting39().getPendingValue();
                            AppLog.debug("SettingsPage setMotoQuickStart:onSuccess:" + mq + "," + Thread.currentThread().getId());
                            AppConfig.getInstance().setMotoQuickStart(mq);
                            handler.post(() -> refreshUi());
                        }
                        catch (Exception e)
                        {
                            AppLog.error("SettingsPage setMotoQuickStart:" + e + "," + Utils.getStackTrace(e));
                        }
                    }
                    
                    @Override
                    public void onFail()
                    {
                        // On failure, AppConfig and the row keep their previous quick-start value.
                        AppLog.error("SettingsPage setMotoQuickStart:fail");
                    }
                };
                
                @Override
                public void onPosClicked()
                {
                    if (!scs.isScooterUnlockedConnect())
                    {
                        AppLog.debug("SettingsPage showMotoQuickStartDialog:onPosClicked:skip(unlock is false)");
                        return;
                    }
                    final int current = AppConfig.getInstance().getMotoQuickStart();
                    // A request is skipped when the stored value already equals the chosen one: 1
                    // for the positive answer here, 0 for the negative one below.
                    if (current == 1)
                    {
                        AppLog.debug("SettingsPage showMotoQuickStartDialog:onPosClicked:same");
                        return;
                    }
                    final int val = 1;
                    scs.requestSettingsByKey(val, motoQuickStartCallback);
                }
                
                @Override
                public void onNegClicked()
                {
                    if (!scs.isScooterUnlockedConnect())
                    {
                        AppLog.debug("SettingsPage showMotoQuickStartDialog:onNegClicked:skip(unlock is false)");
                        return;
                    }
                    final int current = AppConfig.getInstance().getMotoQuickStart();
                    if (current == 0)
                    {
                        AppLog.debug("SettingsPage showMotoQuickStartDialog:onNegClicked:same");
                        return;
                    }
                    scs.requestSettingsByKey(0, motoQuickStartCallback);
                }
                
            });
        }
        catch (Exception e)
        {
            AppLog.error("SettingsPage showMotoQuickStartDialog:" + e + "," + Utils.getStackTrace(e));
        }
    }
    
    /**
     * Builds a key list from firmware and scooter capabilities, reads those settings from the
     * scooter, copies each value present in the response into AppConfig, optionally uploads the
     * birthday, then forwards the raw response to callback. With a null firmware, no supported
     * keys, or an exception while building the request, the method returns without ever calling
     * callback.
     */
    public static void querySettingsData(boolean upToServer, final Firmware ff, final WebApiTask2.Callback callback)
    {
        try
        {
            if (ff == null)
            {
                AppLog.debug("SettingsPage queryAndUpdateSettingData():skip (fw is null)");
                return;
            }
            // Setting keys to query: birthday, auto handlebar lock, motor quick start
            ArrayList<Integer> li = new ArrayList<>();
            if (ff.isBirthdayDateSupported())
            {
                li.add(130);
            }
            
            if (ScooterFactory.getScooter().isAutoHandlebarLockSupported())
            {
                li.add(134);
            }
            
            if (ScooterFactory.getScooter().isSupportMotorQuickStart())
            {
                li.add(39);
            }
            
            // An empty key list means no request is sent and callback is never called, so callers
            // cannot rely on a reply.
            if (li.size() <= 0)
            {
                AppLog.debug("SettingsPage queryAndUpdateSettingData():skip (li is 0)");
                return;
            }
            
            // Ints.toArray keeps insertion order; with every capability present the request is
            // {130, 134, 39}.
            int[] keyArray = Ints.toArray(li);
            ScooterServiceBinder.getInstance().getScooterSettings(new WebApiTask2.Callback()
            {
                
                @Override
                public void onSuccess(Object response)
                {
                    AppLog.debug(
                            "SettingsPage queryAndUpdateSettingData():onSuccess: upToServer=," + upToServer + ",upBirth=" + AppConfig.getInstance().isNeedUploadBirthday() + ",upHndLc="
                                    + AppConfig.getInstance().isNeedUploadHandleLock());
                    ScooterSettings data = (ScooterSettings) response;
                    int[] afterArray = null;
                    // Null when the response carries no birthday array, leaving the stored
                    // birthday untouched.
                    ScooterSettings.IntArraySetting iaArray = data.getPendingIntArray();
                    if (iaArray != null)
                    {
                        // The old value is read before it is overwritten so the comparison below
                        // sees the change.
                        int[] beforeArray = AppConfig.getInstance().getBirthdayDate();
                        AppConfig.getInstance().setBirthdayDate(iaArray.getPendingValues());
                        afterArray = iaArray.getPendingValues();
                        // Uploads when the scooter's birthday differs from the previously stored
                        // one, or when they match but an earlier upload is still flagged as
                        // needed. For example, stored {3,14} and scooter {3,15} upload; equal
                        // values with the flag clear do not.
                        if (upToServer)
                        {
                            if (!SetScooterBirthdayTask.isBirthdaySettingEqual(beforeArray, afterArray))
                            {
                                SetScooterBirthdayTask.uploadBirthdaySetting(afterArray);
                            }
                            else if (AppConfig.getInstance().isNeedUploadBirthday())
                            {
                                SetScooterBirthdayTask.uploadBirthdaySetting(afterArray);
                            }
                        }
                    }
                    ScooterSettings.IntSetting hndLc = data.getPendingValue();
                    // The -2 here and the -1 for quick start are only log markers meaning the
                    // value was absent from the response.
                    int specHandleLock = -2;
                    if (hndLc != null)
                    {
                        AppConfig.getInstance().setSpecificHandleLock(hndLc.getPendingValue());
                        specHandleLock = hndLc.getPendingValue();
                    }
                    ScooterSettings.IntSetting quickStart = data.getSetting39();
                    int qsVal = -1;
                    if (quickStart != null)
                    {
                        AppConfig.getInstance().setMotoQuickStart(quickStart.getPendingValue());
                        qsVal = quickStart.getPendingValue();
                    }
                    AppLog.debug("SettingsPage queryAndUpdateSettingData:onSuccess: specHandleLock=" + specHandleLock
                            + ",quick_start=" + qsVal + ",birth=" + (afterArray != null ? Arrays.toString(afterArray) : null)
                            + ",tid=" + Thread.currentThread().getId());
                    // Called after AppConfig has been updated, so a callback that reads AppConfig
                    // sees the new values; it runs on the thread that delivered this reply.
                    if (callback != null)
                    {
                        callback.onSuccess(response);
                    }
                }
                
                @Override
                public void onFail(ErrorData errorData)
                {
                    // On failure no AppConfig value is changed; the error is only passed on.
                    AppLog.debug("SettingsPage queryAndUpdateSettingData:onFail:" + Thread.currentThread().getId());
                    if (callback != null)
                    {
                        callback.onFail(errorData);
                    }
                }
            }, keyArray);
            
        }
        catch (Exception e)
        {
            AppLog.error("SettingsPage queryAndUpdateSettingData:" + e + "," + Utils.getStackTrace(e));
        }
    }
    
    /**
     * Uses the current firmware with upload enabled and no callback, so its only effects are the
     * AppConfig updates and any birthday upload.
     */
    public static void querySettingsAndUpload()
    {
        Firmware ff = FirmwareFactory.getFirmware();
        if (ff == null)
        {
            AppLog.debug("SettingsPage querySettingsAndUploadToServer:skip (fw is null)");
            return;
        }
        querySettingsData(true, ff, null);
    }
    
    /**
     * Treats the task's success value as the user profile: it removes the old profile photo based
     * on the new data, caches the profile, and renames the name row in place. A failure is ignored
     * and the row keeps the cached name. Runs from onResume, after onCreateView has assigned the
     * adapter.
     */
    private void fetchUserProfile()
    {
        Context ctx = AppConfig.getInstance().getContext();
        new GetScooterListTask(Utils.getDIComponent(ctx), new WebApiTask2.Callback()
        {
            @Override
            public void onSuccess(final Object o)
            {
                GetUserProfileOutData data = (GetUserProfileOutData) o;
                Utils.deleteOldProfilePhoto(data);
                AppConfig.getInstance().setUserProfile(data);
                ListItem item = adapter.findItemById(R.id.account_settings_name);
                if (item != null)
                {
                    item.name = data.NickName;
                }
                adapter.notifyDataSetChanged();
            }
            
            @Override
            public void onFail(ErrorData errorData)
            {
            }
            
        }).execute();
    }
    
    /**
     * Acts only for a positive target and non-null views. The scroll is deferred by 200 ms through
     * the list view's message queue, so it runs after onCreateView has returned.
     */
    private void scheduleScrollTo(final PinnedHeaderListView listView, final ScooterListAdapter listAdapter)
    {
        if (scrollTarget > 0)
        {
            if ((listView != null) && (listAdapter != null))
            {
                listView.postDelayed(() -> scrollToPendingPosition(listAdapter, listView), 200);
            }
            else
            {
                AppLog.errorTagged(TAG, " checkAndDoSmoothScrollTo:skip(null)" + listView + "," + listAdapter);
            }
        }
    }
    
    /**
     * Skips when the fragment is detached or Bluetooth is not reported disabled; the dialog
     * answers are stored exactly as in showEnableBtDialog.
     */
    private void checkAndPopEnableBtDialog()
    {
        FragmentActivity act = getActivity();
        if (act == null)
        {
            AppLog.debug("[Settings] checkAndPopEnableBTDialog: skip(act is null)");
            return;
        }
        if (BluetoothHelper.isBluetoothDisabled())
        {
            DialogHelper.showAskAutoEnableBluetoothDialog(act, new DialogHelper.PosNegListener()
            {
                @SuppressLint("MissingPermission")
                @Override
                public void onPosClicked()
                {
                    BluetoothHelper.enableBluetooth();
                    AppConfig.getInstance().setAutoEnableBluetooth(true);
                }
                
                @Override
                public void onNegClicked()
                {
                    AppConfig.getInstance().setIgnoreAskEnableBluetooth(true);
                }
            });
        }
    }
    
    /**
     * Resets tips, clears removed cards and sets both backup lists to 1, then shows a confirmation
     * toast after cancelling one that is still visible.
     */
    private void resetAppSettings()
    {
        AppConfig.getInstance().resetTipsSetting();
        AppConfig.getInstance().setRemovedCards(null);
        AppConfig.getInstance().setShowBackupWarningList(1);
        AppConfig.getInstance().setShowBackupLearningList(1);
        
        // Before API 30 visibility comes from the toast's view. From API 30 the toastShown flag is
        // used instead, kept by Toast.Callback, which exists only from that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
        {
            if ((toast != null) && toast.getView().isShown())
            {
                toast.cancel();
            }
        }
        else if ((toast != null) && toastShown)
        {
            toast.cancel();
        }
        
        toast = Toast.makeText(host, R.string.reset_app_setting_finish, Toast.LENGTH_SHORT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
        {
            toast.show();
        }
        else
        {
            toast.show();
            // The callback is added after show(); it tracks visibility for the next reset's cancel
            // check.
            toast.addCallback(new Toast.Callback()
            {
                @Override
                public void onToastHidden()
                {
                    super.onToastHidden();
                    toastShown = false;
                }
                
                @Override
                public void onToastShown()
                {
                    super.onToastShown();
                    toastShown = true;
                }
            });
        }
        
        TrackHelper.logTrackError("set_reset_tips", "set");
        AnalyticsLogger.logUpdateAppSettings(TrackingEvent.RESET_TIPS_AND_REMOVED_CARDS);
    }
    
    /**
     * Re-renders the birthday row from the freshly stored value; the caller is expected to refresh
     * the adapter afterwards.
     */
    private void resetBirthdayItem()
    {
        try
        {
            ListItem item = adapter.findItemById(R.id.settings_birthday);
            updateBirthdayItem(item);
        }
        catch (Exception e)
        {
            AppLog.error("SettingsPage resetBirthdayDateItem:" + e + "," + Utils.getStackTrace(e));
        }
    }
    
    /**
     * Confirmation happens first; the unpair analytics event is logged only if the scooter is
     * paired at the moment of confirming, and then Utils.logoutInUi performs the logout.
     */
    private void doLogout()
    {
        TrackHelper.logTrackError("set_logout", "set");
        DialogHelper.showLogoutDialog(host, new DialogHelper.PosNegListener()
        {
            @Override
            public void onPosClicked()
            {
                final boolean isPaired = ScooterServiceBinder.getInstance().isPaired();
                AppLog.warn("[Settings] doLogoutInUi paired=" + isPaired);
                AnalyticsLogger.logUpdateAppSettings(TrackingEvent.LOG_OUT);
                if (isPaired)
                {
                    AnalyticsLogger.logScooterUnpair(TrackingAction.LOGOUT);
                }
                Utils.logoutInUi(host);
            }
            
            @Override
            public void onNegClicked()
            {
                AppLog.warn("[Settings] doLogoutInUi onNegClicked()");
            }
        });
    }
    
    /**
     * Opens the profile edit web page in an external viewer; NEW_TASK is set on the intent before
     * it is started from the host.
     */
    private void openProfileEdit()
    {
        AnalyticsLogger.logUpdateAppSettings(TrackingEvent.OPEN_PROFILE);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://profile.example/tw/account/edit"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        host.startActivity(intent);
    }
    
    /**
     * Renders a stored birthday of the form [month, day] as the row title, with the song title as
     * the row's subtitle. Null, short or out-of-range data leaves the row unchanged.
     */
    private void updateBirthdayItem(final ListItem item)
    {
        int[] birthday = null;
        try
        {
            birthday = AppConfig.getInstance().getBirthdayDate();
            if (birthday == null)
            {
                AppLog.debug("SettingsPage updateBirthdayItem() skip (birthday is null)");
                return;
            }
            if (birthday.length < 2)
            {
                AppLog.debug("SettingsPage updateBirthdayItem() skip (birthday < 2)" + birthday.length);
                return;
            }
            int mon = birthday[0];
            int day = birthday[1];
            // Accepts months 1–12 and days 1–32. A date that does not exist, such as 2/30, makes
            // the DateTime constructor throw; the catch logs it and the row keeps its previous
            // text.
            if ((mon <= 0) || (day <= 0) || (mon > 12) || (day > 32))
            {
                AppLog.debug("SettingsPage updateBirthdayItem() skip  mon=" + mon + ", day=" + day);
                return;
            }
            
            // The fixed year 2000 is a leap year, so a birthday of 2/29 still builds a valid date.
            DateTime date = new DateTime(2000, mon, day, 0, 0, 0, DateTimeZone.UTC);
            DateTimeFormatter fmt = DateTimeFormat.forPattern("d");
            DateTimeFormatter fmt2 = DateTimeFormat.forPattern("MMMM");
            String dayOfMonth = date.toString(fmt);
            String localeName = java.util.Locale.getDefault().toString();
            // In a Chinese default locale the day number gets 日 appended, e.g. "14" becomes "14日".
            if (localeName.toLowerCase().contains(LocaleTypefaces.chineseCode))
            {
                if (dayOfMonth.length() > 0)
                {
                    dayOfMonth = dayOfMonth + "日";
                }
            }
            String month = date.toString(fmt2);
            String songTitle = host.getString(R.string.settings_happy_birthday_song_title);
            // English locales read like "March 14"; all others use "month / day", e.g. "März / 14"
            // in German.
            if (localeName.toLowerCase().contains(LocaleTypefaces.englishCode))
            {
                item.name = month + " " + dayOfMonth;
            }
            else
            {
                item.name = month + " / " + dayOfMonth;
            }
            item.address = songTitle;
        }
        catch (Exception e)
        {
            AppLog.error("SettingsPage updateBirthdayItem:" + Arrays.toString(birthday));
            AppLog.error("SettingsPage updateBirthdayItem:" + e + "," + Utils.getStackTrace(e));
        }
    }
    
    /**
     * Checks the quick-start row exactly when the stored value is 1 and leaves it untouched if the
     * row is absent; it does not refresh the adapter, so callers must.
     */
    private void resetMotoQuickStart()
    {
        try
        {
            final ListItem item = adapter.findItemById(R.id.settings_moto_quick_start);
            if (item != null)
            {
                final int val = AppConfig.getInstance().getMotoQuickStart();
                item.checked = val == 1;
            }
        }
        catch (Exception e)
        {
            AppLog.error("SettingsPage resetMotoQuickStart:" + e + "," + Utils.getStackTrace(e));
            
        }
    }
    
    /**
     * While pendingAction is null, the user profile is re-fetched on every resume so the name row
     * follows server changes.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        TrackHelper.openTrackUrl(getActivity(), "SETTINGS");
        AnalyticsLogger.logPageLanding(AnalyticsEvent.SETTINGS);
        if (pendingAction != null)
        {
            pendingAction.run();
        }
        else
        {
            fetchUserProfile();
        }
    }
    
    /**
     * Sections go into a LinkedHashMap, so headers appear in insertion order: app settings, my
     * garage, profile, about, and DEV when enabled. Each row is created from the current AppConfig
     * and capability state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        NaviUtils.setActivePage(this);
        View view = inflater.inflate(R.layout.settings_page, container, false);
        LinkedHashMap<String, ArrayList<ListItem>> sections = new LinkedHashMap<>();
        Resources resources = getResources();
        final Context ctx = AppConfig.getInstance().getContext();
        
        // A single listener serves every row and dispatches on item.id; any exception from a
        // handler is logged so a failing action cannot crash the page.
        ItemClickListener onItemClickListener = new ItemClickListener()
        {
            @Override
            public void onItemClick(View view, ListItem item)
            {
                try
                {
                    // Rows with no matching case, such as name and email, do nothing when tapped.
                    switch (item.id)
                    {
                        case R.id.setting_setup_debug:
                            doSetupDebug(getActivity());
                            break;
                        case R.id.setting_fw_version_check:
                            checkScooterFirmwareUpdate();
                            break;
                        case R.id.settings_terms_privacy:
                            openTermsAndEula();
                            break;
                        case R.id.settings_version:
                            showVersion();
                            break;
                        case R.id.setting_auto_upload:
                            toggleAutoUpload(view, item);
                            break;
                        case R.id.settings_enable_warn_noti:
                            toggleWarningNotifications(view, item);
                            break;
                        case R.id.settings_enable_all_noti:
                            toggleAllNotifications(view, item);
                            break;
                        case R.id.settings_map_clustering:
                            toggleMapClustering(view, item);
                            break;
                        case R.id.settings_bt_pairing:
                            doBtPairing(view, item);
                            break;
                        case R.id.account_settings_current_scooter:
                            selectScooter();
                            break;
                        case R.id.account_settings_edit_profile:
                            openProfileEdit();
                            break;
                        case R.id.account_settings_logout:
                            doLogout();
                            break;
                        case R.id.settings_reset_tips:
                            resetAppSettings();
                            break;
                        case R.id.settings_enhanced_security:
                            doEnhancedSecurity(getActivity());
                            break;
                        case R.id.settings_face_id:
                            showFaceIdDialog();
                            break;
                        case R.id.settings_moto_quick_start:
                            showMotoQuickStartDialog();
                            break;
                        case R.id.settings_birthday:
                            showBirthdayDialog();
                            break;
                        case R.id.settings_smart_wet_mode:
                            openSmartWetMode();
                            break;
                        case R.id.settings_home_charger_pairing:
                            openHomeChargerSetup();
                            break;
                        case R.id.dev_reserv_batt:
                            sendTestReservation(host);
                            break;
                        case R.id.dev_reserv_batt_taken:
                            sendTestBatteryTaken(host);
                            break;
                    }
                }
                catch (Exception e)
                {
                    AppLog.error("[SettingPage] onItemClicked:" + e + "," + Utils.getStackTrace(e));
                }
            }
        };
        
        String head_app_settings;
        // An exception here stops further rows; sections already put stay, so an error inside my
        // garage shows only app settings, because the garage section is added only at its end.
        try
        {
            ArrayList<ListItem> item_app_settings = new ArrayList<>();
            head_app_settings = resources.getString(R.string.setting_header_app_settings);
            item_app_settings.add(ListItem.createWithResources(ctx, R.id.settings_map_clustering,
                    head_app_settings, R.string.settings_map_clustering, 0, true,
                    AppConfig.getInstance().isMapClustering(), onItemClickListener));
            item_app_settings.add(ListItem.createWithResources(ctx, R.id.settings_enable_all_noti,
                    head_app_settings, R.string.settings_enable_all_notification, 0, true,
                    AppConfig.getInstance().isAllNotifications(), onItemClickListener));
            item_app_settings.add(ListItem.createWithResources(ctx, R.id.settings_enable_warn_noti,
                    head_app_settings, R.string.settings_enable_warning_notifications, 0, true,
                    AppConfig.getInstance().isWarningNotifications(), onItemClickListener));
            if (AppConfig.getInstance().isAutoUploadBtDbShown())
            {
                item_app_settings.add(ListItem.createWithResources(ctx, R.id.setting_auto_upload,
                        head_app_settings, R.string.setting_autoupload, 0, true,
                        AppConfig.getInstance().isAutoUploadBt(), onItemClickListener));
            }
            if (hasHcScooter())
            {
                item_app_settings.add(ListItem.createWithResources(ctx, R.id.settings_home_charger_pairing,
                        head_app_settings, R.string.setting_home_charger_pairing, 0, false,
                        false, onItemClickListener));
            }
            item_app_settings.add(ListItem.createWithResources(ctx, R.id.settings_reset_tips,
                    head_app_settings, R.string.settings_reset_tips, 0, false, false,
                    onItemClickListener));
            sections.put(head_app_settings, item_app_settings);
            
            ArrayList<ListItem> item_my_garage = new ArrayList<>();
            String my_garage = resources.getString(R.string.settings_header_my_garage);
            
            
            // When the key has changed, the current-scooter row is built with a status resource
            // line under the plate; otherwise it shows the plate alone.
            if (isKeyChangedOrUnsupported())
            {
                item_my_garage.add(ListItem.createWithStatusResource(ctx, R.id.account_settings_current_scooter,
                        my_garage, getDefScooterPlate(), R.string.select_default_scooter_bt_paired, false,
                        false, onItemClickListener));
            }
            else
            {
                item_my_garage.add(ListItem.create(ctx, R.id.account_settings_current_scooter,
                        my_garage, getDefScooterPlate(), null, false, false, onItemClickListener));
            }
            
            
            // The switch's initial state comes from the same isBtPairing test that doBtPairing
            // uses.
            item_my_garage.add(ListItem.createWithResources(ctx, R.id.settings_bt_pairing,
                    my_garage, R.string.setting_bt_pairing, 0, true, isBtPairing(), onItemClickListener));
            // Firmware is read once and reused for the birthday check and the settings query
            // below.
            final Firmware fm = FirmwareFactory.getFirmware();
            if (isBirthdaySupported(fm))
            {
                ListItem item = ListItem.createWithResources(ctx, R.id.settings_birthday,
                        my_garage, R.string.settings_happy_birthday_song_title, 0,
                        false, false, onItemClickListener);
                item.hasIndicator = true;
                // The stored birthday replaces the resource title before the row is added; if none
                // is stored, the title remains.
                updateBirthdayItem(item);
                item_my_garage.add(item);
            }
            if (EnhancedSecurityPage.isHandleLockSupported())
            {
                ListItem item = ListItem.createWithResources(ctx, R.id.settings_enhanced_security,
                        my_garage, R.string.settings_enhanced_security_button, 0, false, false, onItemClickListener);
                item.hasIndicator = true;
                item_my_garage.add(item);
            }
            if (SmartWetModePage.isSmartWetModeSupported())
            {
                ListItem item = ListItem.createWithResources(ctx, R.id.settings_smart_wet_mode,
                        my_garage, R.string.settings_smart_wet_mode_title, 0, false, false, onItemClickListener);
                item.hasIndicator = true;
                item_my_garage.add(item);
            }
            if (ScooterFactory.getScooter().isSupportMotorQuickStart())
            {
                ListItem item = ListItem.createWithResources(ctx, R.id.settings_moto_quick_start,
                        my_garage, R.string.setup_motor_quick_start_title, 0, true,
                        AppConfig.getInstance().getMotoQuickStart() == 1, onItemClickListener);
                // No indicator for this row; its checked state is true when the stored quick-start
                // value is 1.
                item.hasIndicator = false;
                item_my_garage.add(item);
            }
            if (ScooterFactory.getScooter().isSupportGtu())
            {
                item_my_garage.add(ListItem.createWithResources(ctx, R.id.settings_face_id,
                        my_garage, R.string.setting_android_biometrics_title,
                        R.string.setting_FaceID_TouchID_description,
                        true, AppConfig.getInstance().isFaceIdEnable(),
                        onItemClickListener));
            }
            
            // Only a connected, unlocked scooter is queried, without uploading. The refresh is
            // posted because adapter is still unassigned at this point; posting makes it run after
            // onCreateView returns and on the UI thread.
            if (ScooterServiceBinder.getInstance().isScooterUnlockedConnect())
            {
                querySettingsData(false, fm, new WebApiTask2.Callback()
                {
                    @Override
                    public void onSuccess(Object response)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (ScooterFactory.getScooter().isSupportMotorQuickStart())
                                {
                                    resetMotoQuickStart();
                                }
                                resetBirthdayItem();
                                adapter.notifyDataSetChanged();
                            }
                        });
                        
                    }
                    
                    // On failure the rows keep the values they were built with.
                    @Override
                    public void onFail(ErrorData errorData)
                    {
                    }
                });
            }
            sections.put(my_garage, item_my_garage);
            
            ArrayList<ListItem> item_profile = new ArrayList<>();
            String my_profile = resources.getString(R.string.account_setting_header_profile);
            item_profile.add(ListItem.createWithStatusResource(ctx, R.id.account_settings_name,
                    my_profile, getNickName(), R.string.account_setting_name, false, false, onItemClickListener));
            item_profile.add(ListItem.createWithStatusResource(ctx, R.id.account_settings_email,
                    my_profile, getEmail(), R.string.account_setting_email, false, false, onItemClickListener));
            item_profile.add(ListItem.createWithResources(ctx, R.id.account_settings_edit_profile,
                    my_profile, R.string.setting_edit_profile, 0, false, false,
                    onItemClickListener));
            item_profile.add(ListItem.createWithResources(ctx, R.id.account_settings_logout,
                    my_profile, R.string.account_setting_logout, 0, false, false,
                    onItemClickListener));
            sections.put(my_profile, item_profile);
            
            final ArrayList<ListItem> item_about = new ArrayList<>();
            String head_about = resources.getString(R.string.settings_header_about);
            item_about.add(ListItem.createWithResources(ctx, R.id.settings_version,
                    head_about, R.string.setting_version, 0, false, false,
                    onItemClickListener));
            item_about.add(ListItem.create(ctx, R.id.settings_terms_privacy,
                    head_about, resources.getString(R.string.setting_terms_privacy),
                    null, false, false, onItemClickListener));
            item_about.add(ListItem.create(ctx, R.id.setting_fw_version_check, head_about,
                    resources.getString(R.string.setting_fw_version_check), null, false, false, onItemClickListener));
            item_about.add(ListItem.createWithResources(ctx, 0, head_about, 0, R.string.copyright_message, false, false, null));
            
            sections.put(head_about, item_about);
            // Test rows that feed fake notifications into the messaging service, and the row of
            // the debug page, exist only when debug data is enabled.
            if (DevDataProvider.inst().EnableDebug)
            {
                final ArrayList<ListItem> item_debug = new ArrayList<>();
                item_debug.add(ListItem.createWithStatusResource(ctx, R.id.dev_reserv_batt,
                        "DEV", "Reserve batt from VM", 0, false, false, onItemClickListener));
                item_debug.add(ListItem.createWithStatusResource(ctx, R.id.dev_reserv_batt_taken,
                        "DEV", "Taken batt from VM", 0, false, false, onItemClickListener));
                item_debug.add(ListItem.createWithStatusResource(ctx, R.id.setting_setup_debug,
                        "DEV", "Setup debug", 0, false, false, onItemClickListener));
                sections.put("DEV", item_debug);
            }
        }
        catch (Exception e)
        {
            AppLog.warn("[SettingsPage] constructor fail. " + e + "," + Utils.getStackTrace(e));
        }
        
        final PinnedHeaderListView listView = (PinnedHeaderListView) view.findViewById(R.id.listview);
        // Built even after a partial failure above, so the list always has an adapter.
        adapter = new ScooterListAdapter(host, sections);
        listView.setAdapter(adapter);
        // Must run after setAdapter so the deferred scroll finds the rows.
        scheduleScrollTo(listView, adapter);
        ActionBar ab = (ActionBar) view.findViewById(R.id.settings_action_bar);
        // If the layout has its own action bar, it is configured and the shared ActionBar
        // singleton is hidden, and back returns to the main page. Otherwise the shared bar gets
        // the same title and menu mode.
        if (ab != null)
        {
            AppLog.debug("SettingsPage onCreateView: settings_action_bar init");
            ab.setTitleScene(getResources().getString(R.string.settings_title), 2, -1, false);
            ab.setMenuMode(2);
            ab.setBackClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    AppLog.debug("SettingsPage settings_action_bar:onClick");
                    NaviUtils.showMainPage(host);
                }
            });
            ActionBar.getInstance().hide();
        }
        else
        {
            ActionBar.getInstance().setTitleScene(getResources().getString(R.string.settings_title), 2, -1, false);
            ActionBar.getInstance().setMenuMode(2);
        }
        return view;
    }
    
}
