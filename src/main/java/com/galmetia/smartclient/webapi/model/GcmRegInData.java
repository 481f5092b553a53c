/*
 * Builds the registration request body. The caller supplies an id and a scooter UUID, the
 * constructor captures the current time-zone offset and locale, and the device type is fixed at 2.
 * It extends AuthBase and converts to and from JSON with JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.util.TimeZoneUtils;
import com.google.gson.annotations.Expose;

import java.util.Locale;
import java.util.UUID;

public class GcmRegInData extends AuthBase {

    @Expose
    private String Id;

    @Expose
    private UUID ScooterId;

    @Expose
    private String TimeZoneOffset;

    @Expose
    private String Language;

    /**
     * Static constant that seeds the instance field DeviceType below. The instance field is the
     * one meant to travel in the request.
     */
    private static final int FCM_DEVICE_TYPE = 2;
    @Expose
    private int DeviceType = FCM_DEVICE_TYPE;

    public GcmRegInData(String id, UUID scooterId) {
        this.Id = id;
        this.ScooterId = scooterId;

        // Offset and language are snapshots taken once here. setId and setScooterId do not refresh
        // them, so a long-lived instance keeps the values from the moment it was built.
        this.TimeZoneOffset = TimeZoneUtils.getTimeZoneOffset();
        Locale locale = Locale.getDefault();
        // Produces a tag such as en-US from Locale.getDefault(). A locale with no country yields
        // en- with a trailing hyphen.
        this.Language = locale.getLanguage() + "-" + locale.getCountry();
    }

    public static GcmRegInData fromJson(String json) {
        return JsonUtils.fromJson(json, GcmRegInData.class);
    }
    public String getId() {
        return Id;
    }

    public UUID getScooterId() {
        return ScooterId;
    }
    public void setId(String id) {
        this.Id = id;
    }
    public void setScooterId(UUID scooterId) {
        this.ScooterId = scooterId;
    }
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
