/*
 * Cached VM list holding the cache time and a checksum, read and written as JSON through
 * JsonUtils. Unlike the other responses it does not extend CachedResult and keeps its own
 * CachedTime field.
 */
package com.galmetia.smartclient.webapi.model.vm;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetVmListOutData {

    @Expose
    public DateTime CachedTime;
    @Expose
    private VmData[] VmList;
    @Expose
    private byte[] CheckSum;

    public GetVmListOutData() {
    }

    public static GetVmListOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetVmListOutData.class);
    }

    /**
     * The checksum array is returned and stored without copying, so caller and object share it.
     */
    public byte[] getChecksum() {
        return CheckSum;
    }

    @NonNull
    public VmData[] getVmList() {
        if (null == VmList) {
            return new VmData[0];
        }
        return VmList;
    }

    public void setChecksum(byte[] checksum) {
        CheckSum = checksum;
    }

    public void setVmList(VmData[] vmList) {
        VmList = vmList;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
