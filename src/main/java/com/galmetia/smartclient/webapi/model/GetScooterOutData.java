/*
 * Flat response describing one scooter: its Id, State, Lmd and Lmt numbers, asset URL and
 * snapshot, battery count, plan level, model, colour code, SnapTime, BtMac bytes, two feature byte
 * arrays and a Settings string. All fields are public and moved to and from JSON by JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;

public class GetScooterOutData {
    @Expose
    public UUID Id;

    @Expose
    public int State;

    @Expose
    public long Lmd;

    @Expose
    public int Lmt;

    @Expose
    public String AssetsUrl;

    @Expose
    public AssetSnap AssetSanp;

    @Expose
    public int BatteryCount;

    @Expose
    public int PlanLv;

    @Expose
    public ScooterModel ScooterModel;

    @Expose
    public String ColorCode;

    @Expose
    public DateTime SnapTime;

    @Expose
    public byte[] BtMac;

    @Expose
    public byte[] FwFeature;

    @Expose
    public byte[] AppFeature;

    /**
     * Kept as a raw string; nothing in this class parses it.
     */
    @Expose
    public String Settings;

    public GetScooterOutData() {
    }

    public static GetScooterOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetScooterOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
