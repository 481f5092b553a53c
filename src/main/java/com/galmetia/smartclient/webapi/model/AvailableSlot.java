/*
 * A time slot parsed from JSON, exposed read-only through getters.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class AvailableSlot {
    @Expose
    private DateTime DateTimeFrom;

    @Expose
    private DateTime DateTimeTo;

    public static AvailableSlot fromJson(String json) {
        return JsonUtils.fromJson(json, AvailableSlot.class);
    }

    /**
     * Returns the parsed value directly, which is null when the key was absent.
     */
    public DateTime getDateTimeFrom() {
        return DateTimeFrom;
    }

    public DateTime getDateTimeTo() {
        return DateTimeTo;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
