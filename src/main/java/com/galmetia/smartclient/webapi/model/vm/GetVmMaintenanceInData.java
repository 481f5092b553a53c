/*
 * Request body for the VM maintenance query: only the token from AuthBase, set in the constructor,
 * converted both ways through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model.vm;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.webapi.model.AuthBase;
import com.galmetia.smartclient.webapi.model.TokenData;

public class GetVmMaintenanceInData extends AuthBase {

    public GetVmMaintenanceInData(TokenData tokenData) {
        this.TokenData = tokenData;
    }

    public static GetVmMaintenanceInData fromJson(String json) {
        return JsonUtils.fromJson(json, GetVmMaintenanceInData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
