/*
 * Request body that adds an EMail string, the byte arrays RandomNumA and RandomNumB, an Id, a
 * ScooterId, PinCode and Password bytes, and a TouchId string to the AuthBase fields. All of them
 * are public and turned to and from JSON by JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetSecurityBoostPinInData extends AuthBase {
    @Expose
    public String EMail;
    @Expose
    public byte[] RandomNumA;
    @Expose
    public byte[] RandomNumB;
    @Expose
    public UUID Id;
    @Expose
    public UUID ScooterId;
    @Expose
    public byte[] PinCode;
    @Expose
    public byte[] Password;
    @Expose
    public String TouchId;


    public GetSecurityBoostPinInData() {
    }

    public static GetSecurityBoostPinInData fromJson(String json) {
        return JsonUtils.fromJson(json, GetSecurityBoostPinInData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
