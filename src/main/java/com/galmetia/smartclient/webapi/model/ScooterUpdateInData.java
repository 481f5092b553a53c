/*
 * Request that carries a scooter id, snapshot times for data, wallet and faults, and asset and
 * maintenance-setting snapshots, on top of the AuthBase fields. Its toJson replaces the AuthBase
 * version so that all of these fields are serialized.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;

public class ScooterUpdateInData extends AuthBase {

    @Expose
    public UUID ScooterId;

    @Expose
    public DateTime DataSnapTime;

    @Expose
    public DateTime WalletSnapTime;

    @Expose
    public DateTime FaultSnapTime;

    @Expose
    public AssetSnap AssetSnap;

    @Expose
    public MaintenanceSettingKeep MaintenanceSettingKeep;

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
