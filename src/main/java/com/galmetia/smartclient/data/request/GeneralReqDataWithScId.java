/*
 * Request payload that adds a scooter UUID to the OAuth2 token held by GeneralRequestData. The
 * token getter override only delegates to the parent.
 */
package com.galmetia.smartclient.data.request;

import com.galmetia.smartclient.webapi.model.OAuth2TokenData;

import java.util.UUID;

public class GeneralReqDataWithScId extends GeneralRequestData {
    public final UUID scooterID;

    public GeneralReqDataWithScId(OAuth2TokenData token, UUID scooterID) {
        super(token);
        this.scooterID = scooterID;
    }

    @Override
    public OAuth2TokenData getOAuth2TokenData() {
        return super.getOAuth2TokenData();
    }

    public UUID getScooterID() {
        return scooterID;
    }
}
