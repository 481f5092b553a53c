/*
 * Profile response with a NickName, a PhotoUrl string, a ScooterDeliveryDate and a CachedTime. All
 * fields are public and filled from JSON by JsonUtils, and both dates are Joda DateTime values.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetUserProfileOutData {

    @Expose
    public String NickName;

    @Expose
    public String PhotoUrl;

    @Expose
    public DateTime ScooterDeliveryDate;

    @Expose
    public DateTime CachedTime;

    public GetUserProfileOutData() {
    }

    public static GetUserProfileOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetUserProfileOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
