/*
 * Collects one trip's statistics: start time, duration, distance, maximum and average values, and
 * the scooter id as a string. getJson serializes it all.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class TripStatisticsData {

    /**
     * StartTime is a raw long rather than a DateTime like the other models, so its unit is
     * whatever the code that fills it uses.
     */
    @Expose
    public long StartTime;

    @Expose
    public int MaxSpeed;

    @Expose
    public int MaxRpm;

    @Expose
    public float MaxAccel;

    @Expose
    public float MaxBrake;

    @Expose
    public float MaxInPower;

    @Expose
    public float MaxOutPower;

    @Expose
    public float Distance;

    @Expose
    public int Duration;

    @Expose
    public int MaxTorque;

    @Expose
    public String ScooterId;

    @Expose
    public int AvgEnergyEfficiency;

    @Expose
    public int AvgSpeed;

    @Expose
    public int AvgMotoTemp;

    @Expose
    public int AvgBatteryTemp;

    public String getJson() {
        return JsonUtils.toJson(this);
    }

}
