/*
 * Base for parsed responses that carry a CachedTime, adding generic parsing into a chosen subclass
 * and an expiry check against the current clock.
 */
package com.galmetia.smartclient.webapi.model;

import android.text.TextUtils;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public abstract class CachedResult {
    @Expose protected DateTime CachedTime;

    /**
     * A null or empty string returns null without calling JsonUtils, so callers must handle null.
     */
    public static <T extends CachedResult> T fromJson(String json,Class<T> clazz){
        if(TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtils.fromJson(json,clazz);
    }

    public String toJson(){
        return JsonUtils.toJson(this);
    }

    public DateTime getCachedTime() {
        return CachedTime;
    }

    /**
     * A missing CachedTime counts as expired. Otherwise the result is expired once that time is
     * before now.
     */
    public Boolean isExpired() {
        if(null == CachedTime){
            return Boolean.TRUE;
        }
        return CachedTime.isBeforeNow();
    }

    public Boolean isNotExpired(){
        return !isExpired();
    }
}
