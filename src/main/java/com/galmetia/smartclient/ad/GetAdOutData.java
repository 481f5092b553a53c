/*
 * Web API response for the ad list, read and written as JSON through JsonUtils. AdPagerAdapter
 * passes its AdList to AdManager.updateAds.
 */
package com.galmetia.smartclient.ad;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetAdOutData {

    @Expose
    public MobAdData[] AdList;

    @Expose
    public DateTime CachedTime;

    public static GetAdOutData fromJson(String s) { return JsonUtils.fromJson(s, GetAdOutData.class); }


    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
