/*
 * Request that uploads one ScooterFaultData record for a scooter id, serialized together with the
 * AuthBase fields by toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class SetScooterFaultsInData extends AuthBase {

    @Expose
    public UUID ScooterId;

    @Expose
    public ScooterFaultData Faults;

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
