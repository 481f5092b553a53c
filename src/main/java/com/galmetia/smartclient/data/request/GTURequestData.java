/*
 * Builds a GTURequestData by combining an access token with the default scooter's ID inside a q_2
 * chain. The chain fails with an exception when app feature 32 is off or when no default scooter
 * is present.
 */
package com.galmetia.smartclient.data.request;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.auth.AuthManager;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import com.galmetia.smartclient.customize.CustomizeMgr;

import vb.q_2;

public class GTURequestData {
    public final String token;
    public final String uuid;

    public GTURequestData(String uuid, String token) {
        this.uuid = uuid;
        this.token = token;
    }

    public static q_2<GTURequestData> getGtuRequestData() {
        return q_2.B(CustomizeMgr.getInstance().hasAppFeature(32))
                .y(aBoolean -> {
                    // Throws a plain Exception when the feature check yields false, so this lambda
                    // never reaches AuthManager.
                    if (!aBoolean) {
                        throw new Exception("Not Support Gtu");
                    }
                    return AuthManager.getInstance().C(OAuth2TokenData::accessTokenString);
                })
                .X(
                        q_2.B(new ScooterData[] {AppSession.getSession().getDefaultScooter()}).C(scooterDataArray -> {
                            if (scooterDataArray.length == 0 || scooterDataArray[0] == null) {
                                throw new GalmetiaException.WithOutDefaultScooter();
                            }
                            return scooterDataArray[0].getId();
                        }),
                        (s, uuid) -> new GTURequestData(uuid.toString(), s)
                );
    }

    /**
     * Prints uuid before token, each quoted.
     */
    @Override public String toString() {
        return "GTURequestData{" +
                "uuid='" + uuid + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
