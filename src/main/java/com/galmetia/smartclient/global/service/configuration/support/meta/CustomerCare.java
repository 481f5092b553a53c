/*
 * Customer-care entry that adds contact details and a chat-bot URI string to the shared flag and
 * url.
 */
package com.galmetia.smartclient.global.service.configuration.support.meta;

import json.JsonHelper;

import com.galmetia.smartclient.global.service.ItemConfiguration;
import com.galmetia.smartclient.global.service.configuration.support.meta.customercare.ContactInfo;
import com.google.gson.annotations.Expose;

public class CustomerCare extends ItemConfiguration {

    @Expose
    public ContactInfo contactInfo;

    @Expose
    public String chatBotUri;

    public static CustomerCare fromJson(String json) {
        return JsonHelper.fromJson(json, CustomerCare.class);
    }

    /**
     * Returns true only when at least one contact entry exists; a missing contactInfo, a missing
     * list or an empty list all give false, so callers can hide contact UI with this single check.
     */
    public boolean hasContactInfo() {
        return this.contactInfo != null
                && this.contactInfo.infos != null
                && this.contactInfo.infos.size() > 0;
    }
}
