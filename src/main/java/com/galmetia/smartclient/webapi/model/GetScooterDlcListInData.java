/*
 * Request body that adds a public ScooterId to the AuthBase fields. It can only be written out as
 * JSON, since it has no fromJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetScooterDlcListInData extends AuthBase {
    @Expose
    public UUID ScooterId;

    public GetScooterDlcListInData() {
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
