/*
 * Verification response that holds a charging id and two encrypted byte arrays. It is parsed from
 * JSON and can be written back through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class VerifyOnboardChargerOutData {

    @Expose
    public UUID ChargingId;

    @Expose
    public byte[] EncryptedNumB;

    @Expose
    public byte[] EncryptedData;

    public static VerifyOnboardChargerOutData fromJson(String json) {
        return JsonUtils.fromJson(json, VerifyOnboardChargerOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
