/*
 * Contact details for customer care: a service-hours string, a charged flag that is false when
 * missing, and Url entries whose launchType and path say how each contact opens.
 */
package com.galmetia.smartclient.global.service.configuration.support.meta.customercare;

import json.JsonHelper;

import com.galmetia.smartclient.global.service.ItemConfiguration;
import com.google.gson.annotations.Expose;

import java.util.List;

public class ContactInfo {

    @Expose
    public String serviceHour;

    @Expose
    public boolean isCharged;

    @Expose
    public List<ItemConfiguration.Url> infos;

    public static ContactInfo fromJson(String json) {
        return JsonHelper.fromJson(json, ContactInfo.class);
    }
}
