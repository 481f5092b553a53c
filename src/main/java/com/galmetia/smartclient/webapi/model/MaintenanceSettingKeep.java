/*
 * Holds a ModelName together with its UpdateTime. It can be written to JSON through JsonUtils but
 * has no parsing method.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class MaintenanceSettingKeep {
    @Expose public DateTime UpdateTime;
    @Expose public String ModelName;

    public MaintenanceSettingKeep() {
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
