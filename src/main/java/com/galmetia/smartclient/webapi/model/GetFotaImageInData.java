/*
 * Extends the GetKeyExtInData request with an FWVersion string, so the FOTA image call sends the
 * scooter and number fields too.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GetFotaImageInData extends GetKeyExtInData{

    @Expose
    public String FWVersion;

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
