/*
 * Request body for the holiday query: it carries only the token inherited from AuthBase, which the
 * constructor sets, and JsonUtils serializes the whole object.
 */
package com.galmetia.smartclient.webapi.model.holiday;

import com.galmetia.smartclient.device.JsonSerializable;
import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.webapi.model.AuthBase;
import com.galmetia.smartclient.webapi.model.TokenData;

public class GetHolidayInData extends AuthBase implements JsonSerializable {

    public GetHolidayInData(TokenData tokenData) {
        this.TokenData = tokenData;
    }

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
