/*
 * Request body cancelling a battery booking for one scooter at one target VmId, with the inherited
 * tokens.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class CancelBookedBatteryInData  extends AuthBase {
    @Expose
    public UUID TargetVmId;

    @Expose
    public UUID ScooterId;

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
