/*
 * Immutable holder for the OAuth2 token a request carries; subclasses add their own fields around
 * it.
 */
package com.galmetia.smartclient.data.request;

import com.galmetia.smartclient.webapi.model.OAuth2TokenData;

public class GeneralRequestData {
    private final OAuth2TokenData oAuth2TokenData;

    public GeneralRequestData(OAuth2TokenData oAuth2TokenData) {
        this.oAuth2TokenData = oAuth2TokenData;
    }

    public OAuth2TokenData getOAuth2TokenData() {
        return oAuth2TokenData;
    }

}
