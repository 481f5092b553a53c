/*
 * Nearby battery reply holding a private array of VmData behind a getter and setter, plus a public
 * cache time, parsed by fromJson and written by toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.webapi.model.vm.VmData;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetNearbyBatteryListOutData {

    @Expose
    private VmData[] VmList;

    @Expose
    public DateTime CachedTime;


    public VmData[] getVmList() {
        return VmList;
    }

    /**
     * Stores the caller's array itself, not a copy.
     */
    public void setVmList(VmData[] vmList) {
        VmList = vmList;
    }

    public static GetNearbyBatteryListOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetNearbyBatteryListOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
