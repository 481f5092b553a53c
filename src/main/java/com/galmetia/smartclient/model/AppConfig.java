package com.galmetia.smartclient.model;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.LocationConstants;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.dev.DevDataProvider;
import com.galmetia.smartclient.device.JsonProvider;
import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.AuthData;
import com.galmetia.smartclient.webapi.model.GetUserProfileOutData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.PlateData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterData2;
import com.galmetia.smartclient.webapi.model.ScooterKeyData;
import com.google.gson.Gson;

import app.util.ExtensionFunctionsKt;
import app.log.AppLog;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AppConfig {
    /**
     * The single shared instance, created by the first getInstance call and never reassigned
     * afterwards.
     */
    private static AppConfig _this = null;
    /**
     * Key-change and pairing data per scooter id. Entries are edited in place, and the whole map
     * is then rewritten to Settings by saveScooterKeyData. filterParInfo replaces the map object
     * itself, so code must read this field each time rather than keep a reference to an older map.
     */
    private ConcurrentHashMap<UUID, ScooterKeyData> keyDataMap = new ConcurrentHashMap<>();
    /**
     * Null until init opens the "Settings" file; nearly every accessor and cleanAllPreference work
     * on it.
     */
    private SharedPreferences settings = null;
    /**
     * Holds only the push token and the expired-token list, and cleanAllPreference does not clear
     * it.
     */
    private SharedPreferences registry = null;
    /**
     * Holds key-change data whose scooter ids are replaced by their SHA-512 hash.
     * backupChangeKeyInfo and filterParInfo write it, recoverPairInfo and filterParInfo read it,
     * and cleanAllPreference leaves it alone.
     */
    private SharedPreferences backup = null;
    /**
     * Pixel height of the platform status bar, read in init; it stays 0 when the dimension
     * resource cannot be found.
     */
    private int statusBarHeight = 0;

    /**
     * Guards init against running twice. It is separate from the stored AppSettings_Initialized
     * flag that isInitialized and setInitialized use.
     */
    private boolean initialized = false;
    /**
     * Cache for getOAuth2Token, filled on the first read or by setOAuth2Data and reset to null by
     * cleanAllPreference.
     */
    private OAuth2TokenData oauthToken = null;
    /**
     * Kept only in memory and never written to preferences, so it is false again after every
     * process restart.
     */
    public boolean debugOverride = false;
    /**
     * The Context from the first init call; later calls return early and never replace it.
     */
    private Context context = null;
    /**
     * Rebuilt from JSON string sets in Settings by loadScooters and loadPlates during init.
     * setPlates also replaces plates, and cleanAllPreference empties both sets.
     */
    private HashSet<ScooterData> scooters;
    private HashSet<PlateData> plates;

    //For lifeCycle callback
    protected SharedPreferences.OnSharedPreferenceChangeListener prefListener = null;
    /**
     * Set and cleared together with prefListener, so mainActivity is non-null whenever
     * prefListener is. Because the reference is weak, the activity can be collected while it is
     * still registered, and getMainActivity then returns null.
     */
    protected WeakReference<MainActivity> mainActivity = null;

    private AppConfig() {
    }

    /**
     * Clears scooters, then refills it from the JSON strings under AppSettings_ScooterList.
     * Strings that ScooterData.fromJson turns into null are dropped, and a missing or empty set
     * leaves scooters empty.
     */
    private void loadScooters() {
        scooters.clear();
        Set<String> scooterSet = settings.getStringSet("AppSettings_ScooterList", null);
        if(scooterSet != null && !scooterSet.isEmpty()) {
            for(String json : scooterSet) {
                ScooterData scooter = ScooterData.fromJson(json);
                if(scooter != null)
                    scooters.add(scooter);
            }
        }
    }

    /**
     * Same scheme as loadScooters, reading AppSettings_Plates_List, the set that setPlates writes.
     */
    private void loadPlates() {
        plates.clear();
        Set<String> plateSet = settings.getStringSet("AppSettings_Plates_List", null);
        if(plateSet != null && !plateSet.isEmpty()) {
            for(String json : plateSet) {
                PlateData plate = PlateData.fromJson(json);
                if(plate != null)
                    plates.add(plate);
            }
        }
    }

    /**
     * The constructor sets nothing up, so callers still need init before any method that reads or
     * writes preferences.
     */
    public static AppConfig getInstance() {
        if (_this == null)
            _this = new AppConfig();
        return _this;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Only the first successful call does any work. The preference files are opened before
     * loadScooters, loadPlates and restoreKeyData, which read settings. initialized is set last,
     * so if any step throws, the next call runs init again from the start.
     */
    public void init(Context con) {
        if (initialized == true) {
            return;
        }

        context = con;
        // getIdentifier returns 0 when no resource has that name, which is why only a positive id
        // is used.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            AppLog.error("Cannot get status_bar_height, may cause incorrect hit dectection in setup page.");
        }

        settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        registry = context.getSharedPreferences("Registry", Context.MODE_PRIVATE);
        backup = context.getSharedPreferences("Backup", Context.MODE_PRIVATE);

        scooters = new HashSet<>();
        plates = new HashSet<>();
        loadScooters();
        loadPlates();
        LocationConstants.defaultLabel = con.getString(R.string.gcm_api_key);
        // Adds the stored key-change entries to keyDataMap without clearing it first.
        restoreKeyData(keyDataMap);

        AppLog.info("App initialized with isDemoMode=" + isDemoMode());
        initialized = true;
    }

    public boolean isDebugOverride() {
        return debugOverride;
    }

    public void setDebugOverride(boolean bEnabled) {
        debugOverride = bEnabled;
    }

    /**
     * Reads the stored flag, not the in-memory initialized field that init checks.
     */
    public boolean isInitialized() {
        return settings.getBoolean("AppSettings_Initialized", false);
    }

    public void setInitialized(boolean bEnabled) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_Initialized", bEnabled);
        edit.apply();
    }

    public boolean isDemoMode() {
        return settings.getBoolean("AppSettings_DemoMode", false);
    }

    public boolean isSupportBle() {
        return settings.getBoolean("AppSettings_SupportBle", false);
    }

    public void setSupportBle(boolean support) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_SupportBle", support);
        edit.apply();
    }

    public boolean isCheckBle() {
        return settings.getBoolean("AppSettings_CheckBle", false);
    }

    public void setCheckBle(boolean check) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_CheckBle", check);
        edit.apply();
    }

    public boolean isEngineStatus() {
        return settings.getBoolean("AppSettings_EngineStatus", false);
    }

    public void setEngineStatus(boolean status) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_EngineStatus", status);
        edit.apply();
    }

    /**
     * Returns 0 instead of throwing when called before init has opened Settings.
     */
    public int getBleClientConnectionState() {
        if (settings == null) {
            AppLog.warn("getBLEClientConnectionState:skip (mSettings is null");
            return 0;
        }
        return settings.getInt("AppSettings_BLEClientConnectionState", 0);
    }

    /**
     * Unset reads as true, so fetching counts as agreed until setAgreeFetchData(false) is called.
     */
    public boolean isAgreeFetchData() {
        return settings.getBoolean("AppSettings_AgreeFetchData", true);
    }

    public void setAgreeFetchData(boolean bEnabled) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_AgreeFetchData", bEnabled);
        edit.apply();
    }

    /**
     * Skips the write when the stored value, 0 if unset, already equals state; setting 0 on a
     * fresh install therefore writes nothing.
     */
    public void setBleClientConnectionState(int state) {
        int oldState = settings.getInt("AppSettings_BLEClientConnectionState", 0);
        if (state == oldState) {
            return;
        }

        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_BLEClientConnectionState", state);
        edit.apply();
    }

    public void setBleUiStatus(int status) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_BleUiStatus", status);
        edit.apply();
    }

    /**
     * The caller supplies the default; isBtClientDisconnected passes 1, so an unset state never
     * counts as disconnected there.
     */
    public int getBtClientConnectionState(int defaultState) {
        return settings.getInt("AppSettings_BTClientConnectionState", defaultState);
    }

    /**
     * Compares against -1 when nothing is stored, so a first call with -1 writes nothing, while
     * any other value is stored.
     */
    public void setBtClientConnectionState(int btState) {
        final int oldState = settings.getInt("AppSettings_BTClientConnectionState", -1);
        if (btState == oldState) {
            return;
        }

        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_BTClientConnectionState", btState);
        edit.apply();
    }

    public boolean isAutoEnableBluetooth() {
        return settings.getBoolean("AppSettings_AutoEnableBluetooth", false);
    }

    public void setAutoEnableBluetooth(boolean auto) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_AutoEnableBluetooth", auto);
        edit.apply();
    }

    public boolean isFaceIdEnable() {
        return settings.getBoolean("AppSetting_face_id_enable", false);
    }

    public void setFaceIdEnable(boolean enable) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSetting_face_id_enable", enable);
        edit.apply();
    }

    public boolean isIgnoreBtPairing() {
        return settings.getBoolean("AppSettings_IgnoreBTPairing", false);
    }

    public void setIgnoreBtPairing(boolean ignore) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_IgnoreBTPairing", ignore);
        edit.apply();
    }

    /**
     * Returns false instead of throwing when called before init.
     */
    public boolean isUndoGoneSideMenu() {
        if (settings == null) {
            AppLog.warn("isUndoGoneSideMenu mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSetting_undo_gone_side_menu", false);
    }

    public void setUndoGoneSideMenu(boolean enable) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSetting_undo_gone_side_menu", enable);
        edit.apply();
    }

    public boolean isOpenMainPageDrawer() {
        return settings.getBoolean("AppSetting_open_main_page_drawer", false);
    }

    public void setOpenMainPageDrawer(boolean open) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSetting_open_main_page_drawer", open);
        edit.apply();
    }

    /**
     * Reads the key that setHasKeyFob writes; it is true until something stores false.
     */
    public boolean isAvailable() {
        return settings.getBoolean("AppSettings_debug_has_key_fob", true);
    }

    /**
     * Reads the key that setEnableAllFeature writes; it is false when unset.
     */
    public boolean isNotSupported() {
        return settings.getBoolean("AppSettings_debug_enable_all_feature", false);
    }

    public void setHasKeyFob(boolean hasKeyFob) {
        settings.edit().putBoolean("AppSettings_debug_has_key_fob", hasKeyFob).apply();
    }

    public void setEnableAllFeature(boolean enable) {
        settings.edit().putBoolean("AppSettings_debug_enable_all_feature", enable).apply();
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * Returns null when no activity was registered, after unregMainActivity, or once the
     * registered activity has been garbage collected.
     */
    public MainActivity getMainActivity() {
        WeakReference<MainActivity> ref = mainActivity;
        if (ref == null) {
            AppLog.warn("Config getMainActivity() is null");
            return null;
        }
        return ref.get();
    }

    /**
     * Replaces any earlier registration: the previous listener is unregistered from Settings
     * first, so this method keeps at most one listener of its own attached at a time. The two log
     * lines only report whether the old activity is still reachable.
     */
    public void regMainActivity(SharedPreferences.OnSharedPreferenceChangeListener listener, MainActivity main) {
        if (prefListener != null) {
            MainActivity oldMain = mainActivity.get();
            if (oldMain != null) {
                AppLog.debug("[MainActivity] regMainActivity->unregMainActivity() main=" + oldMain);
            } else {
                AppLog.debug("[MainActivity] regMainActivity->unregMainActivity() (mainActivity is null)");
            }
            unregMainActivity();
        }
        regPrefListener(listener);
        prefListener = listener;
        mainActivity = new WeakReference<>(main);
    }

    /**
     * Unregisters the stored listener and drops both references, which brings back the state where
     * getMainActivity logs a warning and returns null.
     */
    public void unregMainActivity() {
        unregPrefListener(prefListener);
        mainActivity = null;
        prefListener = null;
    }

    /**
     * Listeners registered here fire for changes to Settings only, never for Registry or Backup.
     */
    public void regPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        settings.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        settings.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Like the other getters that check settings for null, this returns false before init.
     */
    public boolean isShowMountModeData() {
        if (settings == null) {
            AppLog.warn("isShowMountModeData mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_show_mount_mode_data", false);
    }

    public void setShowMountModeData(boolean bEnabled) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_show_mount_mode_data", bEnabled);
        edit.apply();
    }

    public boolean isDemoDashboardFakeData() {
        if (settings == null) {
            AppLog.warn("isShowMountModeData mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_demo_dashboard_with_fake_data", false);
    }

    public void setDemoDashboardFakeData(boolean bEnabled) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_demo_dashboard_with_fake_data", bEnabled);
        edit.apply();
    }

    public boolean isDashboardFakeStatisticsGraph() {
        if (settings == null) {
            AppLog.warn("isDashboardFakeStatisticsGraph mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_dashboard_fake_statistics_graph", false);
    }

    public void setDashboardFakeStatisticsGraph(boolean bEnabled) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_dashboard_fake_statistics_graph", bEnabled);
        edit.apply();
    }

    public void setBtBleDisconnectTime(long value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong("AppSettings_BtBle_Disconnect_Time", value);
        edit.apply();
    }

    /**
     * Returns null when unset, unlike most string getters here, which default to an empty string.
     */
    public String getMaintenanceSetting() {
        return settings.getString("AppSettings_Maintenance_Setting", null);
    }

    public void setMaintenanceSetting(String setting) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_Maintenance_Setting", setting);
        edit.apply();
    }

    public long getBtBleDisconnectTime() {
        return settings.getLong("AppSettings_BtBle_Disconnect_Time", 0L);
    }

    public void setDebugLogCount(int count) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_Debug_LogCount", count);
        edit.apply();
    }

    public int getDebugLogCount() {
        return settings.getInt("AppSettings_Debug_LogCount", 9);
    }

    public void setTipsSetting(int tipsSetting) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_TipsSetting", tipsSetting);
        edit.apply();
    }

    public int getTipsSetting() {
        return settings.getInt("AppSettings_TipsSetting", 0);
    }

    /**
     * Same effect as setTipsSetting(0); 0 is also what getTipsSetting returns when nothing is
     * stored.
     */
    public void resetTipsSetting() {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_TipsSetting", 0);
        edit.apply();
    }

    public boolean isMapClustering() {
        return settings.getBoolean("AppSettings_Map_Clutering", false);
    }

    public void setMapClustering(boolean clustering) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_Map_Clutering", clustering);
        edit.apply();
    }

    /**
     * Takes the preference file as an argument and returns an empty string, never null, when that
     * file is null or the key is unset.
     */
    public String getBlePairedIdFrom(SharedPreferences spLocal) {
        if (spLocal == null) {
            AppLog.warn("getBlePairedId pref is null");
            return "";
        }
        return spLocal.getString("AppSettings_ble_paired_id", "");
    }

    /**
     * Reads from Settings through the same helper that can read other preference files.
     */
    public String getBlePairedId() {
        return getBlePairedIdFrom(settings);
    }

    public void setBlePairedId(String id) {
        AppLog.debugTagged("Config", " setBlePairedId:" + id);
        saveBlePairedId(settings, id);
    }

    /**
     * Writes the BLE paired id into whichever preference file is passed; setBlePairedId and
     * recoverPairInfo use Settings.
     */
    private void saveBlePairedId(SharedPreferences spLocal, String id) {
        SharedPreferences.Editor edit = spLocal.edit();
        edit.putString("AppSettings_ble_paired_id", id);
        edit.apply();
    }

    private void saveBlePairedNotify(SharedPreferences spLocal, boolean notify) {
        SharedPreferences.Editor edit = spLocal.edit();
        edit.putBoolean("AppSettings_BlePairedNotify", notify);
        edit.apply();
    }

    /**
     * False is the default when the flag has never been stored.
     */
    private boolean readBlePairedNotify(SharedPreferences spLocal) {
        final boolean settingDefault = false;
        return spLocal.getBoolean("AppSettings_BlePairedNotify", settingDefault);
    }

    public boolean isBlePairedNotify() {
        return readBlePairedNotify(settings);
    }

    public void setBlePairedNotify(boolean notify) {
        saveBlePairedNotify(settings, notify);
    }

    /**
     * Unset reads as true.
     */
    public boolean isBtPairOverwritePoped() {
        return settings.getBoolean("AppSettings_BtPairOverwritePoped", true);
    }

    public void setBtPairOverwritePoped(boolean poped) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_BtPairOverwritePoped", poped);
        edit.apply();
    }

    public String getRidingInfo() {
        return settings.getString("AppSettings_RidingInfo", "");
    }

    public void setRidingInfo(String ridingInfo) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_RidingInfo", ridingInfo);
        edit.apply();
    }

    public boolean isTestBlePairNotify() {
        return settings.getBoolean("AppSettings_TestBlePairNotify", false);
    }

    public void setTestBlePairNotify(boolean notify) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_TestBlePairNotify", notify);
        edit.apply();
    }

    public int getAdViewHeight() {
        return settings.getInt("AppSettings_ADViewHeight", 0);
    }

    /**
     * Writes only when the value differs from the stored one, which is 0 if unset.
     */
    public void setAdViewHeight(int value) {
        if (settings.getInt("AppSettings_ADViewHeight", 0) == value) {
            return;
        }
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_ADViewHeight", value);
        edit.apply();
    }

    public int getAdViewWidth() {
        return settings.getInt("AppSettings_ADViewWidth", 0);
    }

    /**
     * Same skip-if-unchanged rule as setAdViewHeight.
     */
    public void setAdViewWidth(int value) {
        if (settings.getInt("AppSettings_ADViewWidth", 0) == value) {
            return;
        }
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_ADViewWidth", value);
        edit.apply();
    }

    /**
     * Chains getDefScooter, its plate and the plate list. Returns null when there is no default
     * scooter or when no stored PlateData has that plate.
     */
    public String getDefScooterMarketingName() {
        ScooterData scooter = getDefScooter();
        if (scooter != null) {
            return getMarketingName(scooter);
        }
        return null;
    }

    /**
     * Null when no default scooter is stored; otherwise the plate from the stored JSON.
     */
    public String getPlate() {
        ScooterData scooter = getDefScooter();
        if (scooter != null) {
            return scooter.getPlate();
        }
        return null;
    }

    /**
     * Returns the live set rather than a copy, so a caller's changes alter what
     * getMarketingNameByPlate sees, though not what is stored.
     */
    public HashSet<PlateData> getPlates() {
        return plates;
    }

    /**
     * The name is found through the plate string alone, so two scooters with the same plate get
     * the same marketing name.
     */
    public String getMarketingName(ScooterData scooter) {
        String plate = scooter.getPlate();
        String mn = getMarketingNameByPlate(plate);
        return mn;
    }

    /**
     * Scans plates linearly and returns the MarketingName of the first PlateData whose Plate
     * equals the argument. If two entries share a plate, the one returned depends on HashSet
     * iteration order. Returns null when the set is empty or nothing matches.
     */
    public String getMarketingNameByPlate(String plate) {
        HashSet<PlateData> ps = getPlates();
        if (ps != null && !ps.isEmpty()) {
            for (PlateData p : ps) {
                AppLog.debugTagged("Config", "plate : " + plate + ", PlateData : " + p);
                if (plate.equals(p.Plate)) {
                    return p.MarketingName;
                }
            }
        }
        return null;
    }

    /**
     * Parses the stored JSON on every call; changes a caller makes to the returned object reach
     * storage only through setDefScooter. A non-empty ScooterMac from DevDataProvider overrides
     * the Bluetooth MAC on the returned object and is never written back.
     */
    public ScooterData getDefScooter() {
        ScooterData def = ScooterData.fromJson(settings.getString("AppSettings_DefScooter", ""));
        if (def != null && DevDataProvider.inst().ScooterMac != null && DevDataProvider.inst().ScooterMac.length() > 0) {
            def.setBtMac(DevDataProvider.inst().ScooterMac);
        }
        return def;
    }

    /**
     * CustomizeMgr is refreshed with the new scooter before it is stored, and the hardware feature
     * list is rewritten from its firmware features afterwards. A null or empty feature array
     * removes AppSettings_HardwareFeatures.
     */
    public void setDefScooter(ScooterData def) {
        CustomizeMgr.getInstance().refresh(def);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_DefScooter", JsonUtils.toJson(def));
        edit.apply();

        AppLog.debug("[setDefScooterV2]: model=" + (def.getModel() == null ? null : def.getModel().Name)
                + ",plate=" + def.getPlate() + ",id=" + def.getId());
        setHardwareFeatures(def.getFwFeature());
    }

    /**
     * Replaces both the in-memory set and the stored string set; a null array stores an empty set.
     * Each element is stored through toJson, so two elements with identical JSON end up as one
     * stored string.
     */
    public void setPlates(PlateData[] plates) {
        this.plates.clear();
        HashSet<String> plateSet = new HashSet<>();
        if(plates != null) {
            for (int i = 0; i < plates.length; i++) {
                this.plates.add(plates[i]);
                plateSet.add(plates[i].toJson());
            }
        }
        SharedPreferences.Editor edit = settings.edit();
        edit.putStringSet("AppSettings_Plates_List", plateSet);
        edit.apply();
    }

    /**
     * Each type has its own key holding DateTime.toString text. BC and PHC have no key and always
     * give null. A missing key, or text that DateTime.parse rejects (which is logged), also gives
     * null.
     */
    public DateTime getLastUpdate(LastUpdateType updateType) {
        DateTime lastUpdate = null;

        switch (updateType) {
            case SC:
                if (settings.contains("LastUpdate_Sc")) {
                    String modifiedString = settings.getString("LastUpdate_Sc", "");
                    try {
                        lastUpdate = DateTime.parse(modifiedString);
                    } catch (Exception e) {
                        AppLog.error("Failed to parse sc last update\n" + e.toString());
                    }
                }
                break;
            case BC:
                break;
            case VM:
                if (settings.contains("LastUpdate_Vm")) {
                    String modifiedString = settings.getString("LastUpdate_Vm", "");
                    try {
                        lastUpdate = DateTime.parse(modifiedString);
                    } catch (Exception e) {
                        AppLog.error("Failed to parse vm last update\n" + e.toString());
                    }
                }
                break;
            case PHC:
                break;
            case CLUSTER:
                if (settings.contains("LastUpdate_Cluster")) {
                    String modifiedString = settings.getString("LastUpdate_Cluster", "");
                    try {
                        lastUpdate = DateTime.parse(modifiedString);
                    } catch (Exception e) {
                        AppLog.error("Failed to parse cluster last update\n" + e.toString());
                    }
                }
                break;
            case MESSAGE:
                if (settings.contains("LastUpdate_Message")) {
                    String modifiedString = settings.getString("LastUpdate_Message", "");
                    try {
                        lastUpdate = DateTime.parse(modifiedString);
                    } catch (Exception e) {
                        AppLog.error("Failed to parse message last update\n" + e.toString());
                    }
                }
                break;
        }
        return lastUpdate;
    }

    /**
     * BC and PHC are ignored: the editor from settings.edit() is dropped without writing anything
     * for them.
     */
    public void setLastUpdate(LastUpdateType updateType, DateTime updateTime) {
        SharedPreferences.Editor edit = settings.edit();

        switch (updateType) {
            case SC:
                edit.putString("LastUpdate_Sc", updateTime.toString());
                edit.apply();
                break;
            case BC:
                break;
            case VM:
                edit.putString("LastUpdate_Vm", updateTime.toString());
                edit.apply();
                break;
            case PHC:
                break;
            case CLUSTER:
                edit.putString("LastUpdate_Cluster", updateTime.toString());
                edit.apply();
                break;
            case MESSAGE:
                edit.putString("LastUpdate_Message", updateTime.toString());
                edit.apply();
                break;
        }
    }

    /**
     * Looks up the Backup entry whose ScIdHash equals sha512Hex of id. It copies that entry's BLE
     * id, classic pairing value, notify flag, firmware version and parking location into Settings,
     * then puts the entry into keyDataMap under id and saves the map. If nothing matches, it only
     * logs; any exception is logged and swallowed.
     */
    public void recoverPairInfo(UUID id) {
        try {
            AppLog.debug("recoverPairInfo:" + id);
            ConcurrentHashMap<String, ScooterKeyData> keyData = new ConcurrentHashMap<>();
            loadKeyDataByHash(backup, keyData);
            String idhash = sha512Hex(id.toString());
            ScooterKeyData data = keyData.get(idhash);
            if (data != null) {
                String blePairedId = data.BlePairedId;
                // A missing BLE id is stored as an empty string, which is also what getBlePairedId
                // returns when the key is unset.
                if (blePairedId == null) {
                    blePairedId = "";
                }
                long btPaired = data.ClassicBtPaired;
                boolean isNotify = data.isBlePairedNotify;

                setBlePairedId(blePairedId);
                setBtPaired(btPaired);
                setBlePairedNotify(isNotify);

                FWVersionData fwver = data.FWver;
                // A null firmware version leaves the stored version unchanged rather than clearing
                // it.
                if (fwver != null) {
                    setScooterFwVersion(fwver);
                }

                AppLog.debugTagged("Config", "scdata parkingLocation : " + data.parkingLocation);
                // The location is written even when it is null, and setLastRidingLocation then
                // removes the stored last riding location.
                AppConfig.getInstance().setLastRidingLocation(data.parkingLocation);
                AppConfig.getInstance().setEstimatedRidingLocation(data.parkingLocationIsEstimate);

                //Set ChangeKeyData to current
                data.ScId = id;
                keyDataMap.put(id, data);
                saveScooterKeyData(keyDataMap);
            } else {
                AppLog.warn("recoverPairInfo: skip (id no match)" + id + "," + keyData.size());
            }
        } catch (Exception e) {
            AppLog.error("recoverPairInfo:" + e + "," + Utils.getStackTrace(e));
        }
    }

    public String getFotaImageInOutData() {
        return settings.getString("AppSettings_FotaImageInOutData", "");
    }

    public void setFotaImageInOutData(String data) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_FotaImageInOutData", data);
        edit.apply();
    }

    /**
     * DeviceKey is stored as the key Base64-encoded, then encrypted with encrypt; this reverses
     * both steps. Null when the id has no entry or either step throws.
     */
    public byte[] getChangeKeyDeviceKey(UUID id) {
        try {
            ScooterKeyData scdata = keyDataMap.get(id);
            if (scdata == null)
                return null;
            String encodedKey = EncryptionManager.getInstance().decrypt(scdata.DeviceKey);
            return Utils.decodeBase64(encodedKey);
        } catch (Exception e) {
            AppLog.error("getChangeKeyDeviceKey:" + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encodes the key as Base64 and then encrypts that text, the reverse of the order
     * getChangeKeyDeviceKey undoes. A null key stores a null DeviceKey on the entry. A missing
     * entry is created for id, and the whole map is then saved; exceptions are logged only.
     */
    public void setChangeKeyDeviceKey(UUID id, byte[] key) {
        String encrypted = null;
        try {
            if (key != null) {
                String tmp = Utils.encodeBase64(key);
                encrypted = EncryptionManager.getInstance().encrypt(tmp);
            }
            ScooterKeyData scdata = keyDataMap.get(id);
            if (scdata == null) {
                scdata = new ScooterKeyData();
                scdata.ScId = id;
                scdata.DeviceKey = encrypted;
                keyDataMap.put(id, scdata);
            } else {
                scdata.DeviceKey = encrypted;
            }
            AppLog.debug("Config setChangeKeyDeviceKey:" + id + "," + key);
            saveScooterKeyData(keyDataMap);
        } catch (Exception e) {
            AppLog.error("setChangeKeyDeviceKey:" + e + "," + Utils.getStackTrace(e));
        }
    }

    /**
     * Returns 0 both for an unknown id and when the lookup throws; ConcurrentHashMap throws on a
     * null key, which lands in the catch.
     */
    public int getEcuSupportChangeKey(UUID id) {
        try {
            ScooterKeyData data = keyDataMap.get(id);
            if (data == null)
                return 0;
            return data.EcuSupportChangeKey;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns early on a null id, since ConcurrentHashMap cannot hold a null key.
     */
    public void setChangeKeyEcuSupport(UUID id, int support) {
        if (id == null)
            return;
        try {
            ScooterKeyData scdata = keyDataMap.get(id);
            if (scdata == null) {
                scdata = new ScooterKeyData();
                scdata.ScId = id;
                scdata.EcuSupportChangeKey = support;
                keyDataMap.put(id, scdata);
            } else {
                scdata.EcuSupportChangeKey = support;
            }
            AppLog.debug("Config setChangeKeyEcuSupport:" + id + "," + support);
            saveScooterKeyData(keyDataMap);
        } catch (Exception e) {
            AppLog.error("Config setChangeKeyEcuSupport:" + e + "," + Utils.getStackTrace(e));
        }
    }

    /**
     * Returns 0 for a null id, for an unknown id, or when the lookup throws.
     */
    public int getChangeKeyResult(UUID id) {
        if (id == null)
            return 0;
        try
        {
            ScooterKeyData data = keyDataMap.get(id);
            if (data == null)
                return 0;
            return data.ChangeKeyResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns 0 before init or when unset.
     */
    public long getChangeKeyFail() {
        if (settings == null) {
            AppLog.warn("getChangeKeyFail mSettings is null");
            return 0;
        }
        return settings.getLong("AppSettings_change_key_fail", 0);
    }

    public void setChangeKeyFail(long value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong("AppSettings_change_key_fail", value);
        edit.apply();
    }

    public boolean isChangeScooter() {
        return settings.getBoolean("AppSettings_change_scooter", false);
    }

    public void setChangeScooter(boolean changed) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_change_scooter", changed);
        edit.apply();
    }

    public void setCheckDashboardTab(long value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong("AppSettings_check_dashboard_tab", value);
        edit.apply();
    }

    /**
     * Returns 0 before init or when unset.
     */
    public long getSurveyDialogClick() {
        if (settings == null) {
            AppLog.warn("getServiceSurveyDialogClick mSettings is null");
            return 0;
        }
        return settings.getLong("AppSettings_survey_dlg_click", 0);
    }

    public void setSurveyDialogClick(long value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong("AppSettings_survey_dlg_click", value);
        edit.apply();
    }

    /**
     * Same create-or-update pattern as setChangeKeyEcuSupport, without the null check. A null id
     * makes keyDataMap.get throw; the catch prints the exception and nothing is saved.
     */
    public void setChangeKeyResult(UUID id, int result) {
        try {
            ScooterKeyData scdata = keyDataMap.get(id);
            boolean created = false;
            if (scdata == null) {
                scdata = new ScooterKeyData();
                scdata.ScId = id;
                scdata.ChangeKeyResult = result;
                keyDataMap.put(id, scdata);
                created = true;
            } else {
                scdata.ChangeKeyResult = result;
            }
            AppLog.debug("Config setChangeKeyResult:" + id + "," + result + "," + created);
            saveScooterKeyData(keyDataMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the form that is stored in Backup. Each entry is round-tripped through toJson and
     * fromJson, the parsed object gets ScIdHash set to sha512Hex of the id and ScId set to null,
     * and the result is still keyed by the original UUID. These assignments touch only the parsed
     * objects, never the values of keyData.
     */
    private ConcurrentHashMap<UUID, ScooterKeyData> prepareBackupKeyData(ConcurrentHashMap<UUID, ScooterKeyData> keyData) {
        ConcurrentHashMap<UUID, ScooterKeyData> newData = new ConcurrentHashMap<>();

        for (Map.Entry<UUID, ScooterKeyData> entry : keyData.entrySet()) {
            ScooterKeyData oldData = entry.getValue();
            String jsonStr = oldData.toJson(); //lazy copy
            ScooterKeyData newItem = ScooterKeyData.fromJson(jsonStr);
            String szSha512HashId = sha512Hex(newItem.ScId.toString());
            newItem.ScIdHash = szSha512HashId;
            newItem.ScId = null;
            newData.put(oldData.ScId, newItem);
            AppLog.debug("Config prepareBackupKeyData: keyData=" + entry.getKey() + "," + jsonStr);
        }
        return newData;
    }

    /**
     * Writes the map to Settings; every call in this class passes keyDataMap.
     */
    public void saveScooterKeyData(ConcurrentHashMap<UUID, ScooterKeyData> keyData) {
        AppLog.debug("Config setScooterKeyData: (to def)");
        saveKeyData(settings, keyData);
    }

    /**
     * Adds each parseable JSON string to the map under its ScId; strings that fail to parse are
     * logged and skipped. The target map is added to, not cleared first.
     */
    private void loadKeyData(SharedPreferences target, ConcurrentHashMap<UUID, ScooterKeyData> keyDataMap) {
        Set<String> keyDataStringSet = target.getStringSet("AppSettings_ChangeKey_KeyData", null);
        if (keyDataStringSet != null && keyDataStringSet.size() > 0) {
            for (String s : keyDataStringSet) {
                ScooterKeyData data = ScooterKeyData.fromJson(s);
                if (data != null) {
                    keyDataMap.put(data.ScId, data);
                    AppLog.debug("Config loadScooterKeyData: keyData=" + data.ScId + "," + data.toJson());
                } else {
                    AppLog.warn("Config loadScooterKeyData: Data is null" + s);
                }
            }
        }
    }

    /**
     * Parses the same way as loadKeyData but keys by ScIdHash, which is how Backup entries
     * identify their scooter after prepareBackupKeyData.
     */
    private void loadKeyDataByHash(SharedPreferences target, ConcurrentHashMap<String, ScooterKeyData> keyDataMap) {
        Set<String> keyDataStringSet = target.getStringSet("AppSettings_ChangeKey_KeyData", null);
        if (keyDataStringSet != null && keyDataStringSet.size() > 0) {
            for (String s : keyDataStringSet) {
                ScooterKeyData data = ScooterKeyData.fromJson(s);
                if (data != null) {
                    keyDataMap.put(data.ScIdHash, data);
                    AppLog.debug("Config loadScooterKeyData: keyData=" + data.ScId + "," + data.toJson());
                } else {
                    AppLog.warn("Config loadScooterKeyData: Data is null" + s);
                }
            }
        }
    }

    /**
     * Serialises every value to JSON and replaces the whole string set under the key. Entries
     * removed from the map therefore disappear from storage too, and an empty map stores an empty
     * set.
     */
    private void saveKeyData(SharedPreferences target, ConcurrentHashMap<UUID, ScooterKeyData> keyDataMap) {
        HashSet<String> keyDataStringSet = new HashSet<>();
        for (Map.Entry<UUID, ScooterKeyData> e : keyDataMap.entrySet()) {
            keyDataStringSet.add(e.getValue().toJson());
        }

        SharedPreferences.Editor edit = target.edit();
        edit.putStringSet("AppSettings_ChangeKey_KeyData", keyDataStringSet);
        edit.apply();
    }

    /**
     * Used only by init; it fills the map from Settings, not from Backup.
     */
    private void restoreKeyData(ConcurrentHashMap<UUID, ScooterKeyData> keyDataMap) {
        loadKeyData(settings, keyDataMap);
    }

    /**
     * A null version, or null JSON from it, is logged and leaves the stored value unchanged; other
     * exceptions are logged too.
     */
    private void saveFwVersion(FWVersionData fw, String key) {
        try {
            if (fw == null) {
                AppLog.error("setScooterFWVer: fw is null");
                return;
            }
            String xml = fw.toJson();
            if (xml == null) {
                AppLog.error("setScooterFWVer: xml is null");
                return;
            }
            SharedPreferences.Editor edit = settings.edit();
            edit.putString(key, xml);
            edit.apply();
        } catch (Exception e) {
            AppLog.error("setScooterFWVer:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored or when parsing throws.
     */
    private FWVersionData loadFwVersion(String key) {
        try {
            String xmlStr = settings.getString(key, null);
            if (xmlStr == null) {
                return null;
            }
            FWVersionData res = FWVersionData.fromJson(xmlStr);
            return res;
        } catch (Exception e) {
            AppLog.error("getScooterFWVer:" + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Firmware version kept as JSON under its own key. backupChangeKeyInfo copies it into
     * key-change data, and recoverPairInfo writes it back here.
     */
    public FWVersionData getScooterFwVersion() {
        return loadFwVersion("AppSettings_Scotter_FWver");
    }

    public void setScooterFwVersion(FWVersionData fw) {
        saveFwVersion(fw, "AppSettings_Scotter_FWver");
    }

    /**
     * Read from settings once, then cached until setOAuth2Data replaces it or cleanAllPreference
     * clears it. The stored text is decrypted only when EncryptionManager is initialized and the
     * text is non-empty. Otherwise it is parsed as stored, matching what setOAuth2Data writes
     * when encryption is unavailable.
     */
    public OAuth2TokenData getOAuth2Token() {
        if (oauthToken == null) {
            String tmp = settings.getString("UserSettings_OAuth2Data", null);
            if (EncryptionManager.getInstance().isInitialized() && !TextUtils.isEmpty(tmp))
                oauthToken = OAuth2TokenData.fromJson(EncryptionManager.getInstance().decrypt(tmp));
            else
                oauthToken = OAuth2TokenData.fromJson(tmp);
        }
        return oauthToken;
    }

    /**
     * Encrypts when EncryptionManager is initialized and falls back to storing oauthData as given
     * when it is not, or when encrypt returns null. The cache is replaced by parsing the plain
     * text. The user id is saved only when that parse gives an object, while the text itself is
     * stored either way.
     */
    public void setOAuth2Data(String oauthData) {
        SharedPreferences.Editor edit = settings.edit();
        String encrypted = null;

        if (EncryptionManager.getInstance().isInitialized()) {
            encrypted = EncryptionManager.getInstance().encrypt(oauthData);
            if(encrypted == null)
                AppLog.error("setOAuth2Data() encrypted is null");
        }

        oauthToken = OAuth2TokenData.fromJson(oauthData);
        if(oauthToken != null)
            saveUserId(oauthToken.getUserId().toString());

        if (encrypted != null) {
            AppLog.debugTagged("Config", "setOAuth2Data() encrypted " + encrypted);
            edit.putString("UserSettings_OAuth2Data", encrypted);
        } else {
            AppLog.debugTagged("Config", "setOAuth2Data() not encrypted");
            edit.putString("UserSettings_OAuth2Data", oauthData);
        }
        edit.apply();
    }

    /**
     * Returns false before init or when unset, boxed as a Boolean.
     */
    public Boolean getMessageNewFlag() {
        if (settings == null) {
            AppLog.warn("getMessageNewFlag mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_message_new_flag", false);
    }

    public void setMessageNewFlag(Boolean flag) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_message_new_flag", flag);
        edit.apply();
    }

    public String getUpdatePairId() {
        return settings.getString("AppSettings_UpdatePairId", "");
    }

    /**
     * Null removes the key, so getUpdatePairId then returns an empty string.
     */
    public void setUpdatePairId(String id) {
        SharedPreferences.Editor edit = settings.edit();
        if (id == null) {
            edit.remove("AppSettings_UpdatePairId");
        } else {
            edit.putString("AppSettings_UpdatePairId", id);
        }
        edit.apply();
    }

    /**
     * An empty string means unset and gives null; any other text goes to DateTime.parse, whose
     * exceptions reach the caller.
     */
    public DateTime getUpdatePairIdTimestamp() {
        String dateStr = settings.getString("AppSettings_UpdatePairIdTimestamp", "");
        if (dateStr.isEmpty())
            return null;
        return DateTime.parse(dateStr);
    }

    /**
     * Null removes the key, which getUpdatePairIdTimestamp then reports as null.
     */
    public void setUpdatePairIdTimestamp(DateTime updateTime) {
        SharedPreferences.Editor edit = settings.edit();
        if (updateTime == null) {
            edit.remove("AppSettings_UpdatePairIdTimestamp");
        } else {
            edit.putString("AppSettings_UpdatePairIdTimestamp", updateTime.toString());
        }
        edit.apply();
    }

    public int getAppVersion() {
        return settings.getInt("AppSettings_AppVersion", 0);
    }

    /**
     * Writes only when the version differs from the stored one, which is 0 if unset.
     */
    public void setAppVersion(int version) {
        if (version == getAppVersion()) {
            return;
        }
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_AppVersion", version);
        edit.apply();
    }

    public String getEulaAcceptData() {
        return settings.getString("AppSettings_EulaAcceptData", "");
    }

    public void setEulaAcceptData(String data) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_EulaAcceptData", data);
        edit.apply();
    }

    public boolean isForceAppFeatureGtu() {
        return settings.getBoolean("AppSetting_force_app_feature_gtu", false);
    }

    public void setForceAppFeatureGtu(boolean force) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSetting_force_app_feature_gtu", force);
        edit.apply();
    }

    /**
     * Null removes the key, so getAutoUploadSoundId then returns null.
     */
    public void setAutoUploadSoundId(UUID value) {
        SharedPreferences.Editor edit = settings.edit();
        if ( value == null)
        {
            edit.remove("AppSettings_AutoUploadSoundID");
        }
        else
        {
            edit.putString("AppSettings_AutoUploadSoundID", value.toString());
        }
        edit.apply();
    }

    /**
     * UUID.fromString throws for stored text that is not a UUID, and that exception reaches the
     * caller.
     */
    public UUID getAutoUploadSoundId() {
        String szId = settings.getString("AppSettings_AutoUploadSoundID", null);
        if (szId == null)
            return null;
        return UUID.fromString(szId);
    }

    /**
     * Joins each UUID's toString with commas, so two ids become "id1,id2", which
     * getAutoUploadLightIds splits back. Null removes the key.
     */
    public void setAutoUploadLightIds(UUID[] value) {
        SharedPreferences.Editor edit = settings.edit();
        if (value == null)
        {
            edit.remove("AppSettings_AutoUploadLightIDS");
        }
        else
        {
            edit.putString("AppSettings_AutoUploadLightIDS", TextUtils.join(",", value));
        }
        edit.apply();
    }

    public void setAutoUploadBt(boolean value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_AutoUploadBT", value);
        edit.apply();
    }

    public boolean isAutoUploadBtDbShown() {
        return settings.getBoolean("AppSettings_AutoUploadBTDBShown", false);
    }

    public void setAutoUploadBtDbShown(boolean value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_AutoUploadBTDBShown", value);
        edit.apply();
    }

    /**
     * Unset reads as true, so automatic upload counts as on until setAutoUploadBt(false) is
     * called.
     */
    public boolean isAutoUploadBt() {
        return settings.getBoolean("AppSettings_AutoUploadBT", true);
    }

    /**
     * Returns an empty string before init or when unset.
     */
    public String getPhoneMac() {
        if (settings == null) {
            AppLog.warn("getPhoneMac mSettings is null");
            return "";
        }
        return settings.getString("AppSettings_bt_phone_mac", "");
    }

    public void setBtPhoneMac(String mac) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_bt_phone_mac", mac);
        edit.apply();
    }

    /**
     * An unset key gives an empty string, which UUID.fromString rejects, so both unset and
     * malformed values return null through the catch.
     */
    public UUID getLightSetting()
    {
        try
        {
            String szId = settings.getString("AppSettings_LightSetting", "");
            return UUID.fromString(szId);
        } catch (Exception e) {
            AppLog.warn("getLightSetting fail. " + e);
            return null;
        }
    }

    /**
     * Null is ignored, so this setter cannot clear the stored value.
     */
    public void setLightSetting(UUID value) {
        if (value == null) return;
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_LightSetting", value.toString());
        edit.apply();
    }

    /**
     * Same parsing and null-on-failure as getLightSetting, for the sound key.
     */
    public UUID getSoundSetting()
    {
        try
        {
            String szId = settings.getString("AppSettings_SoundSetting", "");
            UUID res = UUID.fromString(szId);
            return res;
        } catch (Exception e) {
            AppLog.warn("getSoundSetting fail. " + e);
            return null;
        }
    }

    /**
     * Null is ignored, as in setLightSetting.
     */
    public void setSoundSetting(UUID value) {
        if (value == null) return;
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_SoundSetting", value.toString());
        edit.apply();
    }

    /**
     * Writes fixed UUIDs through the two setters; the change flags are left as they are.
     */
    public void resetSoundAndLightDefaults() {
        setSoundSetting(UUID.fromString("00000000-0000-0000-0000-000000000002"));
        setLightSetting(UUID.fromString("00000000-0000-0000-0000-000000000001"));
    }

    public boolean isSoundSettingChanged() {
        return settings.getBoolean("AppSettings_SoundSettingChangeFlag", false);
    }

    /**
     * Writes only when flag differs from the stored value, which is false if unset.
     */
    public void setSoundSettingChangeFlag(boolean flag) {
        if (isSoundSettingChanged() == flag) return;
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_SoundSettingChangeFlag", flag);
        edit.apply();
    }

    public boolean isLightSettingChanged() {
        return settings.getBoolean("AppSettings_LightSettingChangeFlag", false);
    }

    /**
     * Same skip-if-unchanged rule as setSoundSettingChangeFlag.
     */
    public void setLightSettingChangeFlag(boolean flag) {
        if (isLightSettingChanged() == flag) return;
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_LightSettingChangeFlag", flag);
        edit.apply();
    }

    /**
     * Inverse of setAutoUploadLightIds; returns null when the key is absent. An element that is
     * not a UUID makes UUID.fromString throw to the caller.
     */
    public UUID[] getAutoUploadLightIds() {
        String szIds = settings.getString("AppSettings_AutoUploadLightIDS", null);
        if (szIds == null)
            return null;
        String[] ids = szIds.split(",");
        UUID[] res = new UUID[ids.length];
        for (int i = 0; i < ids.length; ++i)
        {
            res[i] =UUID.fromString(ids[i]);
        }
        return res;
    }

    /**
     * True only when getEmail gives a non-null, non-empty string, so it follows the same
     * decryption and AuthData fallback.
     */
    public boolean hasEmail() {
        String email = getEmail();
        if (TextUtils.isEmpty(email))
            return false;
        return true;
    }

    /**
     * Three outcomes. With encryption initialized and a non-empty stored value, the decrypted text
     * is returned. Otherwise the email of the older AuthData record is returned when
     * getOldAuthData finds one. Otherwise the stored text is returned as it is: an empty string
     * when unset, or the plain email that setEmail writes without encryption.
     */
    public String getEmail() {
        String encrypted = settings.getString("UserSettings_Email", "");
        AppLog.debugTagged("Config", "getEmail() encrypted " + encrypted + ", EncryptMgr.getIns().isInit() = "+ EncryptionManager.getInstance().isInitialized()+ ", TextUtils.isEmpty(encrypted) = "+ TextUtils.isEmpty(encrypted));
        if (EncryptionManager.getInstance().isInitialized() && !TextUtils.isEmpty(encrypted))
            return EncryptionManager.getInstance().decrypt(encrypted);
        else
        {
            AuthData authData = getInstance().getOldAuthData();
            if (authData != null)
                return authData.getEmail();
        }
        return encrypted;
    }

    /**
     * Same scheme as setOAuth2Data: encrypted when possible, plain text otherwise.
     */
    public void setEmail(String email) {
        SharedPreferences.Editor edit = settings.edit();
        String encrypted = null;
        if (EncryptionManager.getInstance().isInitialized()) {
            encrypted = EncryptionManager.getInstance().encrypt(email);
            if(encrypted == null)
                AppLog.errorTagged("Config", "setEmail() encrypted is null");
        }
        if (encrypted != null) {
            AppLog.debugTagged("Config", "setEmail() encrypted " + encrypted);
            edit.putString("UserSettings_Email", encrypted);
        } else {
            AppLog.debugTagged("Config", "setEmail() not encrypted " + email);
            edit.putString("UserSettings_Email", email);
        }
        edit.apply();
    }

    /**
     * Empty until setOAuth2Data has parsed a token and saved its user id.
     */
    public String getUserId() {
        return settings.getString("user_id", "");
    }

    /**
     * Only setOAuth2Data writes this key.
     */
    private void saveUserId(String userId) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("user_id", userId);
        edit.apply();
    }

    /**
     * An empty string means unset and gives null; otherwise the result is whatever
     * GetUserProfileOutData.fromJson returns.
     */
    public GetUserProfileOutData getUserProfile() {
        String json = settings.getString("AppSettings_UserProfile", "");
        if (json.length() == 0)
            return null;
        return GetUserProfileOutData.fromJson(json);
    }

    /**
     * Null is ignored, so the stored profile can be replaced here but not removed;
     * cleanAllPreference removes it.
     */
    public void setUserProfile(GetUserProfileOutData profile) {
        if (profile == null)
            return;
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_UserProfile", profile.toJson());
        edit.apply();
    }

    /**
     * Inverse of setSoftwareCustomizeFeatures; returns null when the key is absent or empty. An
     * element that is not a UUID throws to the caller.
     */
    public UUID[] getSoftwareCustomizeFeatures() {
        String token = settings.getString("AppSettings_SoftwareCustomizeFeatures", "");
        if (token == null || token.length() == 0) {
            return null;
        }
        String[] strs = token.split(",");
        UUID[] uuids = new UUID[strs.length];
        for (int i = 0; i < uuids.length;++i)
        {
            uuids[i] = UUID.fromString(strs[i]);
        }

        return uuids;
    }

    /**
     * Joins the UUIDs with commas and no trailing comma, so three ids become "a,b,c". A null or
     * empty array removes the key, and the getter then returns null.
     */
    public void setSoftwareCustomizeFeatures(UUID[] features) {
        if (features == null || features.length == 0) {
            SharedPreferences.Editor edit = settings.edit();
            edit.remove("AppSettings_SoftwareCustomizeFeatures");
            edit.apply();
        } else {
            final StringBuilder builder = new StringBuilder();
            int count = features.length;
            for (int i = 0; i < count; i ++) {
                builder.append(features[i].toString());
                if (i != (count -1))
                    builder.append(",");
            }
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("AppSettings_SoftwareCustomizeFeatures", builder.toString());
            edit.apply();
        }
    }

    public boolean isSoftwareFootBar() {
        return settings.getBoolean("AppSettings_SoftwareFootBar", false);
    }

    public void setSoftwareFootBar(boolean enable) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_SoftwareFootBar", enable);
        edit.apply();
    }

    /**
     * Each byte is written as a signed decimal, so {5, -1} is stored as "5,-1". A null or empty
     * array removes the key.
     */
    public void setHardwareFeatures(byte[] features) {
        if (features == null || features.length == 0) {
            SharedPreferences.Editor edit = settings.edit();
            edit.remove("AppSettings_HardwareFeatures");
            edit.apply();
        } else {
            final StringBuilder builder = new StringBuilder();
            int count = features.length;
            for (int i = 0; i < count; i ++) {
                builder.append(String.valueOf(features[i]));
                if (i != (count -1))
                    builder.append(",");
            }
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("AppSettings_HardwareFeatures", builder.toString());
            edit.apply();
        }
    }

    /**
     * Decodes the Base64 text back to Parcel bytes and rebuilds a Location with Location.CREATOR.
     * setDataPosition(0) is needed because unmarshall leaves the read position at the end of the
     * data. An absent key or any decoding failure gives null.
     */
    public Location getLastRidingLocation() {
        try {
            if (!settings.contains("AppSettings_LastRidingLocation")) {
                return null;
            }
            String ridingLocationStr = settings.getString("AppSettings_LastRidingLocation", "");
            byte[] parcelledData = Utils.decodeBase64(ridingLocationStr);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(parcelledData, 0, parcelledData.length);
            parcel.setDataPosition(0);
            Location lastRidingLocation = Location.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            return lastRidingLocation;
        } catch (Exception e) {
            AppLog.warn("getLastKnownLocation fail. " + e);
            return null;
        }
    }

    /**
     * Null removes the key. Otherwise the Location is written into a Parcel, its marshalled bytes
     * are stored as Base64, and the parcel is recycled afterwards.
     */
    public void setLastRidingLocation(Location lastRidingLocation) {
        AppLog.debugTagged("Config", "setLastRidingLocation");
        SharedPreferences.Editor edit = settings.edit();
        if (lastRidingLocation == null) {
            edit.remove("AppSettings_LastRidingLocation");
        } else {
            Parcel parcel = Parcel.obtain();
            lastRidingLocation.writeToParcel(parcel, 0);
            String ridingLocationStr = Utils.encodeBase64(parcel.marshall());
            edit.putString("AppSettings_LastRidingLocation", ridingLocationStr);
            parcel.recycle();
        }
        edit.apply();
    }

    /**
     * Decodes the same way as getLastRidingLocation, from the dismissed-location key.
     */
    public Location getDismissedRidingLocation() {
        try {
            if (!settings.contains("AppSettings_Dismissed_Riding_Location")) {
                return null;
            }
            String dismissedLocationStr = settings.getString("AppSettings_Dismissed_Riding_Location", "");
            byte[] parcelledData = Utils.decodeBase64(dismissedLocationStr);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(parcelledData, 0, parcelledData.length);
            parcel.setDataPosition(0);
            Location dismissedLocation = Location.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            return dismissedLocation;
        } catch (Exception e) {
            AppLog.warn("getLastKnownLocation fail. " + e);
            return null;
        }
    }

    /**
     * Uses the same encoding and null-removal as setLastRidingLocation.
     */
    public void setDismissedRidingLocation(Location dismissedLocation) {
        SharedPreferences.Editor edit = settings.edit();
        if (dismissedLocation == null) {
            edit.remove("AppSettings_Dismissed_Riding_Location");
        } else {
            Parcel parcel = Parcel.obtain();
            dismissedLocation.writeToParcel(parcel, 0);
            String dismissedLocationStr = Utils.encodeBase64(parcel.marshall());
            edit.putString("AppSettings_Dismissed_Riding_Location", dismissedLocationStr);
            parcel.recycle();
        }
        edit.apply();
    }

    /**
     * recoverPairInfo restores this flag together with the parking location, and
     * backupChangeKeyInfo saves them together.
     */
    public boolean isEstimatedRidingLocation() {
        return settings.getBoolean("AppSettings_Estimated_Riding_Location", false);
    }

    public void setEstimatedRidingLocation(boolean estimated) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_Estimated_Riding_Location", estimated);
        edit.apply();
    }

    /**
     * Fallback for getLastKnownLocation. Time 0 lets any stored or system fix with a positive
     * time win over it.
     */
    private Location defaultLocation() {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(LocationConstants.TAIPEI_CITY.latitude);
        location.setLongitude(LocationConstants.TAIPEI_CITY.longitude);
        location.setTime(0);
        return location;
    }

    /**
     * Picks the newest fix by getTime among the built-in default, the fix stored by
     * setLastKnownLocation, and the passive, GPS and network providers, checked in that order.
     * Comparisons are strict, so on equal times the earlier candidate stays: a stored fix and a
     * GPS fix both at time 1000 give the stored one. Without location permission the
     * SecurityException is logged, the fine-location permission is sent to the main activity, and
     * null is returned; other errors also give null.
     */
    @Nullable
    public Location getLastKnownLocation() {
        try {
            LocationManager locationMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location res = defaultLocation();

            // Only a decoded fix with a time above the default's 0 can replace the default.
            Location pref = parseLastKnownLocation(settings.getString("AppSettings_LastKnownLocation", ""));
            if (pref != null && pref.getTime() > res.getTime()) {
                res = pref;
            }
            Location passive = locationMgr.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (passive != null && passive.getTime() > res.getTime()) {
                res = passive;
            }
            Location LocGPS = locationMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (LocGPS != null && LocGPS.getTime() > res.getTime()) {
                res = LocGPS;
            }
            Location LocNetwork = locationMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (LocNetwork != null && LocNetwork.getTime() > res.getTime()) {
                res = LocNetwork;
            }
            AppLog.info(String.format(Locale.ENGLISH, "getLastKnownLocation(): (%f, %f) accuracy=%f time=%d",
                    res.getLatitude(), res.getLongitude(), res.getAccuracy(), res.getTime()));

            return res;
        } catch (SecurityException e) {
            AppLog.error("Config.getLastKnownLocationLowAcc:" + e + "," + Utils.getStackTrace(e));
            Utils.sendToMainActivity(Manifest.permission.ACCESS_FINE_LOCATION);
        } catch (Exception e) {
            AppLog.error("Config.getLastKnownLocation:" + e + "," + Utils.getStackTrace(e));
        }
        return null;
    }

    //restore from pref
    private Location parseLastKnownLocation(String strPref) {
        try {
            byte[] parcelledBytes = Utils.decodeBase64(strPref);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(parcelledBytes, 0, parcelledBytes.length);
            parcel.setDataPosition(0);
            Location prefLocation = Location.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            return prefLocation;
        } catch (Exception e) {
            AppLog.warn("getLastKnownLocationFromPref fail. " + e + "," + Utils.getStackTrace(e));
            return null;
        }
    }

    /**
     * Stores the Location as Base64 Parcel bytes for getLastKnownLocation to read; the parcel is
     * recycled only after the value has been handed to the editor.
     */
    public void setLastKnownLocation(Location lastKnownLocation) {
        Parcel parcel = Parcel.obtain();
        lastKnownLocation.writeToParcel(parcel, 0);
        String lastKnownLocationStr = Utils.encodeBase64(parcel.marshall());

        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_LastKnownLocation", lastKnownLocationStr);
        edit.apply();
        parcel.recycle();

        AppLog.info(String.format(Locale.ENGLISH, "setLastKnownLocation(): (%f, %f) accuracy=%f time=%d",
                lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),
                lastKnownLocation.getAccuracy(), lastKnownLocation.getTime()));
    }

    /**
     * Stored as a Gson JSON array; an unset value gives a zero-length array rather than null.
     */
    public String[] getSurveyHashList() {
        Gson gson = new Gson();

        String json = settings.getString("AppSettings_surveyhash_list", "");
        if (json.length() == 0)
            return new String[0];

        return gson.fromJson(json, String[].class);
    }

    /**
     * Serialises the array with Gson to match getSurveyHashList.
     */
    public void setSurveyHashList(String[] hashlist) {
        Gson gson = new Gson();
        String json = gson.toJson(hashlist);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_surveyhash_list", json);
        edit.apply();
    }

    /**
     * Returns null when unset; otherwise IntPair.fromJson parses whatever JSON setSurveyData
     * stored.
     */
    public IntPair getSurveyData() {
        String json = settings.getString("AppSettings_survey_data", "");
        if (json.length() == 0)
            return null;
        return IntPair.fromJson(json);
    }

    /**
     * Stores the given text unchanged; getSurveyData parses it as IntPair JSON.
     */
    public void setSurveyData(String hash) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_survey_data", hash);
        edit.apply();
    }

    public int getSmartWetModeRaining() {
        return settings.getInt("AppSettings_Smart_Wet_Mode_Raining", 0);
    }

    public void setSmartWetModeRaining(int raining) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_Smart_Wet_Mode_Raining", raining);
        edit.apply();
    }

    public int getSpecificHandleLock() {
        return settings.getInt("AppSettings_Specific_Handle_Lock", 0);
    }

    public void setSpecificHandleLock(int value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_Specific_Handle_Lock", value);
        edit.apply();
    }

    /**
     * Gson JSON array of ints; an unset value gives null.
     */
    public int[] getLearningList() {
        Gson gson = new Gson();
        String json = settings.getString("AppSettings_LearningList", "");
        if (json.length() == 0)
            return null;

        return gson.fromJson(json, int[].class);
    }

    public void setLearningList(int[] list) {
        Gson gson = new Gson();
        String json = gson.toJson(list);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_LearningList",json);
        edit.apply();
    }

    /**
     * After removal, getLearningList returns null.
     */
    public void clearLearningList() {
        SharedPreferences.Editor edit = settings.edit();
        edit.remove("AppSettings_LearningList");
        edit.apply();
    }

    /**
     * Same Gson int-array storage as getLearningList, under its own key.
     */
    public int[] getLearningLastMsg() {
        Gson gson = new Gson();
        String json = settings.getString("AppSettings_LearningLastMsg", "");
        if (json.length() == 0)
            return null;

        return gson.fromJson(json, int[].class);
    }

    public void setLearningLastMsg(int[] list) {
        Gson gson = new Gson();
        String json = gson.toJson(list);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_LearningLastMsg",json);
        edit.apply();
    }

    /**
     * Reads the comma list that setLearningNeverShow writes, so "4,9" becomes {4, 9}. An unset
     * value gives null, and a non-numeric element throws NumberFormatException to the caller.
     */
    public int[] getLearningNeverShow() {
        String commaList = settings.getString("AppSettings_LearningNeverShow", null);
        if ( commaList == null)
            return null;

        String[] ss = commaList.split(",");
        int[] neverShowList = new int[ss.length];
        for(int i=0; i < ss.length; i++)
        {
            neverShowList[i] = Integer.valueOf(ss[i]);
        }
        return neverShowList;
    }

    /**
     * A null or empty list removes the key. Otherwise the values are joined with commas, the last
     * one without a trailing comma.
     */
    public void setLearningNeverShow(int[] list) {
        if ( list == null || list.length == 0)
        {
            SharedPreferences.Editor edit = settings.edit();
            edit.remove("AppSettings_LearningNeverShow");
            edit.apply();
            return;
        }

        StringBuilder sb = new StringBuilder();
        for(int i=0; i< list.length; i++)
        {
            if (i==(list.length-1))
                sb.append(String.valueOf(list[i]));
            else
            {
                sb.append(String.valueOf(list[i]));
                sb.append(",");
            }
        }

        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_LearningNeverShow", sb.toString());
        edit.apply();
    }

    public void setShowBackupLearningList(int value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSetting_show_backup_learning_list", value);
        edit.apply();
    }

    public void setShowBackupWarningList(int value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSetting_show_backup_warning_list", value);
        edit.apply();
    }

    /**
     * -1 when unset.
     */
    public int getOnboardChargerDetect() {
        return settings.getInt("AppSettings_onboard_charger_detect", -1);
    }

    public void setOnboardChargerDetect(int detected) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_onboard_charger_detect", detected);
        edit.apply();
    }

    /**
     * Same Gson int-array storage as getLearningList; an unset value gives null.
     */
    public int[] getOnboardChargingErrors() {
        Gson gson = new Gson();
        String json = settings.getString("AppSettings_onboard_charging_errors", "");
        if (json.length() == 0)
            return null;

        return gson.fromJson(json, int[].class);
    }

    /**
     * The two debug logs show the raw array and the JSON text Gson produced from it.
     */
    public void setOnboardChargerError(int[] data) {
        AppLog.debugTagged("obc", "setOnboardChargerError rwa: " + ExtensionFunctionsKt.toBracketString(data));
        Gson gson = new Gson();
        String json = gson.toJson(data);
        AppLog.debugTagged("obc", "setOnboardChargerError json: " + json);

        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_onboard_charging_errors",json);
        edit.apply();
    }

    /**
     * Separate copy of onboard charging errors under its own key, using the same Gson int-array
     * format.
     */
    public int[] getOnboardChargingErrorsForGa() {
        Gson gson = new Gson();
        String json = settings.getString("AppSettings_onboard_charging_errors_for_ga", "");
        if (json.length() == 0)
            return null;

        return gson.fromJson(json, int[].class);
    }

    public void setOnboardChargingErrorsForGa(int[] data) {
        Gson gson = new Gson();
        String json = gson.toJson(data);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_onboard_charging_errors_for_ga",json);
        edit.apply();
    }

    /**
     * Same format and unset-gives-null rule as getOnboardChargingErrors.
     */
    public int[] getOnboardChargingWarnings() {
        Gson gson = new Gson();
        String json = settings.getString("AppSettings_onboard_charging_warnings", "");
        if (json.length() == 0)
            return null;

        return gson.fromJson(json, int[].class);
    }

    public void setOnboardChargerWarning(int[] data) {
        AppLog.debugTagged("obc", "setOnboardChargerWarning raw: " + ExtensionFunctionsKt.toBracketString(data));
        Gson gson = new Gson();
        String json = gson.toJson(data);
        AppLog.debugTagged("obc", "setOnboardChargerWarning json: " + json);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_onboard_charging_warnings",json);
        edit.apply();
    }

    public boolean isSecurityBoostLocked() {
        if (settings == null) {
            AppLog.warn("isSecurityBoostSetted mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_securityboost_locked", false);
    }

    public boolean isSecurityBoostSetted() {
        if (settings == null) {
            AppLog.warn("isSecurityBoostSetted mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_securityboost_setted", false);
    }

    public void setSecurityBoostSetted(boolean bEnabled) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_securityboost_setted", bEnabled);
        edit.apply();
    }

    /**
     * Before init this returns 0; after init an unset value reads as -1.
     */
    public int getSecurityBoostScooterState() {
        if (settings == null) {
            AppLog.warn("getSecurityBoostScooterState mSettings is null");
            return 0;
        }
        return settings.getInt("AppSettings_securityboost_scooter_state", -1);
    }

    public void setSecurityBoostScooterState(int state) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_securityboost_scooter_state", state);
        edit.apply();
    }

    /**
     * Returns an empty string before init or when unset.
     */
    public String getSecurityBoostUpdateId() {
        if (settings == null) {
            AppLog.warn("getSecurityBoostUpdateId mSettings is null");
            return "";
        }
        return settings.getString("AppSettings_securityboost_need_upload_uuid", "");
    }

    public void setSecurityBoostUpdateId(String value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_securityboost_need_upload_uuid", value);
        edit.apply();
    }

    /**
     * Returns 0 before init or when unset; the value is stored as a long.
     */
    public long getSecurityBoostValidateTimestamp() {
        if (settings == null) {
            AppLog.warn("getSecurityBoostValiteCount mSettings is null");
            return 0;
        }
        return settings.getLong("AppSettings_securityboost_shown_validate_timestamp", 0);
    }

    public void setSecurityBoostValidateTimestamp(long value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong("AppSettings_securityboost_shown_validate_timestamp", value);
        edit.apply();
    }

    public int getSecurityBoostValidateCount() {
        if (settings == null) {
            AppLog.warn("getSecurityBoostValiteCount mSettings is null");
            return 0;
        }
        return settings.getInt("AppSettings_securityboost_shown_validate_count", 0);
    }

    public void setSecurityBoostShownValidateCount(int value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_securityboost_shown_validate_count", value);
        edit.apply();
    }

    public boolean isSecurityBoostShownEnableCard() {
        if (settings == null) {
            AppLog.warn("isSecurityBoostShownEnableCard mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_securityboost_shown_enable_card", false);
    }

    public void setSecurityBoostShownEnableCard(boolean enable) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_securityboost_shown_enable_card", enable);
        edit.apply();
    }

    public boolean isSecurityBoostShownHowToUseCard() {
        if (settings == null) {
            AppLog.warn("isSecurityBoostShownEnableCard mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_securityboost_shown_how_to_use_card", false);
    }

    public void setSecurityBoostShownHowToUseCard(boolean enable) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_securityboost_shown_how_to_use_card", enable);
        edit.apply();
    }

    public boolean isSecurityBoostValidatePage() {
        if (settings == null) {
            AppLog.warn("isSecurityBoostShownEnableCard mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_securityboost_shown_validate_page", false);
    }

    public void setSecurityBoostValidatePage(boolean enable) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_securityboost_shown_validate_page", enable);
        edit.apply();
    }

    public void setSecurityBoostLocked(boolean isLocked) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_securityboost_locked", isLocked);
        edit.apply();
    }

    /**
     * Returns false before init or when unset.
     */
    public boolean isCheckedCo2SavedLevelUp() {
        if (settings == null) {
            AppLog.warn("isCheckedCO2SavedLvUp mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_checked_co2_saved_level_up", false);
    }

    @Deprecated
    public void setCheckedCo2SavedLevelUp(boolean checked) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_checked_co2_saved_level_up", checked);
        edit.apply();
    }

    /**
     * Unset reads as true.
     */
    public boolean isAllNotifications() {
        return settings.getBoolean("AppSettings_AllNotifications", true);
    }

    public void setAllNotifications(boolean enabled) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_AllNotifications", enabled);
        edit.apply();
    }

    /**
     * Returns 1 both before init and when unset.
     */
    public int getPreferredHcChargerDmode() {
        if (settings == null) {
            return 1;
        }

        return settings.getInt("AppSettings_preferred_hccharger_dmode", 1);
    }

    public void setPreferredHcChargerDmode(int mode) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_preferred_hccharger_dmode", mode);
        edit.apply();
    }

    public void setPreferredRefreshData(long value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong("AppSettings_preferred_refresh_data", value);
        edit.apply();
    }

    /**
     * Returns an empty string before init or when unset.
     */
    public String getOnboardChargingInfo() {
        if (settings == null) {
            AppLog.warn("getOnboardCharginginfo:skip (mSettings is null");
            return "";
        }
        return settings.getString("AppSettings_onboard_charging_info", "");
    }

    public void setOnboardChargingInfo(String info) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_onboard_charging_info", info);
        edit.apply();
    }

    /**
     * Stored as epoch milliseconds; 0, which is also the unset default, maps to null.
     */
    public DateTime getOnboardChargingInfoTimestamp() {
        try {
            long ts = settings.getLong("AppSettings_onboard_charging_info_timestamp", 0);
            if (ts == 0)
                return null;
            return new DateTime(ts);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setOnboardChargingInfoTimestamp(long timestamp) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong("AppSettings_onboard_charging_info_timestamp", timestamp);
        edit.apply();
    }

    public boolean isFotaUpdateShowSuccess() {
        if (settings == null) {
            return false;
        }
        return settings.getBoolean("AppSettings_FotaUpdate_Show_Success", false);
    }

    public void setFotaUpdateShowSuccess(boolean bshow) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_FotaUpdate_Show_Success", bshow);
        edit.apply();
    }

    public long getFotaUpdateShowCard() {
        if (settings == null) {
            return 0;
        }
        return settings.getLong("AppSettings_FotaUpdate_Show_Card", 0);
    }

    public void setFotaUpdateShowCard(long btime) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong("AppSettings_FotaUpdate_Show_Card", btime);
        edit.apply();
    }

    public void setFotaUpdateShowOsNotify(long btime) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong("AppSettings_FotaUpdate_Show_Os_Notify", btime);
        edit.apply();
    }

    public boolean isFotaUpdateFromUser() {
        if (settings == null) {
            return false;
        }
        return settings.getBoolean("AppSettings_FotaUpdate_From_User", false);
    }

    public void setFotaUpdateFromUser(boolean bcheck) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_FotaUpdate_From_User", bcheck);
        edit.apply();
    }

    public void setShowFullCharge(boolean show) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_Show_Full_Charge", show);
        edit.apply();
    }

    /**
     * Unset reads as true, like isAllNotifications.
     */
    public boolean isWarningNotifications() {
        return settings.getBoolean("AppSettings_WarningNotifications", true);
    }

    public void setWarningNotifications(boolean enabled) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_WarningNotifications", enabled);
        edit.apply();
    }

    /**
     * Same comma-list format and parsing as getLearningNeverShow, under the warning key.
     */
    public int[] getWarningNeverShow() {
        String commaList = settings.getString("AppSettings_WarningNeverShow", null);
        if ( commaList == null)
            return null;

        String[] ss = commaList.split(",");
        int[] neverShowList = new int[ss.length];
        for(int i=0; i < ss.length; i++)
        {
            neverShowList[i] = Integer.valueOf(ss[i]);
        }
        return neverShowList;
    }

    /**
     * Null or empty removes the key; otherwise the values are joined with commas, as in
     * setLearningNeverShow.
     */
    public void setWarningNeverShow(int[] list) {
        if ( list == null || list.length == 0)
        {
            SharedPreferences.Editor edit = settings.edit();
            edit.remove("AppSettings_WarningNeverShow");
            edit.apply();
            return;
        }

        StringBuilder sb = new StringBuilder();
        for(int i=0; i< list.length; i++)
        {
            if (i==(list.length-1))
                sb.append(String.valueOf(list[i]));
            else
            {
                sb.append(String.valueOf(list[i]));
                sb.append(",");
            }
        }

        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_WarningNeverShow", sb.toString());
        edit.apply();
    }

    /**
     * Same Gson int-array storage as getLearningList; an unset value gives null.
     */
    public int[] getWarningList() {
        Gson gson = new Gson();
        String json = settings.getString("AppSettings_WarningList", "");
        if (json.length() == 0)
            return null;

        return gson.fromJson(json, int[].class);
    }

    public void setWarningList(int[] data) {
        Gson gson = new Gson();
        String json = gson.toJson(data);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_WarningList",json);
        edit.apply();
    }

    /**
     * After removal, getWarningList returns null.
     */
    public void clearWarningList() {
        SharedPreferences.Editor edit = settings.edit();
        edit.remove("AppSettings_WarningList");
        edit.apply();
    }

    /**
     * Any exception, including the null settings before init, is printed and false is returned.
     */
    public boolean isShowBatteryStatus() {
        boolean ret = false;
        try {
            ret = settings.getBoolean("AppSettings_ShowBatteryStatus", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Exceptions, such as settings being null before init, are printed, and nothing is stored.
     */
    public void setShowBatteryStatus(boolean isShow) {
        try {
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean("AppSettings_ShowBatteryStatus", isShow);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 when no charger state has been stored by setHcState.
     */
    public int getHcBatteryLevel() {
        return settings.getInt("AppSettings_HcBatteryLevel", -1);
    }

    /**
     * Unlike getOnboardChargingInfoTimestamp, a stored or default 0 is not mapped to null; it
     * becomes the epoch instant.
     */
    public DateTime getHcTimestamp() {
        try {
            long ts = settings.getLong("AppSettings_HcTimestamp", 0);
            return new DateTime(ts);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getHcEtaTime() {
        return settings.getInt("AppSettings_HcEtaTime", 0);
    }

    /**
     * Writes all four values through one editor, so they are applied together. A null dateTime is
     * stored as 0, which getHcTimestamp reads as the epoch.
     */
    public void setHcState(int hcBatteryLevel, DateTime dateTime, int etaTime, String id) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_HcBatteryLevel", hcBatteryLevel);
        edit.putLong("AppSettings_HcTimestamp", (dateTime == null) ? 0 : dateTime.getMillis());
        edit.putInt("AppSettings_HcEtaTime", etaTime);
        edit.putString("AppSettings_HcId", id);
        edit.apply();
    }

    public void setOnboardChargingEtaTime(int etatime) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_onboard_charging_etatime", etatime);
        edit.apply();
    }

    /**
     * Gson JSON array of longs; an unset value gives an empty array.
     */
    public long[] getBackupLearningList() {
        Gson gson = new Gson();
        String json = settings.getString("AppSetting_backup_learning_list", "");
        if (json.length() == 0)
            return new long[0];

        return gson.fromJson(json, long[].class);
    }

    public void setBackupLearningList(long[] timestmpList) {
        Gson gson = new Gson();
        String json = gson.toJson(timestmpList);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSetting_backup_learning_list",json);
        edit.apply();
    }

    /**
     * Same format and empty-array default as getBackupLearningList.
     */
    public long[] getBackupWarningList() {
        Gson gson = new Gson();
        String json = settings.getString("AppSetting_backup_warning_list", "");
        if (json.length() == 0)
            return new long[0];

        return gson.fromJson(json, long[].class);
    }

    public void setBackupWarningList(long[] timestmpList) {
        Gson gson = new Gson();
        String json = gson.toJson(timestmpList);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSetting_backup_warning_list",json);
        edit.apply();
    }

    // Returns the stored bytes, or four zero bytes when nothing is stored
    private byte[] loadScooterBytes(String key) {
        byte[] empty = {0, 0, 0, 0};
        // Before init the same four-byte fallback is returned.
        if (settings == null) {
            AppLog.warn("getScooterFotaReleaseNote mSettings is null");
            return empty;
        }
        String encoded = settings.getString(key, "");
        if (encoded.length() == 0) {
            return empty;
        }
        return Utils.decodeBase64(encoded);
    }

    public byte[] getScooterFrontTpms() {
        return loadScooterBytes("AppSettings_scooter_front_tpms");
    }

    /**
     * Stored as Base64 text, which loadScooterBytes decodes back.
     */
    public void setScooterFrontTpms(byte[] tpms) {
        String encoded = Utils.encodeBase64(tpms);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_scooter_front_tpms",encoded);
        edit.apply();
    }

    public byte[] getScooterRearTpms() {
        return loadScooterBytes("AppSettings_scooter_rear_tpms");
    }

    public void setScooterRearTpms(byte[] tpms) {
        String encoded = Utils.encodeBase64(tpms);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_scooter_rear_tpms",encoded);
        edit.apply();
    }

    /**
     * Returns false before init or when unset.
     */
    public boolean isResetBatteryLevel() {
        if (settings == null) {
            AppLog.warn("getResetBatteryLevel mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_reset_battery_level", false);
    }

    public void setResetBatteryLevel(boolean reset) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_reset_battery_level", reset);
        edit.apply();
    }

    /**
     * Sets the SC and VM timestamps to midnight of 1970-01-01 in UTC; the other types keep their
     * values.
     */
    public void resetBackupTimestamps() {
        DateTime defDate = new DateTime(1970,1,1,0,0, DateTimeZone.UTC);
        setLastUpdate(LastUpdateType.SC,defDate);
        setLastUpdate(LastUpdateType.VM,defDate);
    }

    public long getReservationDbEventId() {
        return settings.getLong("AppSettings_Reservation_db_eventid", -1L);
    }

    /**
     * -1 removes the key, and the getter's default is also -1, so -1 round-trips as unset.
     */
    public void setReservationDbEventId(long value) {
        SharedPreferences.Editor edit = settings.edit();
        if (-1L == value)
        {
            edit.remove("AppSettings_Reservation_db_eventid");
        }
        else
        {
            edit.putLong("AppSettings_Reservation_db_eventid", value);
        }
        edit.apply();
    }

    public boolean isResumeState() {
        return settings.getBoolean("AppSettings_Resume_State", false);
    }

    public void setResumeState(boolean isForceResumeApp) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_Resume_State", isForceResumeApp);
        edit.apply();
    }

    public boolean isTripStatisticsReported() {
        return settings.getBoolean("AppSettings_Trip_Statistics_Reported", true);
    }

    public void setTripStatisticsReported(boolean isReported) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_Trip_Statistics_Reported", isReported);
        edit.apply();
    }

    public int getSmartWetModeOption() {
        return settings.getInt("AppSettings_Smart_Wet_Mode_Option", 0);
    }

    public void setSmartWetModeOption(int option) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_Smart_Wet_Mode_Option", option);
        edit.apply();
    }

    /**
     * 1 when unset.
     */
    public int getSmartWetModeProvider() {
        return settings.getInt("AppSettings_Smart_Wet_Mode_Provider", 1);
    }

    public void setSmartWetModeProvider(int provider) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_Smart_Wet_Mode_Provider", provider);
        edit.apply();
    }

    public boolean isSmartWetModeEnable() {
        return settings.getBoolean("AppSettings_Smart_Wet_Mode_Enable", false);
    }

    public void setSmartWetModeEnable(boolean enable) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_Smart_Wet_Mode_Enable", enable);
        edit.apply();
    }

    /**
     * Returns false before init, but true when the key is unset after init.
     */
    public boolean isSmartWetModeTipCard() {
        if (settings == null) {
            AppLog.warn("isSmartWetModeTipCard mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_mart_Wet_Mode_tip_card", true);
    }

    public void setSmartWetModeTipCard(boolean show) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_mart_Wet_Mode_tip_card", show);
        edit.apply();
    }

    public String getSmartWetModeProviderList() {
        return settings.getString("AppSettings_mart_Wet_Mode_provider_list", "");
    }

    public void setSmartWetModeProviderList(String list) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_mart_Wet_Mode_provider_list", list);
        edit.apply();
    }

    public boolean isShowEnhanceSafety() {
        return settings.getBoolean("AppSetting_show_enhance_safety", false);
    }

    public void setShowEnhanceSafety(boolean b) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSetting_show_enhance_safety", b);
        edit.apply();
    }

    /**
     * Returns false before init, but true when the key is unset after init.
     */
    public boolean isProximityTipCard() {
        if (settings == null) {
            AppLog.warn("isShowOnboardChargerHowToUseCard mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_proximity_tip_card", true);
    }

    public void setProximityTipCard(boolean show) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_proximity_tip_card", show);
        edit.apply();
    }

    /**
     * Same split as isProximityTipCard: false before init, true when unset.
     */
    public boolean isShowOnboardChargerHowToUseCard() {
        if (settings == null) {
            AppLog.warn("isShowOnboardChargerHowToUseCard mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_onboard_charging_show_how_to_use_card", true);
    }

    public void setOnboardChargingShowHowToUseCard(boolean show) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_onboard_charging_show_how_to_use_card", show);
        edit.apply();
    }

    public boolean isLandPageIntroShown() {
        if (settings == null) {
            AppLog.warn("isLandPageIntroBeShown mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_landing_page_intro_shown", false);
    }

    public void setLandingPageIntroShown(boolean enable) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_landing_page_intro_shown", enable);
        edit.apply();
    }

    /**
     * Returns null when nothing is stored or parsing fails; otherwise only the ECU Bluetooth part
     * of the stored ScooterData2.
     */
    public byte[] getScooterData2Bt() {
        ScooterData2 scv2 = ScooterData2.fromJson(settings.getString("AppSettings_ScooterData2", ""));
        if (scv2 == null)
            return null;
        return scv2.getEcuBt();

    }

    /**
     * Replaces the stored ScooterData2 with one built from uv and key.
     */
    public void setScooterData2(UUID uv, byte[] key) {
        SharedPreferences.Editor edit = settings.edit();
        ScooterData2 scv2 = new ScooterData2(uv, key);
        edit.putString("AppSettings_ScooterData2", scv2.toJson());
        edit.apply();
    }

    /**
     * The caller's default is returned both before init and when unset.
     */
    public int getScooterFotaType(int defType) {
        if (settings == null) {
            AppLog.warn("getScooterFotaReleaseNote mSettings is null");
            return defType;
        }
        return settings.getInt("AppSettings_scooter_fota_type", defType);
    }

    public void setScooterFotaType(int fotaType) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_scooter_fota_type", fotaType);
        edit.apply();
    }


    public String getScooterFotaReleaseNote() {
        if (settings == null) {
            AppLog.warn("getScooterFotaReleaseNote mSettings is null");
            return "";
        }
        return settings.getString("AppSettings_scooter_fota_releasenote", "");
    }

    public void setScooterFotaReleaseNote(String fotaReleaseNote) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_scooter_fota_releasenote", fotaReleaseNote);
        edit.apply();
    }

    /**
     * Null when unset. The returned set belongs to SharedPreferences and should not be modified;
     * pass a new set to setScooterAbnormalBackup instead.
     */
    public Set<String> getScooterAbnormalBackup() {
        return settings.getStringSet("AppSettings_scooter_abnormal_backup", null);
    }

    public void setScooterAbnormalBackup(Set<String> abnormalSet) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putStringSet("AppSettings_scooter_abnormal_backup", abnormalSet);
        edit.apply();
    }

    public boolean isBatJamUatEnable() {
        return settings.getBoolean("AppSettings_bat_jam_uat_enable", false);
    }

    public void setBatJamUatEnable(boolean enable) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_bat_jam_uat_enable", enable);
        edit.apply();
    }

    /**
     * Asks CustomizeMgr for app feature 101 instead of reading a preference.
     */
    public boolean isFeature101Enabled() {
        return CustomizeMgr.getInstance().hasAppFeature(101);
    }

    public boolean isDebugEnableXmas() {
        return settings.getBoolean("AppSettings_debug_enable_xmas", false);
    }

    public void setDebugEnableXmas(boolean enable) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_debug_enable_xmas", enable);
        edit.apply();
    }

    public int getBatteryCapacity() {
        return settings.getInt("AppSettings_BatteryCapacity", -1);
    }

    public void setBatteryCapacity(int value) {
        if (getBatteryCapacity() == value)
            return;

        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_BatteryCapacity", value);
        edit.apply();
    }

    /**
     * Unset reads as true.
     */
    public boolean isMarkGcmExpired() {
        return settings.getBoolean("AppSettings_mark_GcmExpired", true);
    }

    public void setMarkGcmExpired(boolean expired) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_mark_GcmExpired", expired);
        edit.apply();
    }

    @Deprecated
    public String getGcmRegistrationId() {
        return settings.getString("AppSettings_GcmRegistrationId", "");
    }

    @Deprecated
    public void setGcmRegistrationId(String registrationId) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_GcmRegistrationId", registrationId);
        edit.apply();
    }

    /**
     * Kept in Registry, so cleanAllPreference does not clear it.
     */
    public String getGcmTokenId() {
        return registry.getString("AppSettings_GcmTokenId", "");
    }

    public void setGcmTokenId(String tokenId) {
        AppLog.debugTagged("GoConfig", "[setGcmTokenId]: " + tokenId);
        SharedPreferences.Editor edit = registry.edit();
        edit.putString("AppSettings_GcmTokenId", tokenId);
        edit.apply();
    }

    /**
     * Comma-separated list kept by addGcmExpiredTokenId and removeGcmExpiredToken; empty when
     * unset.
     */
    public String getGcmExpiredTokenIds() {
        return registry.getString("AppSettings_GcmExpiredTokenId", "");
    }

    /**
     * Keeps a comma-separated list without duplicates. With "a,b" stored, adding "c" stores
     * "a,b,c" and logs from 2 to 3, while adding "b" writes nothing and logs from 2 to 2. Null or
     * empty ids are skipped.
     */
    public void addGcmExpiredTokenId(String tokenId) {
        if (tokenId == null || tokenId.isEmpty()) {
            AppLog.debugTagged("GoConfig", "[addGcmExpiredTokenId]: skip...");
            return;
        }

        int from = 0, to = 0;
        SharedPreferences.Editor edit = registry.edit();
        String tokens = getGcmExpiredTokenIds();
        if (!tokens.isEmpty()) {
            String[] splitTokens = tokens.split(",");
            from = splitTokens.length;
            to = splitTokens.length;

            boolean found = false;
            for (String saveTokenId : splitTokens) {
                if (tokenId.equals(saveTokenId)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                String value = String.format("%s%s%s", tokens, ",", tokenId);
                edit.putString("AppSettings_GcmExpiredTokenId", value);
                ++to;
            }
        } else {
            edit.putString("AppSettings_GcmExpiredTokenId", tokenId);
            ++to;
        }
        edit.apply();
        AppLog.debugTagged("GoConfig", "[addGcmExpiredTokenId]: tokens:" + String.format("from:%d to:%d", from, to));
    }

    /**
     * Rebuilds the list without any entry equal to tokenId, so "a,b,c" minus "b" stores "a,c".
     * When every entry matches, value stays null; putString with null removes the key, and
     * getGcmExpiredTokenIds then returns an empty string.
     */
    public void removeGcmExpiredToken(String tokenId) {
        if (tokenId == null || tokenId.isEmpty()) {
            AppLog.debugTagged("GoConfig", "[removeGcmExpiredToken]: skip...");
            return;
        }

        String tokens = getGcmExpiredTokenIds();
        if (tokens.isEmpty()) {
            AppLog.debugTagged("GoConfig", "[removeGcmExpiredToken]: no token skip...");
            return;
        }

        SharedPreferences.Editor edit = registry.edit();
        String[] splitTokens = tokens.split(",");
        int original = splitTokens.length;
        int now = splitTokens.length;
        String value = null;
        for (String saveTokenId : splitTokens) {
            if (tokenId.equals(saveTokenId)) {
                --now;            //remove
            } else {
                if (value == null)
                    value = saveTokenId;
                else
                    value = String.format("%s%s%s", value, ",", saveTokenId);   //append
            }
        }
        edit.putString("AppSettings_GcmExpiredTokenId", value);
        edit.apply();
        AppLog.debugTagged("GoConfig", "[removeGcmExpiredToken]: tokens:" + String.format("from:%d to:%d", original, now));
    }

    public boolean isIgnoreAskEnableBluetooth() {
        return settings.getBoolean("AppSettings_IgnoreAskEnableBluetooth", false);
    }

    public void setIgnoreAskEnableBluetooth(boolean ignore) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_IgnoreAskEnableBluetooth", ignore);
        edit.apply();
    }

    /**
     * -1 when unset, which is also the state after cleanScooterInfoCache removes the key.
     */
    public int getMaintenanceMileage() {
        return settings.getInt("AppSettings_MaintenanceMileage", -1);
    }

    /**
     * Writes only when the value differs from the stored one.
     */
    public void setMaintenanceMileage(int value) {
        if (getMaintenanceMileage() == value)
            return;

        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_MaintenanceMileage", value);
        edit.apply();
    }

    /**
     * An empty string means unset and gives null; other text goes to DateTime.parse, whose
     * exceptions reach the caller.
     */
    public DateTime getBatteryCapacityTimestamp() {
        String dateStr = settings.getString("AppSettings_BatteryCapacityTimeStamp", "");
        if (dateStr.isEmpty())
            return null;
        return DateTime.parse(dateStr);
    }

    /**
     * Null removes the key, which the getter reports as null.
     */
    public void setBatteryCapacityTimestamp(DateTime updateTime) {
        SharedPreferences.Editor edit = settings.edit();
        if (updateTime == null) {
            edit.remove("AppSettings_BatteryCapacityTimeStamp");
        } else {
            edit.putString("AppSettings_BatteryCapacityTimeStamp", updateTime.toString());
        }
        edit.apply();
    }

    public String getIqSystemVersion() {
        return settings.getString("iq_system_version", "");
    }

    public void setIqSystemVersion(String strVersion) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("iq_system_version", strVersion);
        edit.apply();
    }

    /**
     * Returns 0 before init or when unset.
     */
    public int getBatteryFotaStatus() {
        if (settings == null) {
            return 0;
        }
        return settings.getInt("AppSettings_Battery_Fota_Status", 0);
    }

    public void setBatteryFotaStatus(int status) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_Battery_Fota_Status", status);
        edit.apply();
    }

    /**
     * Any exception is printed and an empty string is returned.
     */
    public String getHcErrData() {
        String ret = "";
        try {
            ret = settings.getString("AppSettings_HC_ErrData", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void setHcErrData(String errData) {
        try {
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("AppSettings_HC_ErrData", errData);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when unset or when reading throws.
     */
    public String getHcFotaData() {
        String ret = null;
        try {
            ret = settings.getString("AppSettings_HC_FoTaData", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void setHcFotaData(String errData) {
        try {
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("AppSettings_HC_FoTaData", errData);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when unset or when reading throws.
     */
    public String getHomeChargerNotification() {
        String ret = null;
        try {
            ret = settings.getString("AppSettings_HomeChargerNotification", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void setHomeChargerNotification(String value) {
        try {
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("AppSettings_HomeChargerNotification", value);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPaMyAcc() {
        return settings.getString("AppSettings_Pa_My_Acc", "");
    }

    public void setPaMyAcc(String code) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_Pa_My_Acc", code);
        edit.apply();
    }

    public boolean isMotoQuickStartCardShown() {
        if (settings == null) {
            AppLog.warn("isMotoQuickStartCardShown mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_Moto_Quick_Start_Card_Shown", false);
    }

    public void setMotoQuickStartCardShown(boolean bEnabled) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_Moto_Quick_Start_Card_Shown", bEnabled);
        edit.apply();
    }

    /**
     * Reads the classic Bluetooth pairing value from Settings; backupChangeKeyInfo saves it into
     * key-change data.
     */
    public long getClassicBtPaired() {
        return getClassicBtPairedFrom(settings);
    }

    /**
     * Returns -1 when the preference file is null or the key is unset.
     */
    public long getClassicBtPairedFrom(SharedPreferences spLocal) {
        if (spLocal == null) {
            AppLog.warn("getClassicBtPaired pref is null");
            return -1;
        }
        return spLocal.getLong("AppSettings_bt_paired", -1);
    }

    /**
     * Writes to Settings through the same helper that can target another preference file.
     */
    public void setBtPaired(long dateValue) {
        saveClassicBtPaired(settings, dateValue);
    }

    private void saveClassicBtPaired(SharedPreferences spLocal, long dateValue) {
        SharedPreferences.Editor edit = spLocal.edit();
        edit.putLong("AppSettings_bt_paired", dateValue);
        edit.apply();
    }

    public void setEngineOnBt(boolean enable) {
    }

    public void setEngineOnTime(long value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong("AppSettings_engine_on_time", value);
        edit.apply();
    }

    public void setGrandTheftUnlock(boolean locked) {
    }

    /**
     * Returns an empty string before init or when unset.
     */
    public String getErrorsMapping() {
        if (settings == null) {
            AppLog.warn("getErrorsMapping mSettings is null");
            return "";
        }
        return settings.getString("AppSettings_Errors_Mapping", "");
    }

    public void setErrorsMapping(String data) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_Errors_Mapping", data);
        edit.apply();
    }

    public String getErrorsMappingDownloadRes() {
        if (settings == null) {
            AppLog.warn("getErrorsMappingDownloadRes mSettings is null");
            return "";
        }
        return settings.getString("AppSettings_Errors_Mapping_Downloaded_Res", "");
    }

    public void setErrorsMappingDownloadedRes(String data) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_Errors_Mapping_Downloaded_Res", data);
        edit.apply();
    }

    /**
     * Returns -1 before init or when unset.
     */
    public int getPeripheralCheckRes() {
        if (settings == null) {
            AppLog.warn("getPeripheralCheckRes mSettings is null");
            return -1;
        }
        return settings.getInt("AppSettings_peripheral_check_res", -1);
    }

    public void setPeripheralCheckRes(int result) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_peripheral_check_res", result);
        edit.apply();
    }

    public boolean isPeripheralChecked() {
        if (settings == null) {
            AppLog.warn("isPeripheralChecked mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_peeripheral_checked", false);
    }

    public void setPeripheralChecked(boolean result) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_peeripheral_checked", result);
        edit.apply();
    }

    public boolean isPeripheralSupport() {
        if (settings == null) {
            AppLog.warn("isPeripheralSupport mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_peeripheral_support", false);
    }

    public void setPeripheralSupport(boolean result) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_peeripheral_support", result);
        edit.apply();
    }

    public String getMountDataStatistic() {
        if (settings == null) {
            AppLog.warn("getStatisticMountData mSettings is null");
            return "";
        }
        return settings.getString("AppSettings_mountdata_statistic", "");
    }

    public void setMountDataStatistic(String result) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_mountdata_statistic", result);
        edit.apply();
    }

    public int getPhoneFotaStressTest() {
        if (settings == null) {
            AppLog.warn("getPhoneFotaStrssTest mSettings is null");
            return 0;
        }
        return settings.getInt("AppSetting_phone_fota_stress_test", 0);
    }

    public void setPhoneFotaStressTest(int value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSetting_phone_fota_stress_test", value);
        edit.apply();
    }

    public String getScooterTireList() {
        if (settings == null) {
            AppLog.warn("getScooterTireList mSettings is null");
            return "";
        }
        return settings.getString("AppSettings_SCOOTER_TIRE_LIST", "");
    }

    public void setScooterTireList(String value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_SCOOTER_TIRE_LIST", value);
        edit.apply();
    }

    public int getMotoQuickStart() {
        if (settings == null) {
            AppLog.warn("getMotoQuickStart mSettings is null");
            return 0;
        }
        return settings.getInt("AppSettings_Moto_Quick_Start_Setting", 0);
    }

    public void setMotoQuickStart(int value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSettings_Moto_Quick_Start_Setting", value);
        edit.apply();
    }

    public boolean isNeedUploadBirthday() {
        return settings.getBoolean("AppSettings_Need_Upload_Birthday_Setting", false);
    }

    public void setNeedUploadBirthday(boolean bEnabled) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_Need_Upload_Birthday_Setting", bEnabled);
        edit.apply();
    }

    /**
     * Gson JSON array of ints; an unset value gives an empty array, unlike getLearningList, which
     * gives null.
     */
    public int[] getBirthdayDate() {
        Gson gson = new Gson();
        String json = settings.getString("AppSettings_Birthday_Date", "");
        if (json.length() == 0)
            return new int[0];

        return gson.fromJson(json, int[].class);
    }

    public void setBirthdayDate(int[] birthdayDate) {
        Gson gson = new Gson();
        String json = gson.toJson(birthdayDate);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("AppSettings_Birthday_Date", json);
        edit.apply();
    }

    public boolean isNeedUploadHandleLock() {
        return settings.getBoolean("AppSettings_Need_Upload_Handle_Lock_Setting", false);
    }

    public int getLockUnlockStressTest() {
        if (settings == null) {
            AppLog.warn("getLockUnlockStrssTest mSettings is null");
            return 0;
        }
        return settings.getInt("AppSetting_lock_unlock_stress_test", 0);
    }

    public void setLockUnlockStressTest(int value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("AppSetting_lock_unlock_stress_test", value);
        edit.apply();
    }

    private void cleanTpmsCache(SharedPreferences.Editor edit) {
        AppLog.debugTagged("Config", "Clean BT Cached TPMS");
        edit.remove("AppSettings_scooter_front_tpms");
        edit.remove("AppSettings_scooter_rear_tpms");
    }

    private void cleanTotalMileageCache(SharedPreferences.Editor edit) {
        AppLog.debugTagged("Config", "Clean BT Cached TotalMileage");
        edit.remove("AppSettings_MaintenanceMileage");
    }

    /**
     * Removes the cached mileage and both TPMS values in one editor. Afterwards
     * getMaintenanceMileage returns -1 and the TPMS getters return four zero bytes.
     */
    public void cleanScooterInfoCache() {
        AppLog.debugTagged("Config", "cleanCacheScooterInfoData");
        SharedPreferences.Editor edit = settings.edit();
        cleanTotalMileageCache(edit);
        cleanTpmsCache(edit);
        edit.apply();
    }

    /**
     * Only Settings is cleared. Registry, with its push tokens, and Backup, with its hashed
     * key-change data, keep their contents, so recoverPairInfo can still restore pairing later.
     */
    public void cleanAllPreference() {
        AppLog.debugTagged("Config", "cleanAllPreference");
        keyDataMap.clear();
        scooters.clear();
        plates.clear();
        SharedPreferences.Editor edit = settings.edit();
        edit.clear();
        edit.apply();
        // The token's cache goes after the settings: a thread that finds it empty (the logout's
        // UnregGcmTask asks for a token) would otherwise read the stored token again and keep it.
        oauthToken = null;
    }

    /**
     * With encryption initialized and an encrypted record present, only that record is tried: its
     * decrypted JSON is parsed, or null is returned when decryption gives nothing. Otherwise the
     * plain UserSettings_AuthData JSON is parsed, or null is returned when it is absent.
     */
    public AuthData getOldAuthData() {
        String encrypted = settings.getString("UserSettings_Encrypt_AuthData", null);
        if(!TextUtils.isEmpty(encrypted) && EncryptionManager.getInstance().isInitialized()) {
            String decrypted = EncryptionManager.getInstance().decrypt(encrypted);
            if(!TextUtils.isEmpty(decrypted)) {
                AuthData encryptAuthData = AuthData.fromJson(decrypted);
                AppLog.info("getOldAuthData() old authData is available");
                return encryptAuthData;
            } else
                AppLog.info("getOldAuthData() decrypted is null: " + encrypted);
        } else {
            String jsonData = settings.getString("UserSettings_AuthData", null);
            if(!TextUtils.isEmpty(jsonData)) {
                return AuthData.fromJson(jsonData);
            } else
                AppLog.info("getOldAuthData() old authData is null");
        }
        return null;
    }

    /**
     * Removes both the plain and the encrypted record that getOldAuthData reads, so getEmail no
     * longer falls back to them.
     */
    public void clearAuthData() {
        SharedPreferences.Editor edit = settings.edit();
        edit.remove("UserSettings_AuthData");
        edit.remove("UserSettings_Encrypt_AuthData");
        edit.apply();
    }

    public boolean isShowIgnoreBatteryOptimizationDialog() {
        return settings.getBoolean("AppSettings_show_ignore_battery_optimization_dialog", false);
    }

    public void setShowIgnoreBatteryOptimizationDialog(boolean isShow) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_show_ignore_battery_optimization_dialog", isShow);
        edit.apply();
    }

    /**
     * Falls back to a built-in base address when no override is stored.
     */
    public String getDebugServiceHost() {
        String ret = settings.getString("Debug_service_host", "https://api.example/WebService/");
        return ret;
    }

    public String getScooterFault() {
        return settings.getString("Scooter_Fault", null);
    }

    /**
     * Stores the raw text, then has the abnormal-state repository, reached through App's
     * dependency component, replace its entries with those parsed from this text.
     */
    public void setScooterFault(String fault) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("Scooter_Fault", fault);
        edit.apply();

        App.getDIComponent().provideScooterAbnormalRepository().cleanAndAddAbnormalFromScooterFault(ScooterFaults.fromRawData(fault, -1));
    }

    public String getScooterSettings() {
        return settings.getString("Scooter_Settings", "");
    }

    public void setScooterSettings(String fault) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("Scooter_Settings", fault);
        edit.apply();
    }

    public void setShowZoomLevel(boolean b) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSetting_show_map_zoom_level", b);
        edit.apply();
    }

    /**
     * Returns false before init or when unset.
     */
    public boolean isShowZoomLevel() {
        if (settings == null) {
            AppLog.warn("isShowZoomLevel mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSetting_show_map_zoom_level", false);
    }

    public void setWidgetTipsCard(boolean show) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("AppSettings_widget_tips_card", show);
        edit.apply();

    }

    /**
     * Returns false before init, but true when the key is unset after init.
     */
    public boolean isShowWidgetTipsCard() {
        if (settings == null) {
            AppLog.warn("isShowWidgetTipsCard mSettings is null");
            return false;
        }
        return settings.getBoolean("AppSettings_widget_tips_card", true);
    }

    /**
     * True for any stored BLE state other than 0; an unset state reads as 0.
     */
    private static boolean isBleClientConnected() {
        return (AppConfig.getInstance().getBleClientConnectionState() != 0);
    }

    /**
     * An unset classic state reads as 1 here, so only an explicitly stored 0 counts.
     */
    private static boolean isBtClientDisconnected() {
        return (AppConfig.getInstance().getBtClientConnectionState(1) == 0);
    }

    /**
     * For example, classic state 2 with BLE state 0 gives false, while classic state 0 gives true
     * whatever the BLE state is.
     */
    public static boolean isBluetoothNotReady() {
        return isBtClientDisconnected() || isBleClientConnected();
    }

    /**
     * Only a stored value of 1 counts as locked; 0, which is also the unset default, and any other
     * value give false.
     */
    public static boolean isHandleLock() {
        int lockStatus = AppConfig.getInstance().getSpecificHandleLock();
        if (lockStatus == 1) {
            AppLog.debugTagged("Config", "isHandleLock:true:" + lockStatus);
            return true;
        } else {
            AppLog.debugTagged("Config", "isHandleLock:false:" + lockStatus);
            return false;
        }
    }

    /**
     * Reconciles key-change data with a list of scooter ids. Backup entries whose hash matches an
     * id get their ScId restored, form the new live map and are removed from the loaded map, which
     * is returned keyed by hash. Example: Backup holding A, B and C with ids {A, C} leaves A and C
     * stored in Backup and Settings and returns the entry for B. A null ids keeps nothing and
     * returns every entry; an exception gives null.
     */
    public ConcurrentHashMap<String, ScooterKeyData> filterParInfo(UUID[] ids) {
        try {
            ConcurrentHashMap<String, ScooterKeyData> keyData = new ConcurrentHashMap<>();
            ConcurrentHashMap<UUID, ScooterKeyData> newData = new ConcurrentHashMap<>();
            loadKeyDataByHash(backup, keyData);
            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {
                    UUID id = ids[i];
                    String idhash = sha512Hex(id.toString());
                    ScooterKeyData data = keyData.get(idhash);
                    if (data != null) {
                        data.ScId = id;
                        newData.put(id, data);
                        keyData.remove(idhash);
                    }
                }
            } else {
                AppLog.warn("Config filterParInfo: scooterIds=0");
            }
            // Backup gets the hashed form and Settings the plain form, so each store keeps its own
            // layout, and entries matching no id are dropped from both.
            ConcurrentHashMap<UUID, ScooterKeyData> backupData = prepareBackupKeyData(newData);
            saveKeyData(backup, backupData);

            saveKeyData(settings, newData);

            // Replaces the map object, so later reads of keyDataMap see only the matched entries.
            keyDataMap = newData;
            return keyData;
        } catch (Exception e) {
            AppLog.error("filterParInfo:" + e + "," + Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * Hashes the UTF-8 bytes and formats the digest as lowercase hex, zero-padded to 128 digits,
     * the length of a 64-byte digest. BigInteger drops leading zeros, so a digest beginning with
     * byte 0x0f would otherwise print as 127 digits. Signum 1 keeps the value non-negative. Any
     * exception or Error is logged and gives null.
     */
    public static String sha512Hex(String text) {
        try {
            MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
            sha512.reset();
            sha512.update(text.getBytes("utf8"));
            String szSha512Hex = String.format("%0128x", new BigInteger(1, sha512.digest()));
            return szSha512Hex;
        } catch (Exception e) {
            AppLog.error("Config getSHA512:e:" + e + "," + Utils.getStackTrace(e));
        } catch (Error er) {
            AppLog.error("Config getSHA512:er:" + er + "," + Utils.getStackTrace(er));
        }
        return null;
    }

    /**
     * Copies the current pairing values from Settings, plus the default scooter's Bluetooth MAC,
     * into the entry for id and saves keyDataMap to Settings. The hashed copy of the whole map
     * then replaces the Backup set even when id has no entry, so Backup matches keyDataMap after
     * any call that does not throw.
     */
    public void backupChangeKeyInfo(UUID id) {
        try {
            ScooterKeyData keydata = keyDataMap.get(id);
            if (keydata != null) {
                keydata.isBlePairedNotify = (isBlePairedNotify());
                keydata.ClassicBtPaired = (getClassicBtPaired());
                keydata.BlePairedId = (getBlePairedId());
                keydata.mc = (getDefScooter().getBtMac());
                keydata.FWver = (getScooterFwVersion());
                keydata.parkingLocation = (getLastRidingLocation());
                keydata.parkingLocationIsEstimate = (isEstimatedRidingLocation());

                saveScooterKeyData(keyDataMap);
            } else {
                AppLog.warn("Config backupKeyData: skip save pairInfo (id no match)" + id);
            }
            ConcurrentHashMap<UUID, ScooterKeyData> newData = prepareBackupKeyData(keyDataMap);
            saveKeyData(backup, newData);
        } catch (Exception e) {
            AppLog.error("backupChangeKeyInfo:" + e + "," + Utils.getStackTrace(e));
        }
    }

    /**
     * Uses the class's fully qualified name as the preference key, matching saveJsonObject. Any
     * failure, including a cast failure, is logged and gives null.
     */
    public <T extends JsonProvider> T getJsonObject(Class<T> cls) {
        try {
            String json = settings.getString(cls.getName(), "");
            Object parsed = JsonUtils.fromJson(json, cls);
            return cls.cast(parsed);
        } catch (Exception e) {
            AppLog.errorWithStackTrace("Config", e);
            return null;
        }
    }

    /**
     * Keys by the runtime class of provider, so a subclass instance is stored under the subclass
     * name, and getJsonObject must be given that same class to read it back. Null is ignored.
     */
    public void saveJsonObject(JsonProvider provider) {
        if (provider == null)
            return;
        SharedPreferences.Editor edit = settings.edit();
        Class<?> cls = provider.getClass();
        edit.putString(cls.getName(), provider.toJson());
        edit.apply();
    }

    /**
     * Removes the entry that saveJsonObject wrote for cls; errors are only logged.
     */
    public <T extends JsonProvider> void removeConfigObject(Class<T> cls) {
        try {
            settings.edit().remove(cls.getName()).apply();
        } catch (Exception e) {
            AppLog.errorWithStackTrace("Config", e);
        }
    }

    public ScooterData getDefaultScooter() {
        return getDefScooter();
    }

    public boolean isSecurityBoostSet() {
        return isSecurityBoostSetted();
    }

    /**
     * The scooter's firmware versions as its last report gave them.
     */
    public FWVersionData getSmVersion() {
        return getScooterFwVersion();
    }

    /**
     * Same as regPrefListener; the listener is not recorded in prefListener, so unregMainActivity
     * does not remove it.
     */
    public void registerPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        regPrefListener(listener);
    }

    public DateTime getLastUpdateTime(LastUpdateType updateType) {
        return getLastUpdate(updateType);
    }

    /**
     * Reports the in-memory debugOverride flag, not a stored preference.
     */
    public boolean isDebugMode() {
        return isDebugOverride();
    }

    /**
     * Each helper opens and applies its own editor for one key in Settings.
     */
    private void putLong(String key, long value) {
        settings.edit().putLong(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        settings.edit().putBoolean(key, value).apply();
    }

    public boolean isFotaUpdating() {
        return settings.getBoolean("AppSettings_Fota_Updating", false);
    }

    public void setFotaUpdating(boolean updating) {
        putBoolean("AppSettings_Fota_Updating", updating);
    }

    public void setFotaFinished(boolean finished) {
        putBoolean("AppSettings_Fota_Finished", finished);
    }

    public void setFotaFinishedTime(long time) {
        putLong("AppSettings_Fota_Finished_Time", time);
    }

    public void setFotaStatus(int status) {
        settings.edit().putInt("AppSettings_Fota_Status", status).apply();
    }

    public void setFotaStatusTime(long time) {
        putLong("AppSettings_Fota_Status_Time", time);
    }

    public void setFwUpgradeTime(long time) {
        putLong("AppSettings_Fw_Upgrade_Time", time);
    }

    public void setKeyChangeCheckTime(long time) {
        putLong("AppSettings_Key_Change_Check_Time", time);
    }

    public void setLatestFwInfo(String info) {
        settings.edit().putString("AppSettings_Latest_Fw_Info", info).apply();
    }

    public void setObcBatteryLevel(int level) {
        settings.edit().putInt("AppSettings_Obc_Battery_Level", level).apply();
    }

    /**
     * A null time throws from getMillis, unlike setPlateUpdateTime, which stores 0 for null.
     */
    public void setObcBatteryTime(DateTime time) {
        putLong("AppSettings_Obc_Battery_Time", time.getMillis());
    }

    public IntPair getSurveyBadgeNum() {
        String json = settings.getString("AppSettings_survey_badge_num", "");
        return json.length() == 0 ? null : IntPair.fromJson(json);
    }

    public void setSurveyBadgeNum(String json) {
        settings.edit().putString("AppSettings_survey_badge_num", json).apply();
    }

    /**
     * The key version the web service gives in the data of the default scooter; 0 for any other
     * scooter.
     */
    public int getSecurityKeyVersion(UUID scooterId) {
        ScooterData def = getDefScooter();
        return def != null && scooterId != null && scooterId.equals(def.getId()) ? def.getSecurityKeyVersion() : 0;
    }

    /**
     * 0, the unset default, maps to null, and setPlateUpdateTime stores 0 for null, so null
     * round-trips.
     */
    public DateTime getPlateUpdateTime() {
        long time = settings.getLong("AppSettings_plate_update_time", 0);
        return time == 0 ? null : new DateTime(time);
    }

    public void setPlateUpdateTime(DateTime time) {
        putLong("AppSettings_plate_update_time", time == null ? 0 : time.getMillis());
    }

    public String getPlateReplaceOldV() {
        return settings.getString("AppSettings_plate_replace_old_v", "");
    }

    public boolean isPairSkipped() {
        return settings.getBoolean("AppSettings_pair_skipped", false);
    }

    public boolean isPairFailureHandled() {
        return settings.getBoolean("AppSettings_pair_failure_handled", false);
    }

    public void setSecurityBoostActivated(boolean activated) {
        putBoolean("AppSettings_security_boost_activated", activated);
    }

    public void setRemovedCards(String cards) {
        settings.edit().putString("AppSettings_removed_cards", cards).apply();
    }

    /**
     * Key-change data of the default scooter; null without a default scooter or stored data.
     */
    public ScooterKeyData getKeyData() {
        ScooterData def = getDefScooter();
        return def == null ? null : keyDataMap.get(def.getId());
    }

    /**
     * A BLE-only scooter (app feature 101) pairs over BLE directly, without a classic bond.
     */
    public boolean isDirectBlePairing() {
        return isFeature101Enabled();
    }

    /**
     * Selects the key for getLastUpdate and setLastUpdate; BC and PHC have no stored value.
     */
    public enum LastUpdateType {
        SC, VM, PHC, BC, CLUSTER, MESSAGE
    }

}
