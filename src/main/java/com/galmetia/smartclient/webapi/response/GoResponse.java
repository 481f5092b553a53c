/*
 * Same reply envelope as GgrResponse but with private fields, exposing only the payload plus two
 * views of the whole reply as error objects. It always opts into a custom cache key.
 */
package com.galmetia.smartclient.webapi.response;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.webapi.model.CachedResult;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class GoResponse<T> extends CachedResult {

    @Expose
    @SerializedName("Data")
    private T data;

    @Expose
    @SerializedName("Code")
    private int code;

    @Expose
    @SerializedName("Message")
    private String errorMessage;

    @Expose
    @SerializedName("ServiceCode")
    private String serviceCode;

    public T getData() {
        return data;
    }

    @Override
    public boolean useCustomCacheKey() {
        return true;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Both error views are built from this response's full JSON, and being final, subclasses
     * cannot change how they are derived.
     */
    public final ErrorData getErrorData() {
        return ErrorData.fromJson(toJson());
    }

    public final GalmetiaException.ResponseError getResponseError() {
        return new GalmetiaException.ResponseError(toJson());
    }
}
