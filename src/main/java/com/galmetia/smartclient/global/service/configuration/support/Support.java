/*
 * Support-screen node; its meta is support.meta.Meta, which holds help, customerCare and faq and
 * is picked by the import over the same-named classes in other packages.
 */
package com.galmetia.smartclient.global.service.configuration.support;

import json.JsonHelper;

import com.galmetia.smartclient.global.service.ItemConfiguration;
import com.galmetia.smartclient.global.service.configuration.support.meta.Meta;
import com.google.gson.annotations.Expose;

public class Support extends ItemConfiguration {

    public static Support fromJson(String json) {
        return JsonHelper.fromJson(json, Support.class);
    }

    @Expose
    public Meta meta;
}
