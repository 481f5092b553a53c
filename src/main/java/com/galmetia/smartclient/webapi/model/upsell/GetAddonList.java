/*
 * Holds a cached list of add-ons, each with an id and a name. getAddonList returns the field as
 * stored, without the null substitution GetRate applies.
 */
package com.galmetia.smartclient.webapi.model.upsell;

import com.galmetia.smartclient.webapi.model.CachedResult;
import com.google.gson.annotations.Expose;

import contract.JsonResponse;

public class GetAddonList extends CachedResult implements JsonResponse {

    @Expose private Addon[] AddonList = new Addon[0];

    public Addon[] getAddonList() {
        return AddonList;
    }

    public static class Addon {

        @Expose public String AddonId = "";

        @Expose public String AddonName = "";
    }

}
