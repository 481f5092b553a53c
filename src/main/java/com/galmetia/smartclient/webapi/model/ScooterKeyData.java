/*
 * Bundles a scooter's id, firmware version, key and pairing details, key-change result codes and
 * last parking location. The whole bundle converts to and from JSON through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import android.location.Location;

import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class ScooterKeyData {

  @Expose public UUID ScId;
  @Expose public FWVersionData FWver;
  @Expose public String DeviceKey;
  @Expose public String BlePairedId;
  @Expose public String mc;
  @Expose public String ScIdHash;

  @Expose public int ChangeKeyResult;

  @Expose public int EcuSupportChangeKey;

  @Expose public long ClassicBtPaired;

  @Expose public boolean isBlePairedNotify;

  /**
   * This is a boxed Boolean, so it stays null when the value is never set, unlike the primitive
   * flags, which default to false.
   */
  @Expose public Boolean parkingLocationIsEstimate;
  @Expose public Location parkingLocation;

  public String toJson() {
    return JsonUtils.toJson(this);
  }

  public static ScooterKeyData fromJson(String json) {
    return JsonUtils.fromJson(json, ScooterKeyData.class);
  }

}
