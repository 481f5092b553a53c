/*
 * Wraps the single boolean Result of the registration call, read with fromJson and getResult. A
 * JSON body without Result leaves it false.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GcmRegOutData {

    @Expose
    private boolean Result;

    public static GcmRegOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GcmRegOutData.class);
    }

    public boolean getResult() {
        return Result;
    }

    public void setResult(boolean result) {
        this.Result = result;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
