/*
 * Holds one web reply as an int status code, the raw body text and a from-cache flag; WebResult's
 * constructor turns it into a typed result.
 */
package com.galmetia.smartclient.cache;

import com.galmetia.smartclient.webapi.dtos.ResponseCachedTime;

import app.log.AppLog;

public class RawWebResponse {
    public static final int NOT_FOUND_CODE = -1;
    public static final int ERROR_BERRER_TOKEN = 249;

    public int getCode() {
        return code;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public String getBody() {
        return body;
    }

    private int code = NOT_FOUND_CODE;
    boolean fromCache = false;
    private String body;

    public void setCode(int code) {
        this.code = code;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Parses the body as ResponseCachedTime and asks it; any exception is logged and counted as
     * expired, so an unreadable body never passes as fresh.
     */
    public boolean isExpired(){
        try {
            return ResponseCachedTime.fromJson(this.body).expired();
        } catch (Exception e){
            AppLog.errorWithStackTrace("WebResult", e);
            return true;
        }
    }
}
