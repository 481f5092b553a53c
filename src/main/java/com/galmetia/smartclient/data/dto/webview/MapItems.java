/*
 * Holds a list of VMData map items plus an error string. fromJson builds an instance from JSON,
 * and toJson comes from JsonAble.
 */
package com.galmetia.smartclient.data.dto.webview;

import json.JsonHelper;
import logging.Logger;

import com.google.gson.annotations.Expose;

import java.util.Collections;
import java.util.List;

/**
 * The type Map items.
 */
public class MapItems extends JsonAble {

    @Expose
    public String error;

    /**
     * A fresh instance starts with an immutable empty list, so the fallback result from fromJson
     * can be read without a null check but not added to.
     */
    @Expose
    public List<VMData> mapItems = Collections.emptyList();

    /**
     * From json map items.
     *
     * @param json the json
     * @return the map items
     */
    public static MapItems fromJson(String json) {
        try {
            return JsonHelper.fromJson(json, MapItems.class);
        } catch (Exception e) {
            Logger.logWithTag(TAG, "parser : \n" + json + "\nexception => " + e.getMessage());
            // Any parse exception is logged with the raw JSON and swallowed, so callers always get
            // an object back and never an exception.
            return new MapItems();
        }
    }

    private static final String TAG = "MapItems";

}
