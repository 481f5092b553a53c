/*
 * Public home charger list reply holding PublicHcData entries and a cache time, parsed by fromJson
 * and written by toJson through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetPublicHomeChargerListOutData {
    @Expose
    public PublicHcData[] PublicHcDataList;
    @Expose
    public DateTime CachedTime;

    public static GetPublicHomeChargerListOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetPublicHomeChargerListOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    /**
     * Returns the array itself, the same reference as the public field, or null if the JSON had
     * none.
     */
    public PublicHcData [] getHcList() { return PublicHcDataList; }
}
