/*
 * Root of the feature tree, mapping each fixed JSON key to a typed node; @SerializedName lets
 * field names differ from keys, as with "home" filling configurationFeed and "GNFirst" filling
 * gnFirst. Nodes with sub-features use subclasses carrying a meta object, while the last four are
 * plain ItemConfiguration. Any key absent from the JSON leaves its field null, which is why
 * readers go through ItemConfiguration's null-tolerant helpers.
 */
package com.galmetia.smartclient.global.service.configuration;

import json.JsonHelper;

import com.galmetia.smartclient.global.service.ItemConfiguration;
import com.galmetia.smartclient.global.service.configuration.map.Map;
import com.galmetia.smartclient.global.service.configuration.my_account.MyAccount;
import com.galmetia.smartclient.global.service.configuration.support.Support;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Configuration {

    @Expose
    @SerializedName("achievement")
    public Achievement achievement;

    @Expose
    @SerializedName("home")
    public ConfigurationFeed configurationFeed;

    @Expose
    @SerializedName("map")
    public Map map;

    @Expose
    @SerializedName("myAccount")
    public MyAccount myAccount;

    @Expose
    @SerializedName("support")
    public Support support;

    @Expose
    @SerializedName("scooter")
    public Scooter scooter;

    @Expose
    @SerializedName("GNFirst")
    public GnFirst gnFirst;

    @Expose
    @SerializedName("vmlite")
    public ItemConfiguration vmlite;

    @Expose
    @SerializedName("extendedWarranty")
    public ItemConfiguration extendedWarranty;

    @Expose
    @SerializedName("maintenance")
    public ItemConfiguration maintenance;

    @Expose
    @SerializedName("fetchScooterEngineStatus")
    public ItemConfiguration fetchScooterEngineStatus;

    /**
     * Expects the configuration object itself at the top level, not nested under a "configuration"
     * key as Service.fromJson does.
     */
    public static Configuration fromJson(String json) {
        return JsonHelper.fromJson(json, Configuration.class);
    }
}
