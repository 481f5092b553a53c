/*
 * Account-screen toggles for bill, newSubscription and addOn, each an independent
 * ItemConfiguration; fromJson parses this object alone, without the surrounding MyAccount node.
 */
package com.galmetia.smartclient.global.service.configuration.my_account;

import json.JsonHelper;

import com.galmetia.smartclient.global.service.ItemConfiguration;
import com.google.gson.annotations.Expose;

public class Meta {

    @Expose
    public ItemConfiguration bill;
    @Expose
    public ItemConfiguration newSubscription;
    @Expose
    public ItemConfiguration addOn;


    public static Meta fromJson(String json) {
        return JsonHelper.fromJson(json, Meta.class);
    }
}
