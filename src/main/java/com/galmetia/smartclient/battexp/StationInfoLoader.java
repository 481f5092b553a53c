/*
 * Reads station and service center rows from the app's content providers and groups them by city
 * and district for the sectioned station list. Each row's localized city and district are joined
 * into a key, and the key's hashCode indexes a SparseArray of location lists. A hash set makes
 * sure each city-district pair is added to the section key list only once, and that list is sorted
 * at the end. loadServiceCenters builds its own set and list and returns the list;
 * loadDistrictInfo fills a set and list passed in by the caller.
 */
package com.galmetia.smartclient.battexp;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import app.log.AppLog;

import com.galmetia.smartclient.model.r.GoStation;
import com.galmetia.smartclient.model.r.MapLocation;
import com.galmetia.smartclient.model.r.ServiceCenter;
import com.galmetia.smartclient.model.SmartClientContract;
import com.galmetia.smartclient.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class StationInfoLoader {
    public StationInfoLoader(){
    }


    /**
     * Takes only rows with State 1 and bit 1 set in Type, ordered by City. The stations array is
     * filled in place and the returned keys are sorted. A failed query, including a null cursor,
     * is logged, and whatever was read before the failure is still returned, sorted.
     */
    public static LinkedList<StationListAdapter.CityDistrictKey>  loadServiceCenters(Context context,  SparseArray<ArrayList<MapLocation>> stations) {

        ContentResolver resolver = context.getContentResolver();
        HashSet<Integer> cityHash = new HashSet<Integer>();
        LinkedList<StationListAdapter.CityDistrictKey> cityList = new LinkedList<StationListAdapter.CityDistrictKey>();
        Cursor districtCursor = null;
        try {

            districtCursor = resolver.query(SmartClientContract.ScooterContract.SC_URI,
                    new String[]{"District", "City",
                            "Address", "Latitude", "Longitude",
                            "Phone", "LocationType", "Name",
                            "SCID", "AvailableTime"
                            },
                    "State=1 AND (Type & 1) != 0", null, "City");


            while (districtCursor.moveToNext()) {
                String city = Utils.getLocalizedValue(districtCursor.getString(1));
                String dis = Utils.getLocalizedValue(districtCursor.getString(0));
                // Rows without a localized city or district are skipped entirely, so they appear
                // neither in the keys nor in the lists.
                if (city == null || city.length() == 0 || dis == null || dis.length() == 0)
                    continue;

                String key = city + dis;

                // Example: city "A" and district "B" give the key "AB", and "AB".hashCode() serves
                // both as the dedup value and as the SparseArray slot for that section.
                int hash = key.hashCode();
                // add returns false for a hash already seen, so each city-district pair adds one
                // section key while every row still goes into its list.
                if (cityHash.add(hash)) {
                    cityList.add(new StationListAdapter.CityDistrictKey(city, dis));
                }

                ArrayList<MapLocation> markerList = stations.get(hash);

                if (markerList == null) {
                    markerList = new ArrayList<>();
                    stations.put(hash, markerList);
                }

                MapLocation md = new ServiceCenter();
                md.setCity(city);
                md.setDistrict(dis);
                md.setAddress(Utils.getLocalizedValue(districtCursor.getString(2)));
                // Latitude and longitude are read as ints from the cursor.
                md.setLatitude(districtCursor.getInt(3));
                md.setLongitude(districtCursor.getInt(4));
                md.setPhone(districtCursor.getString(5));
                md.setName(Utils.getLocalizedValue(districtCursor.getString(7)));
                md.setStationId(districtCursor.getString(8));
                md.setWeekBitmap(districtCursor.getBlob(9));
                markerList.add(md);


            }
        } catch (Exception e) {
            AppLog.warn("[loadServiceCentersOnly]: " + e.getMessage());
        } finally {
            if (districtCursor != null)
                districtCursor.close();

            // cityHash is local to this method, so clearing it affects nothing outside.
            cityHash.clear();
        }
        Collections.sort(cityList);
        return cityList;
    }


    /**
     * The caller's cityHash and cityList carry over between calls. A pair added by an earlier load
     * is not added again, and new rows are appended to the lists already in stations.
     */
    public static void loadDistrictInfo(Context context, SparseArray<ArrayList<MapLocation>> stations,
                                        HashSet<Integer> cityHash, List<StationListAdapter.CityDistrictKey> cityList) {

        ContentResolver cr = context.getContentResolver();
        Cursor districtCursor = null;
        try {
            // Keeps rows whose State is 1, 99 or 100 and whose LocName does not contain the given
            // text, ordered by City.
            districtCursor = cr.query(SmartClientContract.VmContract.VM_URI,

                    new String[]{"District", "City", "Address", "Latitude", "Longitude",
                            "Type", "RId", "LocName", "VMID", "AvailableTime",
                            "State", "StationType"
                    }

                    , "(" + "State" + "=1 or " + "State" + "=99 or " + "State" + "=100) and " + "LocName" + " not like '%\u6e2c\u8a66%'", null, "City");


            if (districtCursor != null) {


                while (districtCursor.moveToNext()) {
                    String city = Utils.getLocalizedValue(districtCursor.getString(1));
                    String dis = Utils.getLocalizedValue(districtCursor.getString(0));
                    if (city == null || city.length() == 0 || dis == null || dis.length() == 0)
                        continue;

                    String key = city + dis;

                    int hash = key.hashCode();

                    if (cityHash.add(hash)) {
                        cityList.add(new StationListAdapter.CityDistrictKey(city, dis));

                    }

                    ArrayList<MapLocation> markerList = stations.get(hash);

                    if (markerList == null) {
                        markerList = new ArrayList<>();
                        stations.put(hash, markerList);
                    }

                    String rid = districtCursor.getString(6);


                    String remoteId = rid;
                    String locName = districtCursor.getString(7);


                    GoStation md = new GoStation();
                    md.setCity(city);
                    md.setDistrict(dis);
                    md.setAddress(Utils.getLocalizedValue(districtCursor.getString(2)));
                    md.setLatitude(districtCursor.getInt(3));
                    md.setLongitude(districtCursor.getInt(4));


                    md.setRemoteId(remoteId);
                    md.setName(Utils.getLocalizedValue(locName));
                    md.setStationId(districtCursor.getString(8));
                    md.setWeekBitmap(districtCursor.getBlob(9));
                    // State and StationType are copied from the same row, so each GoStation
                    // records which accepted state it came from.
                    md.setState(districtCursor.getInt(10));
                    md.setStationType(districtCursor.getInt(11));


                    markerList.add(md);

                }

            } else {

                // A null cursor returns here, which skips the final sort and leaves cityList in
                // its previous order. An exception instead falls through to the sort.
                AppLog.errorTagged("DataLoader", "loadGoStationDistrictInfo cursor is null");
                return;

            }
        } catch (Exception e) {
            AppLog.warn("[loadAllDistrictInfo] get vm fail. " + e.getMessage());
        } finally {
            if (districtCursor != null)
                districtCursor.close();
        }

        Collections.sort(cityList);


    }
}
