/*
 * Response holding a CachedTime and a private ScooterData array that JsonUtils fills from JSON.
 * getScooterList hands back that array itself rather than a copy, and the array stays null until
 * it is set or filled.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetScooterListOutData {
    @Expose
    public DateTime CachedTime;

    @Expose
    private ScooterData[] ScooterList;

    public GetScooterListOutData() {
    }

    public static GetScooterListOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetScooterListOutData.class);
    }

    public ScooterData[] getScooterList() {
        return ScooterList;
    }

    public void setScooterList(ScooterData[] scooterList) {
        this.ScooterList = scooterList;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
