/*
 * A map item with an id, name, address, coordinate and image list. fromJson parses it from JSON,
 * and toString prints it for logging with the images flattened by getImagesString.
 */
package com.galmetia.smartclient.data.dto.webview;

import json.JsonHelper;

import com.google.gson.annotations.Expose;

import java.util.Arrays;
import java.util.List;

/**
 * The type Vm data.
 */
public class VMData extends JsonAble {

    @Expose
    public String id;

    @Expose
    public String name;

    @Expose
    public String address;

    @Expose
    public Location coordinate;

    @Expose
    public List<String> images;

    /**
     * From json vm data.
     *
     * @param json the json
     * @return the vm data
     */
    public static VMData fromJson(String json) {
        return JsonHelper.fromJson(json, VMData.class);
    }

    /**
     * Gets images string.
     *
     * @return the images string
     */
    public String getImagesString() {
        // A null list and an empty list both give null, so toString prints images=null in either
        // case.
        if (images == null || images.isEmpty()) {
            return null;
        }
        // For images holding a and b, this gives the text [a, b].
        return Arrays.toString(this.images.toArray());
    }

    @Override
    public String toString() {
        return "VMData{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", coordinate=" + coordinate +
                ", images=" + getImagesString() +
                '}';
    }

}
