/*
 * A notification whose payload is on-sale information held in Data and serialized as JSON. hasData
 * reports whether that payload was present after parsing.
 */
package com.galmetia.smartclient.noti;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class PostOnSaleInfoNotification extends NotificationBase {

    @Expose
    private GcmOnSaleInfoData Data;

    public void setData(GcmOnSaleInfoData data) {
        this.Data = data;
    }

    public GcmOnSaleInfoData getData() {
        return  this.Data;
    }

    public boolean hasData() {
        return  this.Data != null;
    }

    public static PostOnSaleInfoNotification fromJson(String json) {
        return JsonUtils.fromJson(json, PostOnSaleInfoNotification.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
