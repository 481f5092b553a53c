/*
 * Authenticated, cache-aware request whose body can carry a fixed DummyData block. setupDummyMode
 * switches that block on or off before the request is serialized through JsonHelper.
 */
package com.galmetia.smartclient.webapi.request;

import json.JsonHelper;

import com.galmetia.smartclient.webapi.model.AuthBase;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import contract.CacheAware;

public class CampaignGameRequest extends AuthBase implements CacheAware {

    @Expose
    @SerializedName("DummyData")
    DummyData dummyData;

    public void setupDummyMode(boolean isDummyMode) {
        // Passing true always creates a fresh block with phase 1 and team "green". Passing false
        // clears the block.
        if (isDummyMode)
            dummyData = new DummyData();
        else
            dummyData = null;
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }

    private static class DummyData {
        @Expose
        @SerializedName("EventPhase")
        int eventPhase = 1;

        @Expose
        @SerializedName("TeamName")
        String teamName = "green";
    }
}
