/*
 * Server description of one badge as read from JSON. DataToEntity copies it field by field into a
 * BadgeEntity.
 */
package com.galmetia.smartclient.webapi.model.badge;

import json.JsonHelper;

import com.galmetia.common.ui.badge.model.BadgeLevelEntity;
import com.google.gson.annotations.Expose;

public class BadgeData {

    @Expose
    public String Id;

    @Expose
    public String Name;

    @Expose
    public String Description;

    @Expose
    public String Exclaim;

    @Expose
    public int Version;

    @Expose
    public String Url;

    @Expose
    public String BadgeSubject;

    @Expose
    public long UpdateTime;

    @Expose
    public long CreateTime;

    /**
     * StartTime and EndTime bound the window that DataToEntity checks for version 2 badges.
     */
    @Expose
    public long StartTime;

    @Expose
    public long EndTime;

    @Expose
    public int DiscardType;

    @Expose
    public BadgeLevelEntity[] BadgeLevels;


    public static BadgeData fromJson(String json) {
        return JsonHelper.fromJson(json, BadgeData.class);
    }

    /**
     * Serializes only the BadgeLevels array, not the whole badge.
     */
    public String getLevelListJson() {
        return JsonHelper.toJson(BadgeLevels);
    }

    public String toJson() {
        return JsonHelper.toJson(this);
    }
}
