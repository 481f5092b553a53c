/*
 * Titled text item parsed standalone by fromJson; type is a plain int that becomes 0 when missing
 * and is not range-checked here.
 */
package com.galmetia.smartclient.global.service.configuration.support.meta.customercare;

import json.JsonHelper;

import com.google.gson.annotations.Expose;

public class Entry {

    @Expose
    public String title;

    @Expose
    public String content;

    @Expose
    public int type;

    public static Entry fromJson(String json) {
        return JsonHelper.fromJson(json, Entry.class);
    }
}
