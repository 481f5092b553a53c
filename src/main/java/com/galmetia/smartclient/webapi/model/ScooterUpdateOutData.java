/*
 * Parses the server's update response. It holds an id and a pair id, and booleans for new data,
 * faults, assets, card status and maintenance settings. It also holds a cached time, badge and
 * survey counts, and a HasHc flag.
 */
package com.galmetia.smartclient.webapi.model;

import app.log.AppLog;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class ScooterUpdateOutData {

    @Expose
    public String Id;
    @Expose
    public String PairId;
    @Expose
    public boolean NewData;
    @Expose
    public boolean NewFault;
    @Expose
    public boolean NewAsset;
    @Expose
    public DateTime CachedTime;


    @Expose
    public int AppBadgeNum;

    @Expose
    public int SurveyNum;

    @Expose
    public boolean NewCardStatus;

    @Expose
    public boolean HasHc;
    @Expose
    public boolean NewMaintenanceSetting;

    public static ScooterUpdateOutData fromJson(String json) {
        // A null input is logged and returns null without reaching the parser, so callers must
        // check the result for null.
        if (json==null) {
            AppLog.error(" ScooterUpdateOutData.fromJson:skip (json is null)");
            return null;
        }
        return JsonUtils.fromJson(json, ScooterUpdateOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
