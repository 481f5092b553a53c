/*
 * Request body that adds an UpdateTime to the AuthBase fields, converted to and from JSON through
 * JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetScListInData extends AuthBase {

    public static GetScListInData fromJson(String json) {
        return JsonUtils.fromJson(json, GetScListInData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    /**
     * The constructor leaves this null. It is filled by setUpdateTime or by fromJson.
     */
    @Expose
    private DateTime UpdateTime;

    public GetScListInData() {
        super();
    }

    public DateTime getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(DateTime updateTime) {
        this.UpdateTime = updateTime;
    }
}
