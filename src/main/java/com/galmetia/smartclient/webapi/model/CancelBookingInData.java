/*
 * Request body cancelling a service booking by its number, scooter and ScId, with the inherited
 * tokens.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class CancelBookingInData extends AuthBase {
    @Expose public String BookingNo;
    @Expose public UUID ScooterId;
    @Expose public UUID ScId;
    public String toJson(){
        return JsonUtils.toJson(this);
    }
}
