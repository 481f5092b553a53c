/*
 * Request body for the VM list, holding an UpdateTime next to the inherited token. Unlike several
 * other requests it has no token constructor, so the token comes through AuthBase.
 */
package com.galmetia.smartclient.webapi.model.vm;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.webapi.model.AuthBase;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetVmListInData extends AuthBase {


    @Expose
    private DateTime UpdateTime;

    public static GetVmListInData fromJson(String json) {
        return JsonUtils.fromJson(json, GetVmListInData.class);
    }

    public DateTime getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(DateTime updateTime) {
        this.UpdateTime = updateTime;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
