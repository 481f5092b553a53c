/*
 * Reads and writes service-center and vending-machine rows through the app's content provider,
 * using the context held by AppConfig. saveServiceCenters and saveVendingMachines flatten server
 * results into ContentValues and bulk-insert them. Each then stamps the matching last-update time
 * in UTC. The load methods read back service-center rows with State 1 whose Type bitmask, built by
 * toTypeMask when saving, contains one bit, and turn each row into a MapLocation subclass. The
 * checksum helpers compare a server value with the single value the provider returns for a
 * checksum URI.
 */
package com.galmetia.smartclient.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.galmetia.smartclient.model.r.ChargingStation;
import com.galmetia.smartclient.model.r.MapLocation;
import com.galmetia.smartclient.model.r.RegionStation;
import com.galmetia.smartclient.model.r.ServiceCenter;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.GetServiceCenterOutData;
import com.galmetia.smartclient.webapi.model.ScData;
import com.galmetia.smartclient.webapi.model.vm.GetVmListOutData;
import com.galmetia.smartclient.webapi.model.vm.VmData;

import java.util.ArrayList;

import app.log.AppLog;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AppProviderUtils {

    // 0 clears the service center table, anything else the vending machine table
    public static void clearTable(int type) {

        // Any nonzero type, not just 1, selects the vending machine table.
        final Uri tableUri = type == 0 ? SmartClientContract.ScooterContract.SC_URI : SmartClientContract.VmContract.VM_URI;

        ContentResolver resovler = AppConfig.getInstance().getContext().getContentResolver();
        resovler.delete(tableUri, null, null);
    }

    /**
     * A null array gives false without querying the provider; otherwise Utils.bytesToLong turns
     * the bytes into a long, which is compared with the checksum stored for uri.
     */
    public static boolean verifyChecksum(Uri uri, byte[] value) {
        if (value == null) {
            return false;
        }
        return verifyChecksumValue(uri, Utils.bytesToLong(value));
    }

    //query MapLocation from provider
    public static void loadTypeFourLocations(@androidx.annotation.NonNull ArrayList<MapLocation> list) {
        // Bit 4 of the stored Type mask is set only for service centers whose type list held 16,
        // so this picks those rows and builds RegionStation objects.
        queryLocations(list, RegionStation.class, 4);
    }

    public static void loadTypeTwoLocations(@androidx.annotation.NonNull ArrayList<MapLocation> list) {
        // Bit 2 corresponds to type 2 in toTypeMask; matching rows become ChargingStation objects.
        queryLocations(list, ChargingStation.class, 2);
    }

    public static void loadTypeOneLocations(@androidx.annotation.NonNull ArrayList<MapLocation> list) {
        // Bit 1 is set for types 1 and 13; matching rows become ServiceCenter objects, which also
        // get their region from DEPTID.
        queryLocations(list, ServiceCenter.class, 1);
    }


    /**
     * Appends to list rather than replacing it, so earlier contents stay. All three types read
     * from the service center table. typeClass needs an accessible no-argument constructor for
     * newInstance; any failure is caught and printed, and rows already added stay in the list.
     */
    private static <T extends MapLocation> void queryLocations(@androidx.annotation.NonNull ArrayList<MapLocation> list, Class<T> typeClass, int type) {
        Cursor cursor = null;
        int totalCount = list.size();
        // A center saved with types {1, 16} has mask 5, so it is returned for type 1 and type 4
        // but not for type 2.
        String selection = "State=1 AND (Type & " + type + ") != 0";
        String sortOrder = "City";
        String[] projection = {
                "District",
                "City",
                "Address",
                "Latitude",
                "Longitude",
                "Phone",
                "LocationType",
                "Name",
                "DEPTID",
                "SCID",
                "AvailableTime"
        };

        try {
            cursor = AppConfig.getInstance().getContext().getContentResolver().query(SmartClientContract.ScooterContract.SC_URI, projection, selection, null, sortOrder);
            if (cursor == null)
                return;

            int districtIdx = cursor.getColumnIndex("District");
            int cityIdx = cursor.getColumnIndex("City");
            int addressIdx = cursor.getColumnIndex("Address");
            int latIdx = cursor.getColumnIndex("Latitude");
            int lngIdx = cursor.getColumnIndex("Longitude");
            int phoneIdx = cursor.getColumnIndex("Phone");
            cursor.getColumnIndex("LocationType");
            int nameIdx = cursor.getColumnIndex("Name");
            int scIdx = cursor.getColumnIndex("SCID");
            int weekIdx = cursor.getColumnIndex("AvailableTime");

            int deptIdx = cursor.getColumnIndex("DEPTID");

            while (cursor.moveToNext()) {
                MapLocation location = typeClass.newInstance();
                location.setCity(Utils.getLocalizedValue(cursor.getString(cityIdx)));
                location.setDistrict(Utils.getLocalizedValue(cursor.getString(districtIdx)));
                location.setAddress(Utils.getLocalizedValue(cursor.getString(addressIdx)));
                // Coordinates are read back as ints, the form saved from getLatitudeE6 and
                // getLongitudeE6.
                location.setLatitude(cursor.getInt(latIdx));
                location.setLongitude(cursor.getInt(lngIdx));
                location.setPhone(cursor.getString(phoneIdx));
                location.setName(Utils.getLocalizedValue(cursor.getString(nameIdx)));
                location.setStationId(cursor.getString(scIdx));
                location.setWeekBitmap(cursor.getBlob(weekIdx));
                // Only ServiceCenter carries a region; the other subclasses ignore DEPTID.
                if (typeClass == ServiceCenter.class) {
                    ((ServiceCenter) location).setRegion(cursor.getString(deptIdx));
                }
                list.add(location);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Subtracting the starting size counts only the rows added by this call.
        AppLog.debugTagged("AppProviderUtils", "all " + typeClass.getSimpleName() + " count: " + (list.size() - totalCount));

        // This runs after the catch as well, so the cursor is closed after both normal and failed
        // reads.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Folds the server's type codes into a bitmask: 1 and 13 set bit 1, 2 sets bit 2, 16 sets bit
     * 4, and other codes are ignored. Bits are ORed, so duplicates are harmless; e.g. {13, 2, 2,
     * 7} gives 3, and an empty array gives 0.
     */
    public static int toTypeMask(int[] list) {
        int mask = 0;
        for (int type : list) {
            if (type == 1 || type == 13) {
                mask = mask | 1;
            } else if (type == 2) {
                mask = mask | 2;
            } else if (type == 16) {
                mask = mask | 4;
            }
        }
        return mask;
    }

    /**
     * A null argument or an empty list only logs a warning, so nothing is written and the
     * last-update time is not moved. Otherwise the UTC stamp is set after bulkInsert returns,
     * whatever row count it reports.
     */
    public static void saveServiceCenters(GetServiceCenterOutData data) {
        if (data == null || data.getScList().length == 0) {
            AppLog.warnTagged("AppProviderUtils", "Save the list of service center to database but it is null or empty.");
            return;
        }

        ScData[] serviceCenters = data.getScList();

        ContentValues[] values = new ContentValues[serviceCenters.length];
        for (int i = 0; i < serviceCenters.length; i++) {
            values[i] = new ContentValues();
            values[i].put("SCID", serviceCenters[i].getId());
            values[i].put("DEPTID", serviceCenters[i].getDeptId());
            values[i].put("Latitude", serviceCenters[i].getGeoPointData().getLatitudeE6());
            values[i].put("Longitude", serviceCenters[i].getGeoPointData().getLongitudeE6());
            values[i].put("ZipCode", serviceCenters[i].getZipCode());
            values[i].put("City", serviceCenters[i].getCity());
            values[i].put("District", serviceCenters[i].getDistrict());
            values[i].put("Address", serviceCenters[i].getAddress());
            // Stored as the bitmask that queryLocations filters on, not as the raw type list.
            values[i].put("Type", toTypeMask(serviceCenters[i].getType()));
            values[i].put("State", serviceCenters[i].getState());
            values[i].put("Name", serviceCenters[i].getName());
            values[i].put("Phone", serviceCenters[i].getPhone());
            values[i].put("LocationType", serviceCenters[i].getLocationType());
            // UpdateTime is stored as the text of its toString, as is VMID in saveVendingMachines.
            values[i].put("UpdateTime", serviceCenters[i].getUpdateTime().toString());
            values[i].put("AvailableTime", serviceCenters[i].getAvailableTime());
        }
        int count = AppConfig.getInstance().getContext().getContentResolver().bulkInsert(SmartClientContract.ScooterContract.SC_URI, values);
        AppLog.debugTagged("AppProviderUtils", "Update this list of service center row count:" + count);

        AppConfig.getInstance().setLastUpdate(AppConfig.LastUpdateType.SC, DateTime.now(DateTimeZone.UTC));
    }

    /**
     * Same flow as saveServiceCenters but for the vending machine table; here Type is stored as
     * given rather than through toTypeMask.
     */
    public static void saveVendingMachines(GetVmListOutData data) {
        if (data == null || data.getVmList().length == 0) {
            AppLog.warnTagged("AppProviderUtils", "Save the list of VM to database but it is null or empty.");
            return;
        }

        VmData[] vendors = data.getVmList();

        ContentValues[] values = new ContentValues[vendors.length];
        for (int i = 0; i < vendors.length; i++) {
            values[i] = new ContentValues();
            values[i].put("VMID", vendors[i].getId().toString());
            values[i].put("Latitude", vendors[i].getGeoPointData().getLatitudeE6());
            values[i].put("Longitude", vendors[i].getGeoPointData().getLongitudeE6());
            values[i].put("ZipCode", vendors[i].getZipCode());
            values[i].put("City", vendors[i].getCity());
            values[i].put("District", vendors[i].getDistrict());
            values[i].put("Address", vendors[i].getAddress());
            values[i].put("Type", vendors[i].getType());
            values[i].put("State", vendors[i].getState());
            values[i].put("RId", vendors[i].getRId());
            values[i].put("LocName", vendors[i].getLocName());
            values[i].put("DisplayName", vendors[i].getDisplayName());
            values[i].put("UpdateTime", vendors[i].getUpdateTime().toString());
            values[i].put("AvailableTime", vendors[i].getAvailableTime());
            values[i].put("StationType", vendors[i].getStationType());
        }
        int count = AppConfig.getInstance().getContext().getContentResolver().bulkInsert(SmartClientContract.VmContract.VM_URI, values);
        AppLog.debugTagged("AppProviderUtils", "Update this list of vending machine row count:" + count);

        AppConfig.getInstance().setLastUpdate(AppConfig.LastUpdateType.VM, DateTime.now(DateTimeZone.UTC));
    }

    public static boolean verifyServiceCenterChecksum(byte[] value) {
        return verifyChecksum(SmartClientContract.ScooterContract.CAL_SC_CRC_URI, value);
    }

    public static boolean verifyVendingMachineChecksum(byte[] value) {
        return verifyChecksum(SmartClientContract.VmContract.CAL_VM_CRC_URI, value);
    }

    // compares the server's checksum with the one stored locally
    public static boolean verifyChecksumValue(Uri uri, long serverChecksum) {
        // Reads column 0 of the first row returned for uri, with no projection or selection. A
        // null cursor or no rows gives false, so absent local data counts as a mismatch. The
        // cursor is closed on both the found and the empty path.
        Cursor cursor = AppConfig.getInstance().getContext().getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                long localChecksum = cursor.getLong(0);
                AppLog.debugTagged("AppProviderUtils", "Checksum verify: " + uri.toString() + ", server: " + serverChecksum + ", local: " + localChecksum);
                cursor.close();
                return localChecksum == serverChecksum;
            }
            cursor.close();
        }
        return false;
    }
}
