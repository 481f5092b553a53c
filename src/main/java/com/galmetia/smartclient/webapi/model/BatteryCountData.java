/*
 * Parsed count of batteries for one VmId, together with the time that count was last updated.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;

public class BatteryCountData {
    @Expose
    public UUID VmId;

    @Expose
    public DateTime LastUpdateTime;

    @Expose
    public int BatteryCount;

    public static BatteryCountData fromJson(String json) {
        return JsonUtils.fromJson(json,BatteryCountData.class);
    }
}
