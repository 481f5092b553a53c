/*
 * Request body that carries the raw VerifyData bytes along with the AuthBase fields, serialized
 * through JsonHelper.
 */
package com.galmetia.smartclient.webapi.model;

import json.JsonHelper;

import com.google.gson.annotations.Expose;

public class VerifyBMSInputData extends AuthBase {

    @Expose
    public byte[] VerifyData;

    public String toJson() {
        return JsonHelper.toJson(this);
    }

}
