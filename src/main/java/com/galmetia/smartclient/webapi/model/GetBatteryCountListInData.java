/*
 * Request with no fields of its own, so toJson writes only what AuthBase carries.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;

public class GetBatteryCountListInData extends AuthBase {

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
