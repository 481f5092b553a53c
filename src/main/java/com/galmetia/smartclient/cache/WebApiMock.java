/*
 * Serves the web API client interface from an SQLite file, webapimock.db, at the root of external
 * storage instead of calling a server. Every method that reads or writes the database first checks
 * Utils.isNetworkAvailable. When offline it returns HTTP_FAILED, or -1 for int-returning methods.
 * Otherwise it opens its own read-write connection, maps cursor columns by position into model
 * objects, and closes cursor and connection in finally. Timestamps are kept as text and converted
 * with the shared UTC formatter, so stored values and printed query bounds must use the same form.
 * The remaining methods answer at once with a fixed error code, null, 0 or nothing.
 */
package com.galmetia.smartclient.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.galmetia.smartclient.ad.GetAdOutData;
import com.galmetia.smartclient.ad.MobAdData;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterFaults;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.AppEulaAcceptOutData;
import com.galmetia.smartclient.webapi.model.AppEulaVerifyOutData;
import com.galmetia.smartclient.webapi.model.AssetSnap;
import com.galmetia.smartclient.webapi.model.BadgeData;
import com.galmetia.smartclient.webapi.model.DeviceTokenData;
import com.galmetia.smartclient.webapi.model.GeoPointData;
import com.galmetia.smartclient.webapi.model.GetAppForceUpdateOutData;
import com.galmetia.smartclient.webapi.model.GetBadgeListOutData;
import com.galmetia.smartclient.webapi.model.GetBatteryStatusOnHcOutData;
import com.galmetia.smartclient.webapi.model.GetCurrentWeatherOutData;
import com.galmetia.smartclient.webapi.model.GetDPRatingDataOutDataV2;
import com.galmetia.smartclient.webapi.model.GetErrorCodeBehaviorMappingOutData;
import com.galmetia.smartclient.webapi.model.GetErrorOnHcOutData;
import com.galmetia.smartclient.webapi.model.GetEulaStateOutData;
import com.galmetia.smartclient.webapi.model.GetFWReleaseNoteOutData;
import com.galmetia.smartclient.webapi.model.GetFotaImageOutData;
import com.galmetia.smartclient.webapi.model.GetHomeChargerListOutData;
import com.galmetia.smartclient.webapi.model.GetKeyExtOutData;
import com.galmetia.smartclient.webapi.model.GetMaintenanceSettingOutData;
import com.galmetia.smartclient.webapi.model.GetMsgScooterOutData;
import com.galmetia.smartclient.webapi.model.GetMsgServiceOutData;
import com.galmetia.smartclient.webapi.model.GetProviderListOutData;
import com.galmetia.smartclient.webapi.model.GetRidingProfileListOutData;
import com.galmetia.smartclient.webapi.model.GetScooterDlcListOutData;
import com.galmetia.smartclient.webapi.model.GetScooterTireListOutData;
import com.galmetia.smartclient.webapi.model.GetScooterFwInfoOutData;
import com.galmetia.smartclient.webapi.model.GetSecurityBoostPinOutData;
import com.galmetia.smartclient.webapi.model.GetSecurityKeyOutData;
import com.galmetia.smartclient.webapi.model.GetServiceCenterOutData;
import com.galmetia.smartclient.webapi.model.GetUserProfileOutData;
import com.galmetia.smartclient.webapi.model.GetWalletOutData;
import com.galmetia.smartclient.webapi.model.MaintenanceSettingKeep;
import com.galmetia.smartclient.webapi.model.OAuth2InData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.PlateData;
import com.galmetia.smartclient.webapi.model.RidingProfileData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterDlcFile;
import com.galmetia.smartclient.webapi.model.ScooterDlcFileItem;
import com.galmetia.smartclient.webapi.model.ScooterFaultOutDataV2;
import com.galmetia.smartclient.webapi.model.ScooterFeatureItem;
import com.galmetia.smartclient.webapi.model.ScooterUpdateOutData;
import com.galmetia.smartclient.webapi.model.SetEulaStateData;
import com.galmetia.smartclient.webapi.model.SetScooterSingDateOutData;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.galmetia.smartclient.webapi.model.TripStatisticsData;
import com.galmetia.smartclient.webapi.model.VerifyOnboardChargerOutData;
import com.galmetia.smartclient.webapi.model.holiday.GetHolidayOutData;
import com.galmetia.smartclient.webapi.model.myride.GetBillingStatistics;
import com.galmetia.smartclient.webapi.model.vm.GetVmImageListOutData;
import com.galmetia.smartclient.webapi.model.vm.GetVmListOutData;
import com.galmetia.smartclient.webapi.model.vm.GetVmMaintenanceOutData;
import com.galmetia.smartclient.webapi.model.vm.GetVmMapGroupOutData;
import com.galmetia.smartclient.webapi.model.vm.VmData;
import com.galmetia.smartclient.webapi.response.GetBillingRecordResponse;
import com.galmetia.smartclient.webapi.response.GetRidingStatisticResponse;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Web API client backed by a local SQLite mock database on external storage.
 */
public class WebApiMock implements WebApiClient {

    /**
     * Prints and parses full ISO date-times with milliseconds, always in UTC, for example
     * 2011-01-01T00:00:00.000Z. The same instance prints query bounds and parses stored columns.
     * This keeps SQL text comparisons and parsed values consistent, as long as the table holds
     * times in this exact form.
     */
    private static final DateTimeFormatter ISO_FORMATTER = ISODateTimeFormat.dateTime().withZoneUTC();

    /**
     * Evaluated once per instance when the object is built. Every call reopens this same file. The
     * database is opened without a create flag, so the file must already exist with the expected
     * tables.
     */
    private final String dbPath = Environment.getExternalStorageDirectory().toString() + "/webapimock.db";

    /**
     * Touches neither network nor database. A null request gets error code 6. Any other request
     * gets a result with no data and the error code WebResult starts with.
     */
    @Override
    public WebResult<OAuth2TokenData> requestOAuth2Token(OAuth2InData in) {
        WebResult<OAuth2TokenData> result = new WebResult<>();
        if( null == in )
            result.setErrorCode(6);
        return result;
    }

    /**
     * Mirrors requestOAuth2Token: a null token gives error code 6, and any other token gives an
     * empty result with WebResult's initial error code.
     */
    @Override
    public WebResult<OAuth2TokenData> refreshOAuth2Token(OAuth2TokenData token) {
        WebResult<OAuth2TokenData> result = new WebResult<>();
        if( null == token )
            result.setErrorCode(6);
        return result;
    }

    /**
     * Opens a fresh connection per call with OPEN_READWRITE only, so a missing or unwritable file
     * makes this throw instead of creating one. Each caller owns the returned handle and closes it
     * in its finally block.
     */
    private SQLiteDatabase openDatabase() {
        return SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Reads the stored fault XML and its update time for one scooter. The id is pasted into the
     * SQL text, so a null scooterId fails at toString before any query runs. A scooter with no row
     * still yields HTTP_SUCCESS, with null data.
     */
    @Override
    public WebResult<ScooterFaults> getScooterStatus(TokenData token, UUID scooterId) {
        WebResult<ScooterFaults> result = new WebResult<>();
        if(!Utils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            result.setErrorCode(WebResult.HTTP_FAILED);
            return result;
        }
        SQLiteDatabase db = this.openDatabase();
        Cursor c = null;
        ScooterFaults faults = null;
        try {
            // Only the first matching row is used. The two columns come back in select order:
            // errors at index 0 and errorupdatetime at index 1.
            c = db.rawQuery("select errors, errorupdatetime from scooter where id='" + scooterId.toString() + "'", null);
            if (c != null && c.moveToNext()) {
                String errors = c.getString(0);
                String when = c.getString(1);
                // A null or empty update time falls back to a fixed instant. Through ISO_FORMATTER
                // it parses to 1 January 2011, midnight UTC.
                if (when == null || when.isEmpty())
                    when = "2011-01-01T00:00:00.000Z";
                faults = ScooterFaults.fromXml(errors);
                // The time is applied only when the errors column holds text. With a null column,
                // the parsed faults keep whatever fromXml gave them.
                if(errors != null)
                    faults.setLastUpdate(DateTime.parse(when, ISO_FORMATTER));
            }
        } finally {
            // The cursor is closed before the connection. It is null-checked because rawQuery may
            // have thrown before assigning it.
            if (c != null)
                c.close();
            db.close();
        }
        result.setErrorCode(WebResult.HTTP_SUCCESS);
        result.setData(faults);
        return result;
    }

    /**
     * Writes the fault XML and its time for one scooter. It returns -1 when offline, otherwise 0,
     * even if no row matched the id. f must be non-null, because it is dereferenced for the log
     * line before any write.
     */
    @Override
    public int updateScooterStatus(TokenData token, UUID scooterId, ScooterFaults f) {
        if(!Utils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            return -1;
        }
        // Logs at warn level before the write, so the entry appears even if the update then
        // throws.
        AppLog.warn("[WebApiMock] set error [" + f.getLastUpdate() + "] " + f.toXml());
        SQLiteDatabase db = this.openDatabase();
        try {
            // The errors column and errorupdatetime are written together, so getScooterStatus
            // returns the stored last-update time.
            db.execSQL("update scooter set errors=?, errorupdatetime=? where id=?",
                    new Object[]{String.valueOf(f.toXml()), ISO_FORMATTER.print(f.getLastUpdate()), String.valueOf(scooterId)});
        } finally {
            db.close();
        }
        return 0;
    }

    /**
     * Clears the gcm column to SQL NULL for the given scooter. submitScooterTask is the method
     * that fills that column. It returns -1 when offline and 0 otherwise, whether or not a row
     * matched.
     */
    @Override
    public int bindScooterWithCode(TokenData token, String gcmKey, UUID scooterId) {
        if(!Utils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            return -1;
        }
        SQLiteDatabase db = this.openDatabase();
        try {
            db.execSQL("update scooter set gcm=null where id='" + scooterId + "'");
        } finally {
            db.close();
        }
        return 0;
    }

    /**
     * Stores the supplied code in the scooter's pairid column through bound parameters. A null
     * code is stored as the text null because of String.valueOf. It returns -1 offline and 0 after
     * the write.
     */
    @Override
    public int unbindScooterWithCode(TokenData token, UUID scooterId, String code) {
        if(!Utils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            return -1;
        }
        SQLiteDatabase db = this.openDatabase();
        try {
            db.execSQL("update scooter set pairid=? where id=?",
                    new Object[]{String.valueOf(code), String.valueOf(scooterId)});
        } finally {
            db.close();
        }
        return 0;
    }

    /**
     * Returns null instead of a WebResult, with no network check, so callers receive neither data
     * nor an error code.
     */
    @Override
    public WebResult<ScooterData> getScooter(TokenData token, UUID scooterId) {
        return null;
    }

    /**
     * Reports 0 without checking the network or touching the database.
     */
    @Override
    public int transferScooter(TokenData token, UUID scooterId, UUID newOwnerId) {
        return 0;
    }

    @Override
    public int submitScooterCommand(TokenData tokenData, UUID scooterId, String command) {
        return 0;
    }

    /**
     * Does nothing. No event is recorded anywhere.
     */
    @Override
    public void reportScooterEvent(TokenData tokenData, UUID scooterId, int eventType, DateTime eventTime) {

    }

    @Override
    public void unpairScooter(TokenData tokenData, UUID scooterId) {

    }

    /**
     * Returns stations whose update time is later than since, together with a checksum over the
     * whole vm table. A null since becomes the start of 2010 in UTC.
     */
    @Override
    public WebResult<GetVmListOutData> getVmList(TokenData token, DateTime since) {
        WebResult<GetVmListOutData> result = new WebResult<>();
        if(!Utils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            result.setErrorCode(WebResult.HTTP_FAILED);
            return result;
        }
        GetVmListOutData outData = new GetVmListOutData();
        ArrayList<VmData> vmlist = new ArrayList<>();
        if(since == null)
            since = new DateTime(2010, 1, 1, 0, 0, DateTimeZone.UTC);
        SQLiteDatabase db = this.openDatabase();
        Cursor c = null;
        long cs = 0;
        try {
            // The bound is printed by ISO_FORMATTER, for example 2010-01-01T00:00:00.000Z. It is
            // compared as text, so the order is correct only when updatetime uses the same
            // fixed-width form. The strict > excludes a row updated exactly at since.
            c = db.rawQuery("select * from vm where updatetime > '" + ISO_FORMATTER.print(since) + "'", null);
            if (c != null) {
                while (c.moveToNext()) {
                    VmData vm = new VmData();
                    // Column positions are fixed. 0 holds the id, 1 and 2 the coordinates, 3 to 8
                    // the text fields, 13 the state, 14 the update time and 15 the station type.
                    // Columns 9 to 12 are not read here.
                    vm.setId(UUID.fromString(c.getString(0)));
                    vm.setGeoPointData(new GeoPointData(c.getDouble(1), c.getDouble(2)));
                    vm.setCity(c.getString(3));
                    vm.setDistrict(c.getString(4));
                    vm.setAddress(c.getString(5));
                    vm.setRId(c.getString(6));
                    vm.setLocName(c.getString(7));
                    vm.setDisplayName(c.getString(8));
                    vm.setState(c.getInt(13));
                    // updatetime must be present and in ISO_FORMATTER form. Otherwise parsing
                    // throws, the connection is closed by finally, and the exception leaves the
                    // method.
                    vm.setUpdateTime(DateTime.parse(c.getString(14), ISO_FORMATTER));
                    vm.setStationType(c.getInt(15));
                    vmlist.add(vm);
                }
                // The first cursor is closed here because c is reassigned next. After that, the
                // finally block closes only the checksum cursor.
                c.close();
            }

            // checksum: sum of the update times in seconds since 2010-01-01
            c = db.rawQuery("SELECT SUM(strftime('%s', updatetime) - strftime('%s', '2010-01-01 00:00:00')) AS CheckSum FROM vm", null);
            if (c != null && c.moveToNext()) {
                cs = c.getLong(0);
            }
        } finally {
            if (c != null)
                c.close();
            db.close();
        }
        outData.setVmList(vmlist.toArray(new VmData[vmlist.size()]));
        // The summed seconds become the byte form the response carries. cs stays 0 when the
        // checksum query returns no row.
        outData.setChecksum(Utils.longToLeBytes(cs));
        result.setErrorCode(WebResult.HTTP_SUCCESS);
        result.setData(outData);
        return result;
    }

    /**
     * Picks stations by the isnearby flag equal to 1 alone. It reads two booking columns that
     * getVmList skips, and it has no time filter and no checksum.
     */
    @Override
    public WebResult<VmData[]> getNearbyVms(TokenData token, GeoPointData geoPointData, UUID scooterId) {
        WebResult<VmData[]> result = new WebResult<>();
        if(!Utils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            result.setErrorCode(WebResult.HTTP_FAILED);
            return result;
        }
        ArrayList<VmData> vmlist = new ArrayList<>();
        SQLiteDatabase db = this.openDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery("select * from vm where isnearby = 1", null);
            if (c != null) {
                while (c.moveToNext()) {
                    VmData vm = new VmData();
                    vm.setId(UUID.fromString(c.getString(0)));
                    vm.setGeoPointData(new GeoPointData(c.getDouble(1), c.getDouble(2)));
                    vm.setCity(c.getString(3));
                    vm.setDistrict(c.getString(4));
                    vm.setAddress(c.getString(5));
                    vm.setRId(c.getString(6));
                    vm.setLocName(c.getString(7));
                    vm.setDisplayName(c.getString(8));
                    // Column 10 counts as booked only when it holds exactly 1. Any other value,
                    // NULL included, reads as not booked.
                    vm.setIsBook(c.getInt(10) == 1);
                    String exp = c.getString(11);
                    // A null or empty expiry in column 11 gives a null booking expiry. Any other
                    // value must parse with ISO_FORMATTER or the call throws.
                    vm.setBookExpiredTime(exp != null && !exp.isEmpty() ? DateTime.parse(exp, ISO_FORMATTER) : null);
                    vm.setState(c.getInt(13));
                    vm.setUpdateTime(DateTime.parse(c.getString(14), ISO_FORMATTER));
                    vm.setStationType(c.getInt(15));
                    vmlist.add(vm);
                }
            }
        } finally {
            if (c != null)
                c.close();
            db.close();
        }
        result.setErrorCode(WebResult.HTTP_SUCCESS);
        result.setData(vmlist.toArray(new VmData[vmlist.size()]));
        return result;
    }

    @Override
    public int uploadTripStatistics(TokenData token, TripStatisticsData stats) {
        return 0;
    }

    /**
     * Queries up to 100 riding rows for the scooter. The order is text-descending on updatetime,
     * so the newest come first only if every time uses one fixed-width form.
     */
    @Override
    public WebResult<GetRidingStatisticResponse> getRidingStatistic(TokenData token, UUID scooterId) {
        WebResult<GetRidingStatisticResponse> result = new WebResult<>();
        if(!Utils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            result.setErrorCode(WebResult.HTTP_FAILED);
            return result;
        }
        SQLiteDatabase db = this.openDatabase();
        Cursor c = null;
        try {
            GetRidingStatisticResponse riding = new GetRidingStatisticResponse();
            ArrayList<RidingProfileData> profiles = new ArrayList<>();

            // rows are read, but the response is returned empty
            c = db.rawQuery("select * from riding where scooterid = '" + scooterId.toString() + "' order by updatetime desc limit 100", null);
            if (c != null) {
                while (c.moveToNext()) {
                    RidingProfileData p = new RidingProfileData();
                    // Columns 2 to 7 map to the profile fields, and columns 0 and 1 are not read.
                    // Column 7 goes through Joda's default ISO parser rather than ISO_FORMATTER,
                    // so an offset other than UTC in the text is accepted.
                    p.BatterySwapPeriod = c.getInt(2);
                    p.Consumption = c.getDouble(3);
                    p.AvgSpeed = c.getDouble(4);
                    p.MaxSpeed = c.getDouble(5);
                    p.Distance = c.getDouble(6);
                    p.UpdateTime = DateTime.parse(c.getString(7));
                    profiles.add(p);
                }
            }
            // Data and success are set inside try. An exception while reading rows leaves the
            // method after finally, and no result is returned.
            result.setData(riding);
            result.setErrorCode(WebResult.HTTP_SUCCESS);
        } finally {
            if (c != null)
                c.close();
            db.close();
        }
        return result;
    }

    /**
     * Returns null without a network check or database access. The same applies to the billing
     * record and tire list methods below.
     */
    @Override
    public WebResult<GetBillingStatistics> getBillingStatistics(TokenData token, UUID scooterId) {
        return null;
    }

    @Override
    public WebResult<GetBillingRecordResponse> getBillingRecord(TokenData token, UUID scooterId) {
        return null;
    }

    @Override
    public WebResult<GetScooterTireListOutData> getScooterTireList(TokenData token, UUID scooterId) {
        return null;
    }

    /**
     * Builds the DLC list in three passes over one connection. It reads every dlc row, then
     * fetches each DLC's items by id, then reads the default features. cf is reused for the first
     * and third pass, and ci for each item query.
     */
    @Override
    public WebResult<GetScooterDlcListOutData> getScooterDlcList(TokenData token, UUID scooterId) {
        WebResult<GetScooterDlcListOutData> result = new WebResult<>();
        if(!Utils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            result.setErrorCode(WebResult.HTTP_FAILED);
            return result;
        }
        SQLiteDatabase db = this.openDatabase();
        GetScooterDlcListOutData outData = new GetScooterDlcListOutData();
        ArrayList<ScooterDlcFile> dlcfiles = new ArrayList<>();
        ArrayList<ScooterFeatureItem> feitems = new ArrayList<>();
        ArrayList<ScooterDlcFileItem> items = new ArrayList<>();
        Cursor cf = null, ci = null;
        try {
            cf = db.rawQuery("select * from dlc", null);
            if (cf != null) {
                while (cf.moveToNext()) {
                    ScooterDlcFile dlcfile = new ScooterDlcFile();
                    dlcfile.Id = UUID.fromString(cf.getString(0));
                    dlcfile.Type = cf.getInt(1);
                    dlcfile.Name = cf.getString(2);
                    dlcfiles.add(dlcfile);
                }
            }
            // The DLC cursor is closed before the item loop because cf is reassigned later for the
            // features query.
            cf.close();
            for (ScooterDlcFile dlc : dlcfiles) {
                ci = db.rawQuery("select * from dlcitem where dlcid='" + dlc.Id.toString() + "'", null);
                if (ci != null) {
                    // One list is reused for all DLCs and cleared for each. toArray at the end of
                    // the loop copies the current items into a new array. For example, DLC A with
                    // two items gets a two-element array, and DLC B with none then gets an empty
                    // array without touching A's.
                    items.clear();
                    while (ci.moveToNext()) {
                        // items past their expiry time get a placeholder URL
                        boolean expired = DateTime.parse(ci.getString(7)).isBefore(DateTime.now(DateTimeZone.UTC));
                        ScooterDlcFileItem item = new ScooterDlcFileItem();
                        item.Id = UUID.fromString(ci.getString(0));
                        item.Type = ci.getInt(2);
                        item.SubType = ci.getInt(3);
                        item.Url = expired ? "http://expired" : ci.getString(4);
                        item.Hash = ci.getString(5);
                        String sig = ci.getString(6);
                        // Signature stays null when column 6 is null or empty. Otherwise the hex
                        // text is converted by Utils.hexToBytes.
                        item.Signature = null;
                        if (sig != null && !sig.isEmpty()) {
                            item.Signature = Utils.hexToBytes(sig);
                        }
                        items.add(item);
                    }
                }
                // Each item cursor is closed before the next DLC's query replaces ci. The last one
                // is still referenced, so finally closes it again.
                if (ci != null)
                    ci.close();
                dlc.FileItems = items.toArray(new ScooterDlcFileItem[items.size()]);
            }
            // Only rows flagged isdefault=1 become features. Column 0 is the id and column 1 the
            // name.
            cf = db.rawQuery("select * from features where isdefault=1", null);
            if (cf != null) {
                while (cf.moveToNext()) {
                    ScooterFeatureItem fe = new ScooterFeatureItem();
                    fe.Id = UUID.fromString(cf.getString(0));
                    fe.Name = cf.getString(1);
                    feitems.add(fe);
                }
            }
        } finally {
            if (cf != null)
                cf.close();
            if (ci != null)
                ci.close();
            db.close();
        }
        outData.Files = dlcfiles.toArray(new ScooterDlcFile[dlcfiles.size()]);
        outData.Features = feitems.toArray(new ScooterFeatureItem[feitems.size()]);

        result.setErrorCode(WebResult.HTTP_SUCCESS);
        result.setData(outData);
        return result;
    }

    /**
     * Always fails with HTTP_FAILED, with no network check and no data.
     */
    @Override
    public WebResult<GetBatteryStatusOnHcOutData> getBatteryStatusOnHc(TokenData token, UUID scooterId, boolean b) {
        WebResult<GetBatteryStatusOnHcOutData> result = new WebResult<>();
        result.setErrorCode(WebResult.HTTP_FAILED);
        return result;
    }

    /**
     * Reports Integer.MAX_VALUE as its error code with no data. The same fixed reply is used by
     * the rating, release note, security, key, fault, EULA, sign-date, firmware image and
     * force-update methods below.
     */
    @Override
    public WebResult<GetErrorOnHcOutData> getErrorOnHc(TokenData token, UUID scooterId) {
        WebResult<GetErrorOnHcOutData> result = new WebResult<>();
        result.setErrorCode(Integer.MAX_VALUE);
        return result;
    }

    @Override
    public WebResult<GetDPRatingDataOutDataV2> getDpRating(TokenData token, DeviceTokenData tokenData, String languageCode, String[] countryCode) {
        WebResult<GetDPRatingDataOutDataV2> result = new WebResult<>();
        result.setErrorCode(Integer.MAX_VALUE);
        return result;
    }

    @Override
    public WebResult<GetFWReleaseNoteOutData> getFwReleaseNote(TokenData tokenData, UUID id, String language, String fwVersion, boolean toParseHyperLink) {
        WebResult<GetFWReleaseNoteOutData> result = new WebResult<>();
        result.setErrorCode(Integer.MAX_VALUE);
        return result;
    }

    @Override
    public WebResult<GetSecurityBoostPinOutData> getSecurityBoostPin(TokenData token, UUID scooterId, byte[] bytes, byte[] bytes1, byte[] bytes2) {
        WebResult<GetSecurityBoostPinOutData> result = new WebResult<>();
        result.setErrorCode(Integer.MAX_VALUE);
        return result;
    }

    @Override
    public WebResult<GetSecurityBoostPinOutData> getSecurityBoostPinV3(TokenData token, UUID scooterId, byte[] bytes, byte[] bytes1, byte[] bytes2) {
        WebResult<GetSecurityBoostPinOutData> result = new WebResult<>();
        result.setErrorCode(Integer.MAX_VALUE);
        return result;
    }

    @Override
    public WebResult<GetSecurityBoostPinOutData> getSecurityBoostPinWithPlate(TokenData tokenData, UUID uuid, byte[] bytes, byte[] bytes1, byte[] bytes2, String s, byte[] bytes3) {
        WebResult<GetSecurityBoostPinOutData> result = new WebResult<>();
        result.setErrorCode(Integer.MAX_VALUE);
        return result;
    }

    @Override
    public WebResult<GetSecurityKeyOutData> getSecurityKey(TokenData token, UUID scooterId) {
        WebResult<GetSecurityKeyOutData> result = new WebResult<>();
        result.setErrorCode(Integer.MAX_VALUE);
        return result;
    }

    @Override
    public WebResult<GetSecurityBoostPinOutData> getSecurityBoostPinByOwner(TokenData tokenData, UUID id, UUID ownerId) {
        WebResult<GetSecurityBoostPinOutData> result = new WebResult<>();
        result.setErrorCode(Integer.MAX_VALUE);
        return result;
    }

    @Override
    public WebResult<GetErrorCodeBehaviorMappingOutData> getErrorCodeBehaviorMapping(TokenData tokenData, UUID id, DateTime dateTime) {
        WebResult<GetErrorCodeBehaviorMappingOutData> result = new WebResult<>();
        result.setErrorCode(Integer.MAX_VALUE);
        return result;
    }

    @Override
    public WebResult<GetScooterFwInfoOutData> getScooterFwInfo(TokenData tokenData, UUID id, String fiVersion) {
        return null;
    }

    @Override
    public WebResult<GetHolidayOutData> getHoliday(TokenData tokenData) {
        return null;
    }

    @Override
    public WebResult<GetKeyExtOutData> getKeyExt(TokenData token, UUID scooterId, byte[] bytes, byte[] bytes1) {
        WebResult<GetKeyExtOutData> result = new WebResult<>();
        result.setErrorCode(Integer.MAX_VALUE);
        return result;
    }

    @Override
    public WebResult<ScooterFaultOutDataV2> getScooterFault(TokenData tokenData, UUID uuid) {
        WebResult<ScooterFaultOutDataV2> result = new WebResult<>();
        result.setErrorCode(Integer.MAX_VALUE);
        return result;
    }

    /**
     * Stores gcmKey in the scooter's gcm column. bindScooterWithCode later resets that column to
     * NULL. A null key is written as the text null because of String.valueOf. It returns -1
     * offline, otherwise 0.
     */
    @Override
    public int submitScooterTask(TokenData token, String gcmKey, UUID scooterId) {
        if(!Utils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            return -1;
        }
        SQLiteDatabase db = this.openDatabase();
        try {
            db.execSQL("update scooter set gcm=? where id=?",
                    new Object[]{String.valueOf(gcmKey), String.valueOf(scooterId)});
        } finally {
            db.close();
        }
        return 0;
    }

    @Override
    public WebResult<VerifyOnboardChargerOutData> verifyOnboardCharger(TokenData token, UUID scooterId, byte[] bytes, byte[] bytes1, byte[] bytes2, byte[] bytes3) {
        WebResult<VerifyOnboardChargerOutData> result = new WebResult<>();
        result.setErrorCode(Integer.MAX_VALUE);
        return result;
    }

    /**
     * Looks up the user by the id carried in the token, so token must be non-null. An unknown user
     * still gives HTTP_SUCCESS, with an outData whose fields were never set.
     */
    @Override
    public WebResult<GetUserProfileOutData> getUserProfile(TokenData token) {
        WebResult<GetUserProfileOutData> result = new WebResult<>();
        if(!Utils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            result.setErrorCode(WebResult.HTTP_FAILED);
            return result;
        }
        SQLiteDatabase db = this.openDatabase();
        Cursor c = null;
        GetUserProfileOutData outData = new GetUserProfileOutData();
        try {
            c = db.rawQuery("select name, avatar, since from user where id='" + token.getUserId() + "'", null);
            if (c != null && c.moveToNext()) {
                outData.NickName = c.getString(0);
                outData.PhotoUrl = c.getString(1);
                // The since column becomes the delivery date through Joda's default ISO parser,
                // which accepts any ISO offset.
                outData.ScooterDeliveryDate = DateTime.parse(c.getString(2));
            }
        } finally {
            if (c != null)
                c.close();
            db.close();
        }
        result.setErrorCode(WebResult.HTTP_SUCCESS);
        result.setData(outData);
        return result;
    }

    @Override
    public WebResult<SetEulaStateData> setEulaState(TokenData tokenData, UUID id, int eulaVersion) {
        WebResult<SetEulaStateData> result = new WebResult<>();
        result.setErrorCode(Integer.MAX_VALUE);
        return result;
    }

    @Override
    public WebResult<SetScooterSingDateOutData> setScooterSingDate(TokenData tokenData, UUID id, DateTime dateTime, boolean b) {
        WebResult<SetScooterSingDateOutData> result = new WebResult<>();
        result.setErrorCode(Integer.MAX_VALUE);
        return result;
    }

    @Override
    public WebResult<GetMaintenanceSettingOutData> getMaintenanceSetting(TokenData tokenData, UUID id) {
        return null;
    }

    @Override
    public WebResult<ScooterUpdateOutData> updateScooterSettings(TokenData tokenData, UUID id, DateTime mStartChargeTime, DateTime mEndChargeTime, DateTime mMaintenanceDateTime, MaintenanceSettingKeep maintenanceSettingKeep, AssetSnap snap) {
        return null;
    }

    @Override
    public WebResult<AppEulaVerifyOutData> verifyAppEula(TokenData tokenData) {
        return null;
    }

    @Override
    public WebResult<AppEulaAcceptOutData> acceptAppEula(TokenData tokenData, String eula, String country) {
        return null;
    }

    @Override
    public WebResult<GetEulaStateOutData> getEulaState(TokenData tokenData) {
        WebResult<GetEulaStateOutData> result = new WebResult<>();
        result.setErrorCode(Integer.MAX_VALUE);
        return result;
    }

    @Override
    public WebResult<GetMsgScooterOutData> getMsgScooter(TokenData tokenData, UUID id, DateTime dateTime) {
        return null;
    }

    @Override
    public WebResult<GetMsgServiceOutData> getMsgService(TokenData tokenData, UUID id, DateTime dateTime) {
        return null;
    }

    /**
     * Returns enabled badges unlocked at or after since. The query bound is the only filter
     * applied.
     */
    @Override
    public WebResult<GetBadgeListOutData> getBadgeList(TokenData token, UUID scooterId, DateTime since, int[] baseTypes, int[] subTypes) {
        WebResult<GetBadgeListOutData> result = new WebResult<>();
        if(!Utils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            result.setErrorCode(WebResult.HTTP_FAILED);
            return result;
        }
        if(since == null)
            since = new DateTime(2011, 1, 1, 0, 0, DateTimeZone.UTC);
        SQLiteDatabase db = this.openDatabase();
        GetBadgeListOutData list = new GetBadgeListOutData();
        ArrayList<BadgeData> bs = new ArrayList<>();
        Cursor c = null;
        try {
            // unlocktime is compared as text to the time printed in ISO_FORMATTER form, so it must
            // be stored in that same form. A null since becomes '2011-01-01T00:00:00.000Z'. The >=
            // keeps a badge unlocked exactly at since.
            c = db.rawQuery("select * from badge where isenable=1 and unlocktime >= ?", new String[]{ISO_FORMATTER.print(since)});
            if (c != null) {
                // Each row gets a fresh BadgeData, so the objects in the list are distinct.
                BadgeData b = null;
                while (c.moveToNext()) {
                    b = new BadgeData();
                    b.Id = UUID.fromString(c.getString(0));
                    b.Name = c.getString(1);
                    b.Description = c.getString(2);
                    b.Exclaim = c.getString(3);
                    b.UrlFileSmall = c.getString(4);
                    b.HashFileSmall = c.getString(5);
                    b.UrlFileLarge = c.getString(6);
                    b.HashFileLarge = c.getString(7);
                    b.Url = c.getString(8);
                    // Column 10 holds the unlock time and must be in ISO_FORMATTER form. Column 9
                    // is not read.
                    b.UnlockTime = DateTime.parse(c.getString(10), ISO_FORMATTER);
                    bs.add(b);
                }
            }
        } finally {
            if (c != null)
                c.close();
            db.close();
        }
        list.Badges = bs.toArray(new BadgeData[bs.size()]);
        result.setErrorCode(WebResult.HTTP_SUCCESS);
        result.setData(list);
        return result;
    }

    @Override
    public WebResult<GetCurrentWeatherOutData> getCurrentWeather(TokenData tokenData, int i, double v, double v1) {
        return null;
    }

    @Override
    public WebResult<GetWalletOutData> getWallet(TokenData tokenData) {
        return null;
    }

    @Override
    public WebResult<GetProviderListOutData> getProviderList(TokenData tokenData) {
        return null;
    }

    @Override
    public WebResult<GetServiceCenterOutData> getServiceCenter(TokenData tokenData, DateTime dateTime) {
        return null;
    }

    @Override
    public WebResult<PlateData[]> getPlates(TokenData tokenData, boolean b) {
        return null;
    }

    /**
     * This is the one method that checks the network without reading the database. Offline it
     * returns HTTP_FAILED, and online it returns Integer.MAX_VALUE.
     */
    @Override
    public WebResult<GetVmMapGroupOutData> getVmMapGroup(TokenData token, int groups, DateTime since) {
        WebResult<GetVmMapGroupOutData> result = new WebResult<>();
        if(!Utils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            result.setErrorCode(WebResult.HTTP_FAILED);
            return result;
        }
        result.setErrorCode(Integer.MAX_VALUE);
        return result;
    }

    @Override
    public WebResult<GetVmImageListOutData> getVmImageList(TokenData tokenData, String[] strings) {
        return null;
    }

    /**
     * Returns every row of the ad table. Rows are not filtered by scooter, plate, size or time
     * window.
     */
    @Override
    public WebResult<GetAdOutData> getAd(TokenData token, UUID scooterId, String plate, int width, int height) {
        WebResult<GetAdOutData> result = new WebResult<>();
        if(!Utils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            result.setErrorCode(WebResult.HTTP_FAILED);
            return result;
        }
        SQLiteDatabase db = this.openDatabase();
        GetAdOutData data = new GetAdOutData();
        ArrayList<MobAdData> ads = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.rawQuery("select * from ad", null);
            if (c != null) {
                while (c.moveToNext()) {
                    MobAdData ad = new MobAdData();
                    ad.Id = UUID.fromString(c.getString(0));
                    ad.Name = c.getString(1);
                    ad.FileName = c.getString(2);
                    ad.Hash = c.getString(3);
                    ad.Type = c.getInt(4);
                    ad.Score = c.getDouble(5);
                    ad.Url = c.getString(6);
                    // Start and end times go through the default ISO parser. A row whose time
                    // column cannot be parsed makes the whole call throw after finally closes the
                    // cursor and connection.
                    ad.StartTime = DateTime.parse(c.getString(7));
                    ad.EndTime = DateTime.parse(c.getString(8));
                    ads.add(ad);
                }
            }
        } finally {
            if (c != null)
                c.close();
            db.close();
        }
        data.AdList = ads.toArray(new MobAdData[ads.size()]);
        result.setErrorCode(WebResult.HTTP_SUCCESS);
        result.setData(data);
        return result;
    }

    @Override
    public WebResult<GetFotaImageOutData> getFotaImage(TokenData token, UUID scooterId, byte[] bytes, byte[] bytes1, String fileName) {
        WebResult<GetFotaImageOutData> result = new WebResult<>();
        result.setErrorCode(Integer.MAX_VALUE);
        return result;
    }

    @Override
    public WebResult<GetAppForceUpdateOutData> getAppForceUpdate(TokenData token) {
        WebResult<GetAppForceUpdateOutData> result = new WebResult<>();
        result.setErrorCode(Integer.MAX_VALUE);
        return result;
    }

    @Override
    public WebResult<GetVmMaintenanceOutData> getVmMaintenance(TokenData tokenData) {
        return null;
    }

    /**
     * Always fails with HTTP_FAILED, with no network check.
     */
    @Override
    public WebResult<GetHomeChargerListOutData> getHomeChargerList(TokenData token, UUID scooterId) {
        WebResult<GetHomeChargerListOutData> result = new WebResult<>();
        result.setErrorCode(WebResult.HTTP_FAILED);
        return result;
    }

    /**
     * Runs the same query as getRidingStatistic, keeping at most the 100 newest rows. For example,
     * with 150 rows for one scooter, the 50 oldest by updatetime text order are dropped.
     */
    @Override
    public WebResult<GetRidingProfileListOutData> getRidingProfileList(TokenData token, UUID scooterId) {
        WebResult<GetRidingProfileListOutData> result = new WebResult<>();
        if(!Utils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            result.setErrorCode(WebResult.HTTP_FAILED);
            return result;
        }
        SQLiteDatabase db = this.openDatabase();
        Cursor c = null;
        try {
            GetRidingProfileListOutData profiles = new GetRidingProfileListOutData();
            ArrayList<RidingProfileData> rs = new ArrayList<>();
            c = db.rawQuery("select * from riding where scooterid = '" + scooterId.toString() + "' order by updatetime desc limit 100", null);
            if (c != null) {
                while (c.moveToNext()) {
                    RidingProfileData p = new RidingProfileData();
                    p.BatterySwapPeriod = c.getInt(2);
                    p.Consumption = c.getDouble(3);
                    p.AvgSpeed = c.getDouble(4);
                    p.MaxSpeed = c.getDouble(5);
                    p.Distance = c.getDouble(6);
                    p.UpdateTime = DateTime.parse(c.getString(7));
                    rs.add(p);
                }
            }
            // The list is copied to an array before success is set. An exception while reading
            // rows leaves the method after finally, and no result is returned.
            profiles.RidingProfiles = rs.toArray(new RidingProfileData[rs.size()]);
            result.setData(profiles);
            result.setErrorCode(WebResult.HTTP_SUCCESS);
        } finally {
            if (c != null)
                c.close();
            db.close();
        }
        return result;
    }

    /**
     * Returns true only for codes 2, 3, 8 and 9. Every other value gives false, including 6 from
     * the OAuth methods and Integer.MAX_VALUE used by the fixed replies above.
     */
    @Override
    public boolean isRetryableCode(int code) {
        switch (code) {
            case 2:
            case 3:
            case 8:
            case 9:
                return true;
        }
        return false;
    }

}
