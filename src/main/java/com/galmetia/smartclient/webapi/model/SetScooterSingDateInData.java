/*
 * Request that sends EnableSingDate and SingDate for a scooter id on top of the AuthBase fields.
 * It converts to and from JSON through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;

public class SetScooterSingDateInData extends AuthBase {

    @Expose
    public UUID ScooterId;

    @Expose
    public boolean EnableSingDate;

    /**
     * This is sent alongside EnableSingDate, and nothing in this class ties its value to that
     * flag.
     */
    @Expose
    public DateTime SingDate;

    public static SetScooterSingDateInData fromJson(String json) {
        return JsonUtils.fromJson(json, SetScooterSingDateInData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
