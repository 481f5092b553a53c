/*
 * Request body for a map group at a given Level, with an UpdateTime and the token inherited from
 * AuthBase. Both fields are set through plain setters, and JsonUtils serializes the whole object.
 */
package com.galmetia.smartclient.webapi.model.vm;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.webapi.model.AuthBase;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetVmMapGroupInData extends AuthBase {

    @Expose
    private int Level;
    @Expose
    private DateTime UpdateTime;

    public int getLevel() {
        return Level;
    }

    public DateTime getUpdateTime() {
        return UpdateTime;
    }

    public void setLevel(int level) {
        this.Level = level;
    }

    public void setUpdateTime(DateTime updateTime) {
        this.UpdateTime = updateTime;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
