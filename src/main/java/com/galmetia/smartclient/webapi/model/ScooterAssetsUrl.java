package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

/**
 * Either field may be null. ScooterData.getAssetVersion writes a default into AndroidVersion when
 * it is null or empty.
 */
public class ScooterAssetsUrl {
    /**
     * Android asset Url
     */
    @Expose public String Android;
    /**
     * Android asset Version
     */
    @Expose public String AndroidVersion;

    public static ScooterAssetsUrl fromJson(String jsonString){
        return JsonUtils.fromJson(jsonString, ScooterAssetsUrl.class);
    }

    public String toJson(){
        return JsonUtils.toJson(this);
    }
}
