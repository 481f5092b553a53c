/*
 * One track point: a snapshot time, its coordinates and an array holding one
 * ScooterTrackBatteryData reading per battery.
 */
package com.galmetia.smartclient.webapi.model;

import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class ScooterTrackData {

    @Expose
    public DateTime SnapTime;

    @Expose
    public double Longitude;

    @Expose
    public double Latitude;

    @Expose
    public ScooterTrackBatteryData[] Battery;

}
