package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

/**
 * Error part of a web reply, JSON {"Code", "Message", "ServiceCode"}. Code 0 is success (see
 * WebResult.HTTP_SUCCESS); a new ErrorData starts at -1 (WebResult.HTTP_FAILED) until a reply or
 * setCode gives it another code.
 */
public class ErrorData {

    @Expose
    public DateTime CachedTime;

    @Expose
    private int Code = -1;

    @Expose
    private String Message;

    @Expose
    private String ServiceCode;

    public ErrorData() {
    }

    public ErrorData(int code) {
        this.Code = code;
    }

    /**
     * An empty body gives null.
     */
    public static ErrorData fromJson(String json) {
        return JsonUtils.fromJson(json, ErrorData.class);
    }

    /**
     * Same as fromJson(json), with CachedTime set to the given moment (milliseconds) when the
     * reply was received.
     */
    public static ErrorData fromJson(String json, long time) {
        ErrorData errorData = fromJson(json);
        if (errorData != null) {
            errorData.CachedTime = new DateTime(time);
        }
        return errorData;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        this.Code = code;
    }

    public String getMessage() {
        return Message;
    }
}
