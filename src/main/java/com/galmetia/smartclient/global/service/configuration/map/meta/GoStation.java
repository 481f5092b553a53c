/*
 * Map node whose Meta holds the greenHour, greenPin and cluster sub-toggles. GreenPin adds a float
 * range read from the JSON key "rangeMeters", and fromJson parses a GoStation from its own JSON
 * object.
 */
package com.galmetia.smartclient.global.service.configuration.map.meta;

import json.JsonHelper;

import com.galmetia.smartclient.data.dto.webview.JsonAble;
import com.galmetia.smartclient.global.service.ItemConfiguration;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GoStation extends ItemConfiguration {

    public static class Meta extends JsonAble {

        @Expose
        public ItemConfiguration greenHour;

        @Expose
        public GreenPin greenPin;

        @Expose
        public ItemConfiguration cluster;
    }

    public static class GreenPin extends ItemConfiguration {

        public GreenPin() {
            // Stays 0 when the JSON has no rangeMeters key, because Gson only overwrites the
            // fields that are present.
            this.range = 0.0F;
        }

        @Expose
        @SerializedName("rangeMeters")
        public float range;
    }

    @Expose
    public Meta meta;

    public static GoStation fromJson(String json) {
        return JsonHelper.fromJson(json, GoStation.class);
    }
}
