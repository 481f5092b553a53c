/*
 * Weather provider list reply holding the providers and a cache time; unlike the other replies
 * here, its fromJson catches parse failures.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.util.Utils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

import app.log.AppLog;

public class GetProviderListOutData {

    @Expose
    public WeatherProvider[] ProviderList;
    @Expose
    public DateTime CachedTime;


    public static GetProviderListOutData fromJson(String json) {
        try {
            return JsonUtils.fromJson(json, GetProviderListOutData.class);
        }
        catch (Exception e) {
            AppLog.error(" GetProviderListOutData:fromJson:"+e+","+ Utils.getStackTrace(e));
            return null;
        }
    }


    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
