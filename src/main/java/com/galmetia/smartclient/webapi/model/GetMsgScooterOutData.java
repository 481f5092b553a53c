/*
 * Scooter message reply whose JSON key MessageList is mapped by @SerializedName onto the entities
 * array of MsgScooterEntity, read by fromJson and written by toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.uilibgtc.message.MsgScooterEntity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetMsgScooterOutData {

    @SerializedName("MessageList")
    @Expose
    public MsgScooterEntity[] entities;


    public static GetMsgScooterOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetMsgScooterOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
