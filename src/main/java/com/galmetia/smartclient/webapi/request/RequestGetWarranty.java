/*
 * Scooter-specific request built from a token and a scooter id. It also sends the fixed string
 * "application/json" as an exposed Content-Type field.
 */
package com.galmetia.smartclient.webapi.request;

import com.galmetia.smartclient.webapi.model.TokenData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class RequestGetWarranty extends ScooterSpecifiedRequest {

    @Expose
    @SerializedName("Content-Type")
    private final String contentType;

    public RequestGetWarranty(TokenData token, UUID scooterId) {
        super(token, scooterId);
        contentType = "application/json";
    }
}
