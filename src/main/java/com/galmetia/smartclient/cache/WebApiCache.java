/*
 * Keeps the latest parsed Web-API responses in one lazily created singleton, with a field per
 * response kind and, for kinds that depend on a request, the scooter id or request object they
 * were fetched for. Setters parse JSON into those fields only while DevDataProvider's WebApiCached
 * flag is on, and most getters hand back an object re-parsed from the held one's JSON. Callers are
 * expected to test isExpired or an isSame...Request method before reading; each stored CachedTime
 * is treated as the moment the data stops being fresh. Three responses, and any keyed result
 * stored with persistent set, also go to a private SharedPreferences file that the constructor
 * reads back and removeInstance wipes. A separate static registry maps ids to a cache policy and a
 * loader.
 */
package com.galmetia.smartclient.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.galmetia.smartclient.ad.MobAdData2;
import com.galmetia.smartclient.device.CacheCheck;
import com.galmetia.smartclient.dev.DevDataProvider;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.PackageXorCodec;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.ad.GetAdOutData;
import com.galmetia.smartclient.webapi.model.AssetSnap;
import com.galmetia.smartclient.webapi.model.CachedResult;
import com.galmetia.smartclient.webapi.model.GetAppForceUpdateOutData;
import com.galmetia.smartclient.webapi.model.GetBadgeListInData;
import com.galmetia.smartclient.webapi.model.GetBadgeListOutData;
import com.galmetia.smartclient.webapi.model.GetBatteryCountListOutData;
import com.galmetia.smartclient.webapi.model.GetBatteryStatusOnHcInData;
import com.galmetia.smartclient.webapi.model.GetBatteryStatusOnHcOutData;
import com.galmetia.smartclient.webapi.model.GetBookingSettingOutData;
import com.galmetia.smartclient.webapi.model.GetCurrentWeatherInData;
import com.galmetia.smartclient.webapi.model.GetCurrentWeatherOutData;
import com.galmetia.smartclient.webapi.model.GetDPRatingDataOutData;
import com.galmetia.smartclient.webapi.model.GetDefaultServiceCenterOutData;
import com.galmetia.smartclient.webapi.model.GetEulaStateOutData;
import com.galmetia.smartclient.webapi.model.GetHomeChargerListInData;
import com.galmetia.smartclient.webapi.model.GetHomeChargerListOutData;
import com.galmetia.smartclient.webapi.model.GetNearbyBatteryListOutData;
import com.galmetia.smartclient.webapi.model.GetPlatesOutData;
import com.galmetia.smartclient.webapi.model.GetProviderListOutData;
import com.galmetia.smartclient.webapi.model.GetPublicHomeChargerListOutData;
import com.galmetia.smartclient.webapi.model.GetScooterDlcListInData;
import com.galmetia.smartclient.webapi.model.GetScooterDlcListOutData;
import com.galmetia.smartclient.webapi.model.GetScooterFwInfoOutData;
import com.galmetia.smartclient.webapi.model.GetScooterListOutData;
import com.galmetia.smartclient.webapi.model.GetSecurityKeyInData;
import com.galmetia.smartclient.webapi.model.GetSecurityKeyOutData;
import com.galmetia.smartclient.webapi.model.GetUserProfileOutData;
import com.galmetia.smartclient.webapi.model.GetWalletOutData;
import com.galmetia.smartclient.webapi.model.ScooterUpdateInData;
import com.galmetia.smartclient.webapi.model.ScooterUpdateOutData;
import com.galmetia.smartclient.webapi.model.WeatherLocation;
import com.galmetia.smartclient.webapi.model.vm.GetVmListOutData;
import com.galmetia.smartclient.webapi.model.vm.GetVmMapGroupOutData;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;

import app.log.AppLog;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * a quick cache for the most recent data received through the Web-API
 */
public class WebApiCache {
    /**
     * Static registry keyed by id; unlike the instance fields it survives removeInstance, because
     * only the singleton reference is dropped there.
     */
    private static final Map<String, Entry> entries = new HashMap<>();
    /**
     * Singleton reference; null until the first getInstance and again after removeInstance.
     */
    protected static WebApiCache instance;
    protected GetDPRatingDataOutData dpRating;
    protected GetNearbyBatteryListOutData nearbyBatteries;
    protected GetDefaultServiceCenterOutData     defaultServiceCenter;
    protected GetBookingSettingOutData bookingSetting;
    protected GetAppForceUpdateOutData appForceUpdate;
    protected GetEulaStateOutData         eulaState;
    protected GetProviderListOutData      providerList;
    protected GetCurrentWeatherOutData     currentWeather;
    /**
     * Request the held weather came from; isSameWeatherRequest compares provider and coordinates
     * against it.
     */
    protected GetCurrentWeatherInData      currentWeatherRequest;
    protected GetUserProfileOutData userProfile;
    protected ScooterUpdateOutData         scooterUpdate;
    /**
     * Scooter id the held scooterUpdate was fetched for; isSameScooterUpdateRequest checks it
     * together with assetSnap.
     */
    protected UUID                         scooterUpdateId;
    protected AssetSnap                    assetSnap;
    protected GetBatteryStatusOnHcOutData  batteryStatusOnHc;
    /**
     * Scooter id matched by isSameBatteryStatusRequest against a new request.
     */
    protected UUID                         batteryStatusScooterId;
    protected GetHomeChargerListOutData    homeChargerList;
    /**
     * Scooter id matched by isSameHomeChargerRequest; cleared together with the list when a fetch
     * fails.
     */
    protected UUID                         homeChargerScooterId;
    protected GetPublicHomeChargerListOutData publicHomeChargerList;
    protected GetAdOutData                    adData;
    /**
     * Criteria the held ad data was fetched with, compared by isSameAdRequest.
     */
    protected MobAdData2 adCriteria;
    protected GetScooterDlcListOutData         scooterDlcList;
    /**
     * Scooter id matched by isSameScooterDlcRequest.
     */
    protected UUID                             scooterDlcScooterId;
    protected GetBadgeListOutData badgeList;
    /**
     * Request the held badge list answers, compared by isSameBadgeListRequest.
     */
    protected GetBadgeListInData badgeListRequest;
    protected GetSecurityKeyOutData        securityKey;
    /**
     * Scooter id matched by isSameSecurityKeyRequest.
     */
    protected UUID                         securityKeyScooterId;
    protected GetBatteryCountListOutData batteryCountList;
    protected GetScooterListOutData scooterList;
    protected GetPlatesOutData plates;
    protected GetWalletOutData             wallet;
    protected GetScooterFwInfoOutData      scooterFwInfo;
    // index 0 holds the list requested without a timestamp, index 1 the one with a timestamp
    protected GetVmListOutData[] vmList = new GetVmListOutData[2];
    /**
     * Untimed map groups keyed by zoom level, filled by setVmMapGroup when no timestamp is given;
     * only levels 45 to 109 are ever stored.
     */
    protected SparseArray<GetVmMapGroupOutData> vmMapGroups =
            new SparseArray<>();
    /**
     * Timed counterpart of vmMapGroups, filled when setVmMapGroup receives a non-null timestamp.
     */
    protected SparseArray<GetVmMapGroupOutData> vmMapGroupsTimed =
            new SparseArray<>();
    /**
     * Results keyed by the class's simple name followed by the caller's key, e.g. a class named
     * Foo with key "7" is stored as "Foo7".
     */
    protected HashMap<String, CachedResult> cachedResults = new HashMap<>();
    /**
     * Private preferences file named WebApiCache backing the persisted responses; clearFileCache
     * empties it as a whole.
     */
    private SharedPreferences prefs;

    /**
     * Restores booking settings, default service center and force-update data from preferences.
     * Each setter writes its pref back, so a missing or unparsable value is rewritten as an empty
     * string; with the WebApiCached flag off the setters return at once and nothing is restored.
     */
    private WebApiCache() {
        AppLog.debugTagged("WebApiCache", "WebApiCache");

        // AppConfig must already hold a context here, because the preferences file is opened from
        // it.
        final Context ctx = AppConfig.getInstance().getContext();

        prefs = ctx.getSharedPreferences("WebApiCache", Context.MODE_PRIVATE);
        String json = prefs.getString("ACTION_GET_BOOKING_SETTING", null);
        setBookingSetting(json);

        json = prefs.getString("ACTION_GET_DEFAULT_SERVICE_CENTER", null);
        setDefaultServiceCenter(json);

        json = prefs.getString("ACTION_GET_APP_FORCE_UPDATE_DATA", null);
        setAppForceUpdate(json);
    }

    /**
     * Builds the singleton on first use and returns that same object until removeInstance clears
     * the reference.
     */
    public static WebApiCache getInstance() {
        if (instance == null) {
            synchronized (WebApiCache.class) {
                instance = new WebApiCache();
            }
        }
        return instance;
    }

    /**
     * Wipes the preferences file and the keyed results, then drops the singleton so the next
     * getInstance builds a fresh one, whose constructor then finds no saved responses.
     */
    public static void removeInstance() {
        AppLog.debugTagged("WebApiCache", "remove_inst");

        if (instance != null) {
            instance.clearFileCache();
            instance = null;
        }
    }

    /**
     * Uses apply(), so the in-memory preferences change at once while the disk write happens in
     * the background.
     */
    private void putPref(final String name, final String json) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, json);
        editor.apply();
    }

    /**
     * Clears every key in the preferences file and all keyed results, but leaves the typed
     * response fields untouched.
     */
    private void clearFileCache() {
        AppLog.debugTagged("WebApiCache", "clearFileCache");

        final SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();

        cachedResults.clear();
    }

    /**
     * Returns the held object itself rather than a re-parsed one, so changes made by the caller
     * reach the cache.
     */
    public ScooterUpdateOutData getScooterUpdate() {
         return scooterUpdate;
    }

    /**
     * Round-trips the held key through toJson and fromJson so the caller receives a separately
     * parsed object; null when nothing is held.
     */
    public GetSecurityKeyOutData getSecurityKey() {
        return securityKey == null ? null : GetSecurityKeyOutData.fromJson(securityKey.toJson());

    }

    public GetUserProfileOutData getUserProfile() {
        return userProfile == null ? null : GetUserProfileOutData.fromJson(userProfile.toJson());
    }

    /**
     * Slot 0 serves an untimed request and slot 1 a timed one; the timestamp's value is never
     * compared, so every non-null timestamp reads the same slot.
     */
    public GetVmListOutData getVmList(DateTime timestamp) {
        return timestamp == null ?
                (vmList[0] == null ? null : GetVmListOutData.fromJson(vmList[0].toJson())) :
                (vmList[1] == null ? null : GetVmListOutData.fromJson(vmList[1].toJson()));
    }

    /**
     * Example: zoom 45 or 109 is looked up, while zoom 44 or 110 logs a warning and gives null.
     * The timestamp only chooses between the untimed and timed maps.
     */
    public GetVmMapGroupOutData getVmMapGroup(int zoom, DateTime timestamp) {
        // only zoom levels from 45 up to below 110 are cached
        if (zoom >= 110 || zoom < 45) {
            AppLog.warnTagged("WebApiCache", "getVmZoomListOutData: level " + zoom + " is out of range");
            return null;
        }

        if (timestamp == null) {
            return vmMapGroups.get(zoom) == null ? null : GetVmMapGroupOutData.fromJson(vmMapGroups.get(zoom).toJson());
        } else {
            return vmMapGroupsTimed.get(zoom) == null ? null : GetVmMapGroupOutData.fromJson(vmMapGroupsTimed.get(zoom).toJson());
        }
    }

    public GetWalletOutData getWallet() {
        return wallet == null ? null : GetWalletOutData.fromJson(wallet.toJson());
    }

    /**
     * Gives false only when a held response's CachedTime lies after now, or for a held security
     * key; a disabled cache, a name matching no branch, or a matching name whose field is null all
     * count as expired.
     */
    public boolean isExpired(String name) {
        // With caching switched off everything reports expired, so callers always refetch.
        if (!DevDataProvider.inst().WebApiCached) {
            return true;
        }

        DateTime expire = null;

        // Each branch pairs a decoded request name with the field that name caches and matches
        // only when that field is non-null; the first matching branch of this else-if chain sets
        // the expiry, and a null field lets the check fall through to later branches.
        if (name.equals(PackageXorCodec.decode("")) && userProfile != null) {
            expire = userProfile.CachedTime;
        }

        else if (name.equals(PackageXorCodec.decode("")) && batteryStatusOnHc != null) {
            expire = batteryStatusOnHc.CachedTime;
        }

        else if (name.equals(PackageXorCodec.decode("")) && homeChargerList != null) {
            expire = homeChargerList.CachedTime;
        }

        else if (name.equals(PackageXorCodec.decode("")) && publicHomeChargerList != null) {
            expire = publicHomeChargerList.CachedTime;
        }

        else if (name.equals(PackageXorCodec.decode("")) && adData != null) {
            expire = adData.CachedTime;
        }

        else if (name.equals(PackageXorCodec.decode("")) && scooterDlcList != null) {
            expire = scooterDlcList.CachedTime;
        }

        else if (name.equals(PackageXorCodec.decode("")) && badgeList != null) {
            expire = badgeList.CachedTime;
        }

        else if (name.equals(PackageXorCodec.decode("")) && securityKey != null) {
            // A held security key is reported fresh without any time check.
            AppLog.debugTagged("WebApiCache", "isExpired=0:" + name);
            return false;
        }

        else if (name.equals(PackageXorCodec.decode("")) && batteryCountList != null) {
            expire = batteryCountList.CachedTime;
        }

        else if (name.equals(PackageXorCodec.decode("")) && scooterList != null) {
            expire = scooterList.CachedTime;
        }

        else if (name.equals(PackageXorCodec.decode("")) && dpRating != null) {
            expire = dpRating.CachedTime;
        } else if (name.equals(PackageXorCodec.decode("")) && nearbyBatteries != null) {
            expire = nearbyBatteries.CachedTime;
        } else if (name.equals(PackageXorCodec.decode("")) && bookingSetting != null) {
            expire = bookingSetting.CachedTime;
        } else if (name.equals(PackageXorCodec.decode("")) && defaultServiceCenter != null) {
            expire = defaultServiceCenter.CachedTime;
        } else if (name.equals(PackageXorCodec.decode("")) && appForceUpdate != null) {
            expire = appForceUpdate.CachedTime;
        } else if (name.equals(PackageXorCodec.decode("")) && eulaState != null) {
            expire = eulaState.CachedTime;
        } else if (name.equals(PackageXorCodec.decode("")) && plates != null) {
            expire = plates.CachedTime;
        } else if (name.equals(PackageXorCodec.decode("")) && wallet != null) {
            expire = wallet.CachedTime;
        } else if (name.equals(PackageXorCodec.decode("")) && scooterFwInfo != null) {
            expire = scooterFwInfo.CachedTime;
        } else if (name.equals(PackageXorCodec.decode("")) && providerList != null) {
            expire = providerList.CachedTime;
        } else if (name.equals(PackageXorCodec.decode("")) && currentWeather != null) {
            expire = currentWeather.CachedTime;
        }

        else if (name.equals(PackageXorCodec.decode(""))) {
            // Here the null test sits inside the branch, so a matching name with no scooter update
            // ends the chain with no expiry and the result is expired.
            if (scooterUpdate != null) {
                expire = scooterUpdate.CachedTime;
            }
        }

        // CachedTime is read as the expiry moment: CachedTime 10:05 with now 10:00 is fresh; from
        // 10:05 on isAfter is false and the data counts as expired.
        if (expire != null) {
            DateTime now = DateTime.now();

            if (expire.isAfter(now)) {
                AppLog.debugTagged("WebApiCache", "isExpired=0:" + name + " expired:" + expire.toDateTime(DateTimeZone.getDefault()) +
                        ", current:" + now);
                return false;
            }

            AppLog.debugTagged("WebApiCache", "isExpired=1:" + name + " expired:" + expire.toDateTime(DateTimeZone.getDefault()) +
                    ", current:" + now);
        }
        return true;
    }

    /**
     * False when either side is missing; otherwise the comparison is left to
     * GetBadgeListInData.isSame.
     */
    public boolean isSameBadgeListRequest(GetBadgeListInData request) {
        if (request == null || badgeListRequest == null) {
            return false;
        }

        return request.isSame(badgeListRequest);
    }

    /**
     * Matches on scooter id alone; a null on either side counts as a different request.
     */
    public boolean isSameBatteryStatusRequest(GetBatteryStatusOnHcInData request) {
        if (request == null || request.ScooterId == null || batteryStatusScooterId == null) {
            return false;
        }

        return request.ScooterId.equals(batteryStatusScooterId);
    }

    /**
     * Compares provider id, then longitude, then latitude, each by exact equality, so the same
     * provider at coordinates differing only in the last digit counts as a new request.
     */
    public boolean isSameWeatherRequest(GetCurrentWeatherInData request) {
        if (request == null || request.Location == null || currentWeatherRequest == null) {
            return false;
        }

        if (request.ProviderId != currentWeatherRequest.ProviderId) {
            return false;
        }

        if (request.Location.Longitude != currentWeatherRequest.Location.Longitude) {
            return false;
        }

        else if (request.Location.Latitude != currentWeatherRequest.Location.Latitude) {
            return false;
        }

        return true;
    }

    public boolean isSameHomeChargerRequest(GetHomeChargerListInData request) {
        if (request == null || request.ScooterId == null || homeChargerScooterId == null) {
            return false;
        }

        return request.ScooterId.equals(homeChargerScooterId);
    }

    public boolean isSameSecurityKeyRequest(GetSecurityKeyInData request) {
        if (request == null || request.ScooterId == null || securityKeyScooterId == null) {
            return false;
        }

        return request.ScooterId.equals(securityKeyScooterId);
    }

    /**
     * Both the scooter id and an equal AssetSnap are needed for a match.
     */
    public boolean isSameScooterUpdateRequest(ScooterUpdateInData request) {
        if (request == null || request.ScooterId == null || scooterUpdateId == null) {
            return false;
        }

        return request.ScooterId.equals(scooterUpdateId) && request.AssetSnap.equals(assetSnap);
    }

    /**
     * False when either criteria object is missing; otherwise MobAdData2.isSameAs decides.
     */
    public boolean isSameAdRequest(MobAdData2 request) {
        if (request == null || adCriteria == null) {
            return false;
        }
        return request.isSameAs(adCriteria);
    }

    public boolean isSameScooterDlcRequest(GetScooterDlcListInData request) {
        if (request == null || request.ScooterId == null || scooterDlcScooterId == null) {
            return false;
        }

        return request.ScooterId.equals(scooterDlcScooterId);
    }

    /**
     * Chooses slot 0 or 1 the same way getVmList does; an empty slot or one without CachedTime is
     * expired, and a held list stays fresh only while its CachedTime is after now.
     */
    public boolean isVmListExpired(DateTime timestamp) {
        if (timestamp == null) {
            if (vmList[0] == null) {
                return true;
            } else if (vmList[0].CachedTime == null) {
                return true;
            } else {
                DateTime now = new DateTime();

                if (vmList[0].CachedTime.isAfter(now)) {
                    AppLog.debug("isVMListExpired:false:" + vmList[0].CachedTime + "," + now);
                    return false;
                }
            }
        } else {
            if (vmList[1] == null) {
                return true;
            } else if (vmList[1].CachedTime == null) {
                return true;
            } else {
                DateTime now = new DateTime();

                if (vmList[1].CachedTime.isAfter(now)) {
                    AppLog.debug("isVMListExpired:false3:" + vmList[1].CachedTime + "," + now);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A zoom outside 45 to 109 is always expired, in line with getVmMapGroup and setVmMapGroup,
     * which refuse those levels.
     */
    public boolean isVmMapGroupExpired(int zoom, DateTime timestamp) {
        if (zoom >= 110 || zoom < 45) {
            AppLog.warnTagged("WebApiCache", "isVmMapGroupExpired: level " + zoom + " is out of range");
            return true;
        }

        if (timestamp == null) {
            if (vmMapGroups.get(zoom) == null) {
                return true;
            } else if (vmMapGroups.get(zoom).CachedTime == null) {
                return true;
            } else {
                DateTime now = new DateTime();
                if (vmMapGroups.get(zoom).CachedTime.isAfter(now)) {
                    AppLog.debug("isVmMapGroupExpired: first time, " + vmMapGroups.get(zoom).CachedTime + "," + now);
                    return false;
                }
            }
        } else {
            if (vmMapGroupsTimed.get(zoom) == null) {
                return true;
            } else if (vmMapGroupsTimed.get(zoom).CachedTime == null) {
                return true;
            } else {
                DateTime now = new DateTime();
                if (vmMapGroupsTimed.get(zoom).CachedTime.isAfter(now)) {
                    AppLog.debug("isVmMapGroupExpired(level=" + zoom + ") false: " +
                            vmMapGroupsTimed.get(zoom).CachedTime + ", " + now);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * An unregistered id gives false; otherwise the given check decides from the entry's policy.
     */
    boolean canUseCache(String id, CacheCheck purpose) {
        Entry e = entries.get(id);
        return e != null && purpose.cacheCouldBeUsed(e.cachePolicy);

    }

    /**
     * Keeps the criteria next to the ad response so isSameAdRequest can match a later request
     * against them.
     */
    public void setAd(String json, MobAdData2 criteria) {
        if (!DevDataProvider.inst().WebApiCached)
        {
            return;
        }

        adData = GetAdOutData.fromJson(json);
        adCriteria = criteria;
    }

    /**
     * An empty json leaves the field but clears the stored pref; a parse failure is logged, keeps
     * the earlier field value and also stores an empty string, so the next start restores nothing.
     */
    public void setAppForceUpdate(String json) {
        if (!DevDataProvider.inst().WebApiCached)
        {
            return;
        }

        if (!TextUtils.isEmpty((json))) {
            try {
                appForceUpdate = GetAppForceUpdateOutData.fromJson(json);
            } catch (Exception e) {
                AppLog.errorTagged("WebApiCache", Utils.getStackTrace(e));
                json = "";
            }
        } else {
            json = "";
        }

        // Writing after the parse keeps the pref equal to what the constructor can restore on the
        // next start.
        putPref("ACTION_GET_APP_FORCE_UPDATE_DATA", json);
    }

    public void setBadgeList(String json, GetBadgeListInData request) {
        if (!DevDataProvider.inst().WebApiCached) {
            return;
        }

        // The request is stored next to the list so isSameBadgeListRequest can tell whether a new
        // request is already answered.
        badgeList = GetBadgeListOutData.fromJson(json);
        badgeListRequest = request;
    }

    /**
     * The UUID stored here is what isSameBatteryStatusRequest later compares with
     * request.ScooterId.
     */
    public void setBatteryStatusOnHc(String json, UUID serialNo) {
        if (!DevDataProvider.inst().WebApiCached) {
            return;
        }

        batteryStatusOnHc      = GetBatteryStatusOnHcOutData.fromJson(json);
        batteryStatusScooterId = serialNo;
    }

    /**
     * Same flow as setAppForceUpdate: an empty or unparsable json keeps the field and saves an
     * empty string under this response's own key.
     */
    public void setBookingSetting(String json) {
        if (!DevDataProvider.inst().WebApiCached) {
            return;
        }

        if (!TextUtils.isEmpty((json))) {
            try {
                bookingSetting = GetBookingSettingOutData.fromJson(json);
            } catch (Exception e) {
                AppLog.errorTagged("WebApiCache", Utils.getStackTrace(e));
                json = "";
            }
        } else {
            json = "";
        }

        putPref("ACTION_GET_BOOKING_SETTING", json);
    }


    /**
     * Replaces any earlier entry under the same id; entries is static, so registrations are shared
     * by every instance.
     */
    void registerEntry(String id, Entry e) {
        entries.put(id, e);
    }

    /**
     * An empty json changes nothing, so the previous weather and its request stay paired.
     */
    public void setCurrentWeather(String json, GetCurrentWeatherInData request) {
        if (!DevDataProvider.inst().WebApiCached) {
            return;
        }

        if (!TextUtils.isEmpty((json))) {
            currentWeather        = GetCurrentWeatherOutData.fromJson(json);
            currentWeatherRequest = request;
        }
    }

    /**
     * Stored in memory only, under the same key that getCachedResult reads.
     */
    public <T extends CachedResult> void putResult(Class<T> clazz, T data) {
        storeResult(clazz, "", data, false);
    }

    /**
     * Same flow as setBookingSetting, saved under the default service center key.
     */
    public void setDefaultServiceCenter(String json) {
        if (!DevDataProvider.inst().WebApiCached) {
            return;
        }

        if (!TextUtils.isEmpty((json))) {
            try {
                defaultServiceCenter = GetDefaultServiceCenterOutData.fromJson(json);
            } catch (Exception e) {
                AppLog.errorTagged("WebApiCache", Utils.getStackTrace(e));
                json = "";
            }
        } else {
            json = "";
        }

        putPref("ACTION_GET_DEFAULT_SERVICE_CENTER", json);
    }

    /**
     * The key is appended to the class's simple name, so one class can hold several results, one
     * per key.
     */
    public <T extends CachedResult> void putResultForKey(Class<T> clazz, String key, T data) {
        storeResult(clazz, key, data, false);
    }

    /**
     * An empty json keeps the previous EULA state.
     */
    public void setEulaState(String json) {
        if (!DevDataProvider.inst().WebApiCached) {
            return;
        }

        if (!TextUtils.isEmpty((json))) {
            eulaState = GetEulaStateOutData.fromJson(json);
        }
    }

    /**
     * The memory map is always updated, replacing any earlier result with the same class and key;
     * with persistent set the result's JSON also goes into preferences under that combined key,
     * where loadResult can find it after a restart.
     */
    public <T extends CachedResult> void storeResult(Class<T> clazz, String key, T data, boolean persistent) {
        String cachedkey = clazz.getSimpleName() + key;
        cachedResults.put(cachedkey, data);

        if (persistent) {
            putPref(cachedkey, data.toJson());
        }
    }

    /**
     * A failed fetch drops both the list and its scooter id, so isSameHomeChargerRequest then
     * returns false and getHomeChargerList returns null.
     */
    public void setHomeChargerList(String json, UUID scooterId, boolean failed)
    {
        if (!DevDataProvider.inst().WebApiCached) {
            return;
        }

        if (!failed) {
            homeChargerList = GetHomeChargerListOutData.fromJson(json);
            homeChargerScooterId = scooterId;
        } else {
            homeChargerList = null;
            homeChargerScooterId = null;
        }
    }

    public void setPlates(String json) {
        if (!DevDataProvider.inst().WebApiCached) {
            return;
        }

        plates = GetPlatesOutData.fromJson(json);
    }

    /**
     * The clear methods skip the WebApiCached check that every setter makes.
     */
    public void clearPlates() {
        plates = null;
    }

    /**
     * An empty json keeps the previous provider list.
     */
    public void setProviderList(String json) {
        if (!DevDataProvider.inst().WebApiCached) {
            return;
        }

        if (!TextUtils.isEmpty((json))) {
            providerList = GetProviderListOutData.fromJson(json);
        }
    }

    public void setScooterFwInfo(String json) {
        if (!DevDataProvider.inst().WebApiCached) {
            return;
        }

        scooterFwInfo = GetScooterFwInfoOutData.fromJson(json);
    }

    public void clearFwInfo() {
        scooterFwInfo = null;
    }

    /**
     * The scooter id stored here is what isSameScooterDlcRequest compares against.
     */
    public void setScooterDlcList(String json, UUID scooterId) {
        if (!DevDataProvider.inst().WebApiCached) {
            return;
        }

        scooterDlcList       = GetScooterDlcListOutData.fromJson(json);
        scooterDlcScooterId  = scooterId;
    }

    public void clearScooterList() {
        scooterList = null;
    }

    public void setWallet(String json) {
        if (!DevDataProvider.inst().WebApiCached) {
            return;
        }

        wallet = GetWalletOutData.fromJson(json);
    }

    /**
     * The id stored here is one half of what isSameScooterUpdateRequest checks; the other half is
     * assetSnap.
     */
    public void setScooterUpdate(UUID scooterId, String json) {
        if (!DevDataProvider.inst().WebApiCached) {
            return;
        }

        scooterUpdate = ScooterUpdateOutData.fromJson(json);
        scooterUpdateId = scooterId;
    }

    public void init() {
    }

    /**
     * Clears the id as well, so isSameScooterUpdateRequest returns false afterwards.
     */
    public void clearScooterUpdate() {
        scooterUpdate = null;
        scooterUpdateId = null;
    }

    /**
     * isExpired treats a held key as never expiring, so it stays until replaced or the instance is
     * removed.
     */
    public void setSecurityKey(String json, UUID scooterId) {
        if (!DevDataProvider.inst().WebApiCached) {
            return;
        }

        securityKey       = GetSecurityKeyOutData.fromJson(json);
        securityKeyScooterId  = scooterId;
    }

    public void clearWallet() {
        wallet = null;
    }

    public void setUserProfile(String json) {
        if (!DevDataProvider.inst().WebApiCached) {
            return;
        }

        userProfile = GetUserProfileOutData.fromJson(json);
    }

    public GetAdOutData getAd() {
        return adData == null ? null : GetAdOutData.fromJson(adData.toJson());
    }

    /**
     * Writes slot 0 for an untimed list and slot 1 for a timed one, mirroring getVmList.
     */
    public void setVmList(String json, DateTime timestamp) {
        if (!DevDataProvider.inst().WebApiCached) {
            return;
        }

        if (timestamp == null) {
            vmList[0] = GetVmListOutData.fromJson(json);
        } else {
            vmList[1] = GetVmListOutData.fromJson(json);
        }
    }

    /**
     * Returns the held object directly; both arms of the conditional give the same value.
     */
    public GetAppForceUpdateOutData getAppForceUpdate() {
        return (appForceUpdate == null) ? null : appForceUpdate;
    }

    /**
     * An out-of-range zoom is logged and dropped, so a later getVmMapGroup for that level still
     * returns null.
     */
    public void setVmMapGroup(String json, int zoom, DateTime timestamp) {
        if (!DevDataProvider.inst().WebApiCached) {
            return;
        }

        if (zoom >= 110 || zoom < 45) {
            AppLog.warnTagged("WebApiCache", "setVmZoomListOutData: level " + zoom + " is out of range");
            return;
        }

        if (timestamp == null) {
            vmMapGroups.put(zoom, GetVmMapGroupOutData.fromJson(json));
        } else {
            vmMapGroupsTimed.put(zoom, GetVmMapGroupOutData.fromJson(json));
        }
    }

    public GetBadgeListOutData getBadgeList() {
        return badgeList == null ? null : GetBadgeListOutData.fromJson(badgeList.toJson());
    }

    /**
     * Parses into the same wallet field that setWallet fills.
     */
    public void setWalletData(String json) {
        if (!DevDataProvider.inst().WebApiCached) {
            return;
        }

        wallet = GetWalletOutData.fromJson(json);
    }

    public GetBatteryStatusOnHcOutData getBatteryStatusOnHc() {
        return batteryStatusOnHc == null ? null : GetBatteryStatusOnHcOutData.fromJson(batteryStatusOnHc.toJson());
    }

    /**
     * Memory only: reads the key putResult writes and never looks in preferences.
     */
    public <T extends CachedResult> T getCachedResult(Class<T> clazz) {
        return loadResult(clazz, "", false);
    }

    public <T extends CachedResult> T getCachedResultForKey(Class<T> clazz, String key) {
        return loadResult(clazz, key, false);
    }

    /**
     * Tries the memory map first, then, with persistent set, the preferences entry under the same
     * key; a hit only counts while isNotExpired holds. A value loaded from preferences is not put
     * back into the memory map, so each later call parses it again. The cast to T is unchecked, so
     * a mismatched type only fails where the caller uses the result.
     */
    public <T extends CachedResult> T loadResult(Class<T> clazz, String key, boolean persistent) {
        String cachedKey = clazz.getSimpleName() + key;

        CachedResult data = cachedResults.get(cachedKey);
        try {
            if (data != null && data.isNotExpired()) {
                AppLog.debugTagged("WebApiCache", "Get the [" + cachedKey + "] from memory cache, expire: " + data.getCachedTime());
                return (T) data;
            }

            if (persistent) {
                // A missing key reads as the default passed here; any exception while parsing is
                // caught below and ends in the null return.
                data = CachedResult.fromJson(prefs.getString(cachedKey, ""), clazz);
                if (data != null && data.isNotExpired()) {
                    AppLog.debugTagged("WebApiCache", "Get the [" + cachedKey + "] from sp cache, expire: " + data.getCachedTime());
                    return (T) data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLog.debugTagged("WebApiCache", "Can not find [" + cachedKey + "] data from the cache or it is expired.");
        return null;
    }

    /**
     * An unknown id makes entries.get return null, and the resulting NullPointerException is
     * turned into a NoSuchElementException naming the id.
     */
    RawWebResponse getEntryLoader(String id) {
        try {
            return entries.get(id).loader;
        } catch(NullPointerException npe) {
            throw new NoSuchElementException("cache of " + id + " not found!");
        }
    }

    /**
     * Weather, EULA state and provider list are handed out as the held objects, unlike most
     * getters here, which re-parse.
     */
    public GetCurrentWeatherOutData getCurrentWeather() {
        return  currentWeather;
    }

    public GetEulaStateOutData getEulaState() {
        return  eulaState;
    }

    /**
     * Re-parses from the held list's JSON; null after a failed fetch or before any fetch.
     */
    public GetHomeChargerListOutData getHomeChargerList() {
        return  homeChargerList == null ? null : GetHomeChargerListOutData.fromJson(homeChargerList.toJson());
    }

    public GetPlatesOutData getPlates() {
        return  plates == null ? null : GetPlatesOutData.fromJson(plates.toJson());
    }

    public GetProviderListOutData getProviderList() {
        return  providerList;
    }

    public GetScooterDlcListOutData getScooterDlcList() {
        return  scooterDlcList == null ? null : GetScooterDlcListOutData.fromJson(scooterDlcList.toJson());
    }

    public GetScooterFwInfoOutData getScooterFwInfo() {
        return  scooterFwInfo == null ? null : GetScooterFwInfoOutData.fromJson(scooterFwInfo.toJson());
    }

    /**
     * Pairs a cache policy, checked by canUseCache, with the loader that getEntryLoader returns.
     */
    static class Entry {
        CacheCheck   cachePolicy;
        RawWebResponse loader;
        Entry(CacheCheck p, RawWebResponse l) { cachePolicy = p; loader = l; }
    }
}
