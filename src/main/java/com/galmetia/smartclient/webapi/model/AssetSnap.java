/*
 * Snapshot stamp made of an update time and a device type. It can be built from a stored time
 * string or parsed from JSON, and two snapshots are compared by their JSON form.
 */
package com.galmetia.smartclient.webapi.model;

import android.text.TextUtils;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class AssetSnap {
    public static final int DEVICE_TYPE_ANDROID = 0;
    @Expose
    public DateTime UpdateTime;

    @Expose
    public int DeviceType;

    /**
     * Two snapshots are equal when their serialized JSON strings match, so equality covers exactly
     * the exposed fields UpdateTime and DeviceType.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof  AssetSnap){
            return ((AssetSnap)o).toJson().equals(this.toJson());
        }
        return false;
    }

    public static AssetSnap fromJson(String json) {
        return JsonUtils.fromJson(json, AssetSnap.class);
    }

    /**
     * Always sets the Android device type. A null or empty string yields the epoch, DateTime(0).
     * Any other string is passed to Joda's DateTime(Object) constructor, which throws
     * IllegalArgumentException on text it cannot parse.
     */
    public AssetSnap init(String snap){
        DeviceType = DEVICE_TYPE_ANDROID;
        if(TextUtils.isEmpty(snap)) {
            UpdateTime = new DateTime(0);
        }else {
            UpdateTime = new DateTime(snap);
        }
        return this;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
