/*
 * Gson model that pairs a scooter UUID with the EcuBtVer byte array, converted to and from JSON by
 * JsonUtils. The constructor and getEcuBt share that array without copying it.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class ScooterData2 implements Comparable<ScooterData> {
    @Expose
    private UUID Id;

    @Expose
    private byte[] EcuBtVer;
    public ScooterData2(UUID id, byte[] ecuBtVer) {
        Id = id;
        EcuBtVer = ecuBtVer;
    }

    public byte[] getEcuBt() {
        return EcuBtVer;
    }

    public static ScooterData2 fromJson(String jsonString){
        return JsonUtils.fromJson(jsonString, ScooterData2.class);
    }

    public String toJson(){

        return JsonUtils.toJson(this);
    }

    @Override
    public int compareTo(ScooterData scooterData) {
        return 0;
    }

}
