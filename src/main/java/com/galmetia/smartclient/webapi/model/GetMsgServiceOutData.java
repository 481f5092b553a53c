/*
 * Service message reply mapping the JSON key MessageList onto the entities array of
 * MsgServiceEntity, so fromJson and toJson both use that key name.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.uilibgtc.message.MsgServiceEntity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetMsgServiceOutData {
    @SerializedName("MessageList")
    @Expose
    public MsgServiceEntity[] entities;


    public static GetMsgServiceOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetMsgServiceOutData.class);
    }


    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
