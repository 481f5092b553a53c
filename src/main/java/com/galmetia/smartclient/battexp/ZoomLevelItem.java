/*
 * One clustered map point parsed from the zoom-level JSON: a position, a count, and the GroupId
 * that CamZoomLevel.findZoomLevel matches on.
 */
package com.galmetia.smartclient.battexp;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class ZoomLevelItem {
    @Expose
    public double Lat;
    @Expose
    public double Lon;
    @Expose
    public int Count;
    @Expose
    public String GroupId;

    public ZoomLevelItem() {

    }

    public static ZoomLevelItem fromJson(String json) {
        ZoomLevelItem t = JsonUtils.fromJson(json, ZoomLevelItem.class);
        return t;
    }

    /**
     * Scales degrees to integer micro-degrees, truncating toward zero: a Lat of 25.0339641 gives
     * 25033964.
     */
    public int getLatE6() {
        return (int)(Lat * 1E6);
    }
    public int getLonE6() {
        return (int)(Lon * 1E6);
    }
}
