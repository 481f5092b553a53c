/*
 * Request body for the force-update check, carrying an int BuildNumber and an OSType string on top
 * of AuthBase, written out with toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GetAppForceUpdateInData extends AuthBase {

    @Expose
    public int BuildNumber;
    @Expose
    public String OSType;


    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
