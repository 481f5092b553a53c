/*
 * Describes one tire size by id, rim size, width and ratio. It round-trips through JSON with the
 * fromJson and toJson methods of JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class ScooterTireData {

    @Expose
    public UUID Id;

    @Expose
    public int RimSize;

    @Expose
    public int Width;

    @Expose
    public int Ratio;

    public static ScooterTireData fromJson(String json) {
        return JsonUtils.fromJson(json, ScooterTireData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
