/*
 * Public home charger list request adding no fields to AuthBase, serialized by toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;

public class GetPublicHomeChargerListInData  extends AuthBase {
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
