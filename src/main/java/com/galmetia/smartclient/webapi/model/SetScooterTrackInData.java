/*
 * Request that uploads a scooter's track as a compressed byte array, keyed by scooter id, along
 * with the AuthBase fields.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class SetScooterTrackInData extends AuthBase {

    @Expose
    public UUID ScooterId;

    @Expose
    public byte[] CompressedTrack;

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
