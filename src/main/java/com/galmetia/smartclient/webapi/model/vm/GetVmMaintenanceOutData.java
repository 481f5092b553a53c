/*
 * Maintenance response holding VmMaintenance entries, parsed by fromJson and kept as a
 * CachedResult.
 */
package com.galmetia.smartclient.webapi.model.vm;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.webapi.model.CachedResult;
import com.google.gson.annotations.Expose;

public class GetVmMaintenanceOutData extends CachedResult {


    @Expose
    private VmMaintenance[] Data;

    public static GetVmMaintenanceOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetVmMaintenanceOutData.class);
    }

    /**
     * A null Data is replaced by an empty array that is also stored, so later calls return that
     * same instance.
     */
    public VmMaintenance[] getMaintenanceList() {
        return Data == null ? Data = new VmMaintenance[0] : Data;
    }

}
