/*
 * Holds a pair of int values marked @Expose for Gson; fromJson builds a new pair from JSON text
 * and toJson writes this pair, both through JsonUtils.
 */
package com.galmetia.smartclient.model;

import com.google.gson.annotations.Expose;

import com.galmetia.smartclient.helper.json.JsonUtils;

public class IntPair {

    @Expose
    public int first;
    @Expose
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }


    public static IntPair fromJson(String s) {
        return JsonUtils.fromJson(s, IntPair.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
