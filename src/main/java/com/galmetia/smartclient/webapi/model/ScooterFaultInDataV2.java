/*
 * Request body that adds a scooter id to the AuthBase fields, and is serialized whole by
 * JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class ScooterFaultInDataV2 extends AuthBase {

  @Expose public UUID ScooterId;


  public String toJson() {

    return JsonUtils.toJson(this);
  }
}
