/*
 * Holds two fixed map coordinates, CENTER_TW and TAIPEI_CITY, as LatLng constants assigned once in
 * the static initializer, plus a mutable shared defaultLabel string that stays null until some
 * caller assigns it.
 */
package com.galmetia.smartclient;

import com.google.android.gms.maps.model.LatLng;

import java.util.UUID;

public class LocationConstants {
    public static String defaultLabel;

    public static final LatLng CENTER_TW;
    public static final LatLng TAIPEI_CITY;

    static {
        UUID.fromString("526A4B9D-94A0-4728-BB84-666095CD6BAB");
        UUID.fromString("0fc29afc-52c1-4e58-b79b-bad9e2dcfd41");
        CENTER_TW = new LatLng(23.975650, 120.973882);
        TAIPEI_CITY = new LatLng(25.042440, 121.362360);
        new LatLng(24.981495, 121.540985);
        new LatLng(37.759870, -122.390510);
        new LatLng(37.760215, -122.390721);
        new LatLng(36.126812, -115.165919);
        new LatLng(36.128222, -115.166269);
    }
}
