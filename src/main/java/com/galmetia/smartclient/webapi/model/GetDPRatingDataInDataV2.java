/*
 * Second form of the DP rating request: the scooter id is a plain string, and it adds a list of VM
 * ids and a cache time, serialized by toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetDPRatingDataInDataV2  extends AuthBase {

    @Expose
    public String ScooterId;

    @Expose
    public String[] VmIdList;

    @Expose
    public DateTime CachedTime;

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
