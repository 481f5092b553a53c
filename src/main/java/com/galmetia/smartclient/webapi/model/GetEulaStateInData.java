/*
 * EULA state request adding no fields to AuthBase; toJson serializes it through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;

public class GetEulaStateInData  extends AuthBase {

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
