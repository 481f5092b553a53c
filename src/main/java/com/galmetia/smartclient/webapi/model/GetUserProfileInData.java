/*
 * Request body with only the AuthBase fields, which toJson serialises through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;

public class GetUserProfileInData extends AuthBase {

    public GetUserProfileInData() {
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
