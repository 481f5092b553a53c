/*
 * DP rating reply read from JSON by fromJson, holding VM ratings, an interval, a stage and the
 * cache time.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.webapi.model.vm.VmRating;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetDPRatingDataOutData {

    /**
     * The three fields below are package-private, so code outside this package reads them only
     * through the getters; CachedTime is public and has no getter.
     */
    @Expose
    VmRating[] VmRatingList;

    @Expose
    long Interval;

    @Expose
    long Stage;

    @Expose
    public DateTime CachedTime;


    public long getInterval() {
        return Interval;
    }

    public long getStage() {
        return Stage;
    }

    public VmRating[] getVmRatingList() {
        return VmRatingList;
    }

    public static GetDPRatingDataOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetDPRatingDataOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
