/*
 * Key request naming a scooter by UUID with two byte arrays, Number and NumberPlus;
 * GetFotaImageInData builds on it.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetKeyExtInData extends AuthBase {
    @Expose
    public UUID ScooterId;

    @Expose
    public byte[] NumberPlus;

    @Expose
    public byte[] Number;

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
