/*
 * Request body that pairs a scooter UUID with a GcmOnSaleInfoData payload from the noti package.
 * toJson writes the payload nested under Data.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.noti.GcmOnSaleInfoData;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GcmSendOnSaleInfoInData {

    @Expose public UUID ScooterId;

    @Expose public GcmOnSaleInfoData Data;

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
