/*
 * Image list response holding one VmImageList per VM, parsed by fromJson and kept as a
 * CachedResult.
 */
package com.galmetia.smartclient.webapi.model.vm;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.webapi.model.CachedResult;
import com.google.gson.annotations.Expose;

public class GetVmImageListOutData extends CachedResult {


    @Expose
    private VmImageList[] Data;

    public static GetVmImageListOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetVmImageListOutData.class);
    }

    /**
     * A null Data yields a fresh empty array so callers can loop without a check; the field itself
     * stays null.
     */
    public VmImageList[] getMultipleVmImageList() {
        if (null == Data)
            return new VmImageList[0];
        return Data;
    }

}
