/*
 * Turns a map VisibleRegion into four corner Locations that can go to and from JSON.
 * VISIBLE_REGION_CONVERT exposes toMapViewPort as a ResponseMapper, and toMapViewPort maps each
 * LatLng corner through a second ResponseMapper wrapping toLocation. fromJson rebuilds a viewport
 * from JSON, and toJson comes from JsonAble.
 */
package com.galmetia.smartclient.data.dto.webview;

import json.JsonHelper;
import mapper.ResponseMapper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.annotations.Expose;

/**
 * The type Map view port.
 */
public class MapViewPort extends JsonAble {

    /**
     * The constant VISIBLE_REGION_CONVERT.
     */
    public static ResponseMapper<VisibleRegion, MapViewPort> VISIBLE_REGION_CONVERT = MapViewPort::toMapViewPort;

    @Expose
    public Location topLeft;

    @Expose
    public Location topRight;

    @Expose
    public Location bottomLeft;

    @Expose
    public Location bottomRight;

    /**
     * Instantiates a new Map view port.
     */
    public MapViewPort() {
    }

    /**
     * Instantiates a class from json.
     *
     * @param json the json string
     * @return the map view port
     */
    public static MapViewPort fromJson(String json) {
        return JsonHelper.fromJson(json, MapViewPort.class);
    }

    /**
     * A null LatLng still yields a new Location object, with latitude and longitude left
     * unassigned rather than copied.
     */
    private static Location toLocation(LatLng latLng) {
        Location location = new Location();
        if (latLng != null) {
            location.latitude = latLng.latitude;
            location.longitude = latLng.longitude;
        }
        return location;
    }

    /**
     * Far corners become the top pair and near corners the bottom pair. A null region returns a
     * viewport whose four corners all stay null.
     */
    private static MapViewPort toMapViewPort(VisibleRegion visibleRegion) {
        ResponseMapper<LatLng, Location> wrapper = MapViewPort::toLocation;
        MapViewPort convert = new MapViewPort();
        if (visibleRegion != null) {
            convert.topLeft = wrapper.wrap(visibleRegion.farLeft);
            convert.topRight = wrapper.wrap(visibleRegion.farRight);
            convert.bottomLeft = wrapper.wrap(visibleRegion.nearLeft);
            convert.bottomRight = wrapper.wrap(visibleRegion.nearRight);
        }
        return convert;
    }

}
