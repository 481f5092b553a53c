/*
 * Response holding the EncryptedData bytes. fromJson and toJson both go through JsonHelper, so an
 * instance can be decoded and written back out.
 */
package com.galmetia.smartclient.webapi.model;

import json.JsonHelper;

import com.google.gson.annotations.Expose;

public class VerifyBMSOutData {

    @Expose
    public byte[] EncryptedData;

    public static VerifyBMSOutData fromJson(final String json) {
        return JsonHelper.fromJson(json, VerifyBMSOutData.class);
    }

    public String toJson() {
        return JsonHelper.toJson(this);
    }

}
