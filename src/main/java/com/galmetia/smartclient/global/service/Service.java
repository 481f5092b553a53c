/*
 * Top-level wrapper for the parsed response; fromJson hands the whole string to JsonHelper, and
 * the feature tree hangs off configuration.
 */
package com.galmetia.smartclient.global.service;

import json.JsonHelper;

import com.galmetia.smartclient.global.service.configuration.Configuration;
import com.google.gson.annotations.Expose;

public class Service {

    @Expose
    public Configuration configuration;

    public static Service fromJson(String json) {
        return JsonHelper.fromJson(json, Service.class);
    }
}
