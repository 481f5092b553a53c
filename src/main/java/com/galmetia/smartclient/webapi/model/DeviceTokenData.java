/*
 * Holds the device's OS type and raw push token bytes, which AuthBase embeds in requests. It
 * converts to and from JSON through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class DeviceTokenData {
    @Expose private String OSType;
    @Expose private byte[] Token;

    public static DeviceTokenData fromJson(String json){
        return JsonUtils.fromJson(json,DeviceTokenData.class);
    }

    public String toJson(){
        return JsonUtils.toJson(this);
    }

    public String getOSType() {
        return OSType;
    }

    public byte[] getToken() {
        // Returns the stored array itself, not a copy, so changes to it change this object.
        return Token;
    }

    public void setOSType(String OSType) {
        this.OSType = OSType;
    }

    public void setToken(byte[] token) {
        Token = token;
    }
}
