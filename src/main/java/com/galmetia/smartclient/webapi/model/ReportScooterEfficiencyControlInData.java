/*
 * Authenticated request body, built on AuthBase, that reports a scooter id, its snapshot time and
 * a TN value, and is only ever serialized.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;

public class ReportScooterEfficiencyControlInData extends AuthBase {

    @Expose
    public UUID ScooterId;

    @Expose
    public DateTime SnapTime;

    @Expose
    public int TN;

    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
