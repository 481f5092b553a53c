/*
 * Reply for the error-on-HC call, holding the HC id, raw error bytes and an update time; it is
 * only read from JSON, having fromJson but no toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;

public class GetErrorOnHcOutData {

    @Expose
    public UUID HcId;
    @Expose
    public byte[] Error;
    @Expose
    public DateTime UpdateTime;

    public static GetErrorOnHcOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetErrorOnHcOutData.class);
    }

}
