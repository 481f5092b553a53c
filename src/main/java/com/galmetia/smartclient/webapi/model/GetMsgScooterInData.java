/*
 * Scooter message request; @SerializedName maps the lowercase Java fields to the JSON keys
 * ScooterId and LastSyncTime, so renaming a field leaves the JSON unchanged.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.joda.time.DateTime;

public class GetMsgScooterInData  extends AuthBase {

    @SerializedName("ScooterId")
    @Expose
    public UUID scooterId;

    @SerializedName("LastSyncTime")
    @Expose
    public DateTime lastSyncTime;


    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
