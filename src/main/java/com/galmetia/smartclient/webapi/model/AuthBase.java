/*
 * Base class for request bodies that must carry the device token and the user token. Every
 * subclass inherits both exposed fields, so they are serialized with that subclass's own fields.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class AuthBase {
    /**
     * The field names double as JSON keys, so these serialize as DeviceTokenData and TokenData.
     */
    @Expose
    protected DeviceTokenData DeviceTokenData;
    @Expose
    protected TokenData TokenData;

    public com.galmetia.smartclient.webapi.model.DeviceTokenData getDeviceTokenData() {
        return DeviceTokenData;
    }

    public com.galmetia.smartclient.webapi.model.TokenData getTokenData() {
        return TokenData;
    }

    public void setDeviceTokenData(com.galmetia.smartclient.webapi.model.DeviceTokenData deviceTokenData) {
        DeviceTokenData = deviceTokenData;
    }

    public void setTokenData(com.galmetia.smartclient.webapi.model.TokenData tokenData) {
        TokenData = tokenData;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
