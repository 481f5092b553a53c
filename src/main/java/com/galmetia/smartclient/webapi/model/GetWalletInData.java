/*
 * Request body with only the AuthBase fields, serialised by toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;

public class GetWalletInData extends AuthBase {
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
