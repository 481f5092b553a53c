/*
 * Request body that pairs a scooter UUID with the GcmBatteryReservationData to send. toJson nests
 * the reservation under Data.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GcmSendBatteryReservationInData {

    @Expose public UUID ScooterId;
    @Expose public GcmBatteryReservationData Data;

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
