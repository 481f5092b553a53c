/*
 * Response giving back an Id together with two byte arrays, EncryptedPinCode and EncryptedNumB.
 * JsonUtils parses and writes it, and this class does no decryption of its own.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetSecurityBoostPinOutData {
    public GetSecurityBoostPinOutData() {
    }

    @Expose
    public UUID Id;
    @Expose
    public byte[] EncryptedPinCode;
    @Expose
    public byte[] EncryptedNumB;

    public static GetSecurityBoostPinOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetSecurityBoostPinOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
