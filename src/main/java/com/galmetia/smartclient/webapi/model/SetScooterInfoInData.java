/*
 * Request that sends a scooter id and a pair id on top of the AuthBase fields, serialized through
 * the overriding toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class SetScooterInfoInData extends AuthBase {

  @Expose public UUID ScooterId;
  @Expose public String PairId;

  @Override public String toJson() {
    return JsonUtils.toJson(this);
  }
}
