/*
 * Request body that adds a ScooterId and an FWVersion string to the AuthBase fields. It is only
 * ever serialised to JSON through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetScooterFwInfoInData extends AuthBase{
    @Expose
    public UUID ScooterId;
    @Expose
    public String FWVersion;

    public GetScooterFwInfoInData() {
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
