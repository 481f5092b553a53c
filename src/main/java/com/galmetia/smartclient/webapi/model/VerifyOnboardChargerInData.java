/*
 * Verification request that sends a scooter id, a snapshot time, exchange data with its stated
 * length, a cipher and two random-number byte arrays.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class VerifyOnboardChargerInData extends AuthBase {

    @Expose
    public UUID ScooterId;

    @Expose
    public long SnapTime;

    /**
     * The length travels as its own field, and nothing here checks that it matches
     * ExchangeData.length.
     */
    @Expose
    public long ExchangeDataLen;

    @Expose
    public byte[] ExchangeData;

    @Expose
    public byte[] Cipher;

    @Expose
    public byte[] RandomNumA;

    @Expose
    public byte[] RandomNumB;

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
