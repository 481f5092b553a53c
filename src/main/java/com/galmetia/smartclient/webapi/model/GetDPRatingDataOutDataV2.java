/*
 * Second form of the DP rating reply, parsed by fromJson, plus a check that every VM id a caller
 * asked about came back in the rating list.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.webapi.model.vm.VmRatingV2;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;

import app.log.AppLog;

public class GetDPRatingDataOutDataV2 {

    @Expose
    public VmRatingV2[] VmRatingList;

    @Expose
    public DateTime CachedTime;

    public static GetDPRatingDataOutDataV2 fromJson(String json) {
        return JsonUtils.fromJson(json, GetDPRatingDataOutDataV2.class);
    }

    /**
     * Returns true only when each id in vmIds equals the VmId of some entry in VmRatingList; extra
     * list entries are ignored and duplicate ids still match. For example, asking about {A, B}
     * against a list {A, B, C} gives true, while {A, D} stops at D and gives false. Null or empty
     * input on either side returns false and is logged.
     */
    public boolean isVmIdsMatch(UUID[] vmIds) {
        if (vmIds != null && vmIds.length > 0) {
            if (VmRatingList != null && VmRatingList.length > 0) {
                for (int i = 0; i < vmIds.length; i++) {
                    UUID vmId = vmIds[i];
                    boolean contained = false;
                    for (int j = 0; j < VmRatingList.length; j++) {
                        if (vmId.equals(VmRatingList[j].VmId)) {
                            contained = true;
                            break;
                        }
                    }
                    if (contained == false) {
                        return false;
                    }
                }
                return true;
            }
            else {
                AppLog.error("isVmIdsMatch:false (VmList is null or 0)"+VmRatingList);
                return false;
            }
        }
        else {
            AppLog.error("isVmIdsMatch:false (vmIds is null or 0)"+vmIds);
            return false;
        }
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
