/*
 * Groups the map screen's settings: a headQuarter coordinate as Location2 plus nodes for stations,
 * retail stores, service centers and the menu. fromJson parses this object on its own.
 */
package com.galmetia.smartclient.global.service.configuration.map.meta;

import json.JsonHelper;

import com.galmetia.smartclient.global.service.ItemConfiguration;
import com.google.gson.annotations.Expose;

import app.maintenance.Location2;

public class Meta {

    @Expose
    public Location2 headQuarter;

    @Expose
    public GoStation goStation;

    @Expose
    public ItemConfiguration retailStore;

    @Expose
    public ServiceCenter serviceCenter;

    @Expose
    public Menu menu;

    public static Meta fromJson(String json) {
        return JsonHelper.fromJson(json, Meta.class);
    }
}
