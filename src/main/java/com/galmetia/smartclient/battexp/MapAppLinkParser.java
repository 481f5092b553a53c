/*
 * Holds the station or store id and the filter read from a map app link query string, in one
 * shared instance. parseParam splits the query into key-value pairs and picks which id to keep
 * based on the filter value. reset clears both fields, and copy snapshots them into a new object.
 */
package com.galmetia.smartclient.battexp;

import com.galmetia.smartclient.util.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import app.log.AppLog;

public class MapAppLinkParser {

    /**
     * An eagerly created shared instance returned by getInstance. copy produces independent
     * objects that later parses do not change.
     */
    protected static MapAppLinkParser instance = new MapAppLinkParser();
    protected String stationStoreId = "";
    protected String filter = "";
    private static String TAG = "MapAppLink";

    public static MapAppLinkParser getInstance() {
        return instance;
    }

    /**
     * Splits on '&', then on the first '='. Values are not URL-decoded, and a repeated key keeps
     * its last value. A parameter without '=' makes substring throw, which parseParam catches
     * before any field changes. Example: "filter=2&store_id=7" gives {filter=2, store_id=7}.
     */
    private static Map<String, String> parseParams(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String param : query.split("&")) {
            int pos = param.indexOf('=');

            String key = param.substring(0, pos);

            String value = param.substring(pos + 1);

            map.put(key, value);
        }
        return map;
    }


    public void reset() {
        stationStoreId = "";
        filter = "";

    }

    public MapAppLinkParser copy() {
        MapAppLinkParser n = new MapAppLinkParser();
        n.stationStoreId = this.stationStoreId;
        n.filter = this.filter;
        return n;
    }

    /**
     * Null or empty input returns early and leaves both fields as they were. Keys missing from the
     * query become empty strings.
     */
    public void parseParam(String s) {
        try {
            if (s == null) {
                AppLog.debug(TAG + " parseParam() skip(s is null)");
                return;
            }
            if (s.length() <= 0) {
                AppLog.debug(TAG + " parseParam() skip(s length is 0)");
                return;
            }
            Map<String, String> params = parseParams(s);
            String stationID = params.containsKey("station_id") ? params.get("station_id") : "";
            String storeID = params.containsKey("store_id") ? params.get("store_id") : "";
            // The fields are assigned only after parseParams returns, so a malformed query that
            // throws there leaves the previous values in place.
            filter = params.containsKey("filter") ? params.get("filter") : "";
            stationStoreId = stationID;
            // Filter "0", or any value other than "1", "2" or "3", keeps station_id; "1", "2" and
            // "3" switch to store_id. Example: "filter=2&store_id=7&station_id=4" gives
            // stationStoreId "7", while "filter=0&store_id=7&station_id=4" gives "4".
            if (filter.equals("0")) {
                stationStoreId = stationID;
            } else if (filter.equals("2")) {
                stationStoreId = storeID;
            } else if (filter.equals("1")) {
                stationStoreId = storeID;
            } else if (filter.equals("3")) {
                stationStoreId = storeID;
            }

            AppLog.debug(TAG + " station_store_id=" + stationStoreId + ", filter=" + filter
                    + ", station_id=" + stationID + ",store_id=" + storeID);
        } catch (Exception e) {
            AppLog.debugTagged(TAG, " parseParam()" + e + "," + Utils.getStackTrace(e));
        }
    }
}
