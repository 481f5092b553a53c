/*
 * Response for the holiday query, kept as a CachedResult and converted to and from JSON through
 * JsonUtils. Its only payload is one Xmas entry, which getXmas returns as stored, with no empty
 * default.
 */
package com.galmetia.smartclient.webapi.model.holiday;

import com.galmetia.smartclient.device.JsonProvider;
import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.webapi.model.CachedResult;
import com.google.gson.annotations.Expose;

public class GetHolidayOutData extends CachedResult implements JsonProvider {


    @Expose
    private Xmas Xmas;

    public static GetHolidayOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetHolidayOutData.class);
    }

    public Xmas getXmas() {
        return this.Xmas;
    }

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
