/*
 * One battery reading within a track snapshot: the battery id, capacity and temperature.
 */
package com.galmetia.smartclient.webapi.model;

import com.google.gson.annotations.Expose;

import java.util.UUID;

public class ScooterTrackBatteryData {

    @Expose
    public UUID BatteryId;

    @Expose
    public int Capacity;

    @Expose
    public int Temperature;

}
