/*
 * Error code behavior mapping reply holding a version, an asset URL object, the list of code
 * behaviors, a cache time and a checksum, moved to and from JSON through JsonUtils; setData fills
 * all five at once.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetErrorCodeBehaviorMappingOutData {

    @Expose
    public String Version;
    @Expose
    public ErrorCodeAssetUrl ErrorCodeAssetUrl;
    @Expose
    public ErrorCodeBehaviorMapping[] ErrorCodeBehaviors;
    @Expose
    public DateTime CachedTime;
    @Expose
    public byte[] CheckSum;

    /**
     * Assigns every field in one call; arrays are stored as given, not copied, so later changes
     * the caller makes to them show through here.
     */
    public void setData(String version, ErrorCodeAssetUrl errorCodeAssetUrl,
                 ErrorCodeBehaviorMapping[] errorCodeBehaviors, DateTime cachedTime, byte[] checksum) {
        Version = version;
        ErrorCodeAssetUrl = errorCodeAssetUrl;
        ErrorCodeBehaviors = errorCodeBehaviors;
        CachedTime = cachedTime;
        CheckSum = checksum;
    }

    public static GetErrorCodeBehaviorMappingOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetErrorCodeBehaviorMappingOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
