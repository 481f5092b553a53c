/*
 * Deprecated response holding a checksum byte array, an ScData array and a CachedTime, built from
 * and written to JSON through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

@Deprecated
public class GetScListOutData {
    @Expose
    private byte[] CheckSum;

    @Expose
    private ScData[] ScList;

    @Expose
    public DateTime CachedTime;

    public GetScListOutData() {
    }

    public static GetScListOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetScListOutData.class);
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller show up in this
     * object and in later toJson output.
     */
    public byte[] getChecksum() {
        return CheckSum;
    }

    public ScData[] getScList() {
        return ScList;
    }

    public void setChecksum(byte[] checksum) {
        this.CheckSum = checksum;
    }

    public void setScList(ScData[] scList) {
        this.ScList = scList;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
