/*
 * Generic base for replies carrying a typed Data payload with a code, message and service code,
 * plus the caching inherited from CachedResult.
 */
package com.galmetia.smartclient.webapi.response;

import com.galmetia.smartclient.webapi.model.CachedResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public abstract class GgrResponse<T> extends CachedResult {

    @Expose
    @SerializedName("Data")
    public T data;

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
    protected void setCachedTime(DateTime date) {
        super.setCachedTime(date);
    }

    /**
     * Implemented by paged replies to report how many pages exist.
     */
    public interface Paging {
        int getPageCount();
    }
}
