/*
 * Holds a URL and a message, both empty strings until they are set or parsed. fromJson and toJson
 * convert through JsonUtils.
 */
package com.galmetia.smartclient.noti;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GcmOnSaleInfoData {
    @Expose
    private String Url = "";

    @Expose
    private String Message = "";


    public String getUrl() {
        return Url;
    }

    /**
     * Stores whatever is passed, including null; the empty default is not restored.
     */
    public void setUrl(String url) {
        this.Url = url;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        this.Message = message;
    }

    public static GcmOnSaleInfoData fromJson(String json) {
        return JsonUtils.fromJson(json, GcmOnSaleInfoData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
