/*
 * Holds a riding-profile list response with a cache time and a BatterySwapCount, read from and
 * written to JSON through JsonUtils. sortRidingProfileData puts the RidingProfiles array into its
 * natural order in place.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.Arrays;

import org.joda.time.DateTime;

public class GetRidingProfileListOutData {
    @Expose
    public RidingProfileData[] RidingProfiles;
    @Expose
    public DateTime CachedTime;
    @Expose
    public int BatterySwapCount;

    public GetRidingProfileListOutData() {
    }

    public static GetRidingProfileListOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetRidingProfileListOutData.class);
    }

    public void sortRidingProfileData()
    {
        try
        {
            // A null or empty array is left as it is.
            if(RidingProfiles==null){
                return;
            }
            if(RidingProfiles.length<=0){
                return;
            }

            // This relies on RidingProfileData being Comparable. A ClassCastException, or any
            // exception from compareTo, is caught below and only printed.
            Arrays.sort(RidingProfiles);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }


    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
