/*
 * Request body that carries the AuthBase fields plus an UpdateTime. The constructor stores the
 * given TokenData in the inherited TokenData field.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetServiceCenterInData extends AuthBase {

    @Expose
    private DateTime UpdateTime;

    public GetServiceCenterInData(TokenData tokenData) {
        super();
        this.TokenData = tokenData;
    }

    public static GetServiceCenterInData fromJson(String json) {
        return JsonUtils.fromJson(json, GetServiceCenterInData.class);
    }

    /**
     * Returns this, so new GetServiceCenterInData(token).setUpdateTime(t).toJson() works as one
     * expression.
     */
    public GetServiceCenterInData setUpdateTime(DateTime updateTime) {
        this.UpdateTime = updateTime;
        return this;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
