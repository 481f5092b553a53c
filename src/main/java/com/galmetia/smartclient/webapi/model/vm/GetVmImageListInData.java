/*
 * Request body asking for images of the given VM ids, carrying the token from AuthBase and
 * serialized by JsonUtils.
 */
package com.galmetia.smartclient.webapi.model.vm;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.webapi.model.AuthBase;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.google.gson.annotations.Expose;

public class GetVmImageListInData extends AuthBase {
    @Expose
    private String[] VmIds;

    public GetVmImageListInData(TokenData tokenData) {
        this.TokenData = tokenData;
    }

    public String[] getVmIds() {
        return VmIds;
    }

    /**
     * Stores a copy, so later changes to the caller's array do not reach the request; a null
     * argument throws, and this is returned for chaining.
     */
    public GetVmImageListInData setVmIds(String[] vmIds) {
        VmIds = vmIds.clone();
        return this;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
