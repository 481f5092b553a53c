/*
 * Support sub-features: help and faq are plain toggles, and customerCare is the richer
 * CustomerCare node; any absent key leaves its field null.
 */
package com.galmetia.smartclient.global.service.configuration.support.meta;

import json.JsonHelper;

import com.galmetia.smartclient.global.service.ItemConfiguration;
import com.google.gson.annotations.Expose;

public class Meta {

    @Expose
    public ItemConfiguration help;

    @Expose
    public CustomerCare customerCare;

    @Expose
    public ItemConfiguration faq;

    public static Meta fromJson(String json) {
        return JsonHelper.fromJson(json, Meta.class);
    }
}
