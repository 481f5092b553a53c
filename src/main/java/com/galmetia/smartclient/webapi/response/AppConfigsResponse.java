/*
 * Holds the server's app-config reply as an unparsed Data string with its code, message and
 * service code. It always opts into a custom cache key and returns one fixed key for it, so every
 * instance maps to the same key. asErrorData reuses the reply's own JSON to build an ErrorData.
 */
package com.galmetia.smartclient.webapi.response;

import com.galmetia.smartclient.webapi.model.CachedResult;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppConfigsResponse extends CachedResult {

    @Expose
    @SerializedName("Data")
    public String rawData;

    @Expose
    @SerializedName("Code")
    public int code;

    @Expose
    @SerializedName("Message")
    public String errorMessage;

    @Expose
    @SerializedName("ServiceCode")
    public String serviceCode;

    @Override
    public String customCacheKey() {
        return "SyncAppConfig";
    }

    @Override
    public String toString() {
        return "AppConfigsResponse{" +
                "rawData='" + rawData + '\'' +
                ", code=" + code +
                ", errorMessage='" + errorMessage + '\'' +
                ", serviceCode='" + serviceCode + '\'' +
                ", CachedTime=" + CachedTime +
                '}';
    }

    @Override
    public boolean useCustomCacheKey() {
        return true;
    }

    /**
     * Hands ErrorData.fromJson the JSON form of this whole response, with its fields under their
     * serialized names such as Code and Message.
     */
    public ErrorData asErrorData() {
        return ErrorData.fromJson(toJson());
    }
}
