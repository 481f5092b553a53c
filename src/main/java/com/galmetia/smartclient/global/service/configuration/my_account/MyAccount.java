/*
 * Node for the "myAccount" key: its own flag and url plus the same-package Meta of account
 * toggles, parsed standalone by fromJson.
 */
package com.galmetia.smartclient.global.service.configuration.my_account;

import json.JsonHelper;

import com.galmetia.smartclient.global.service.ItemConfiguration;
import com.google.gson.annotations.Expose;

public class MyAccount extends ItemConfiguration {

    @Expose
    public Meta meta;


    public static MyAccount fromJson(String json) {
        return JsonHelper.fromJson(json, MyAccount.class);
    }
}
