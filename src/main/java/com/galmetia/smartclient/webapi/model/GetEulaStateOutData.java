/*
 * EULA state reply holding a cache time and a per-scooter list of EULA states; the list is private
 * and reached through its getter and setter, which pass the same array reference in and out.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetEulaStateOutData {

    @Expose
    public DateTime CachedTime;

    @Expose
    private ScooterEulaStateData[] ScooterList;


    public ScooterEulaStateData[] getScooterList() {
        return ScooterList;
    }

    public void setScooterList(ScooterEulaStateData[] scooterList) {
        this.ScooterList = scooterList;
    }

    public static GetEulaStateOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetEulaStateOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
