/*
 * Service-center response that extends CachedResult and holds a checksum, an UpdateTime and an
 * ScData array, all read from JSON through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetServiceCenterOutData extends CachedResult {
    @Expose
    private byte[] CheckSum;

    @Expose
    private DateTime UpdateTime;

    @Expose
    private ScData[] ScList;

    public GetServiceCenterOutData() {
    }

    public static GetServiceCenterOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetServiceCenterOutData.class);
    }


    public byte[] getChecksum() {
        return CheckSum;
    }

    @NonNull
    public ScData[] getScList() {
        // Never returns null. A missing list becomes a fresh empty array, so callers can loop over
        // the result without a null check.
        return ScList == null ? new ScData[0] : ScList;
    }

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
