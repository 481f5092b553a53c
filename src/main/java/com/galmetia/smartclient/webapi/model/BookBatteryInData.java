/*
 * Request body naming the scooter and the target VmId for a battery booking, with the inherited
 * tokens.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class BookBatteryInData extends AuthBase {
    @Expose
    private UUID ScooterId;
    @Expose
    private UUID TargetVmId;

    /**
     * Returns whatever JsonUtils produces, and no fields are checked; a missing id stays null.
     */
    public static BookBatteryInData fromJson(String json) {
        BookBatteryInData data =  JsonUtils.fromJson(json,BookBatteryInData.class);
        return data;
    }

    public UUID getScooterId() {
        return ScooterId;
    }

    public UUID getTargetVmId() {
        return TargetVmId;
    }

    public void setScooterId(UUID scooterId) {
        ScooterId = scooterId;
    }

    public void setTargetVmId(UUID targetVmId) {
        TargetVmId = targetVmId;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
