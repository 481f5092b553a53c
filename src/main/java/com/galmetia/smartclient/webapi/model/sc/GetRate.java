/*
 * Models a cached response holding an array of records, each with an id, an average star amount
 * and a feedback count. Both levels serialize through JsonHelper, and fromJson rebuilds the whole
 * response.
 */
package com.galmetia.smartclient.webapi.model.sc;

import json.JsonHelper;

import com.galmetia.smartclient.webapi.model.CachedResult;
import com.google.gson.annotations.Expose;

import contract.JsonResponse;

public class GetRate extends CachedResult implements JsonResponse {

    @Expose
    private Data[] Data = new Data[0];

    public Data[] getData() {
        // Replaces a null field with an empty array, so callers can iterate without a null check.
        return Data == null ? new Data[0] : Data;
    }

    @Override public String toJson() {
        return JsonHelper.toJson(this);
    }

    public static GetRate fromJson(String json) {
        return JsonHelper.fromJson(json, GetRate.class);
    }

    public static class Data implements JsonResponse {
        @Expose public String Id = "";

        @Expose public float StarAvgAmount = 0.0f;

        @Expose public long FeedbackTotalCount = 0;

        @Override public String toJson() {
            return JsonHelper.toJson(this);
        }
    }

}
