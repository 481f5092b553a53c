/*
 * Acknowledgement request that carries a snapshot time as a long and a charging id, on top of the
 * AuthBase fields.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class VerifyOnboardChargerAckInData extends AuthBase {

    @Expose
    public long SnapTime;

    @Expose
    public UUID ChargingId;

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
