package com.galmetia.smartclient.auth;

import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;

import m.a.m_2;
import m.a.y.a;

public class TokenProvider
{
    /**
     * Emits the stored token, or fails with "No valid token" when Utils.getValidToken returns
     * null. After the error, nothing more is emitted.
     */
    public static m_2<OAuth2TokenData> loadValidToken()
    {
        return m_2.c(emitter ->
        {
            OAuth2TokenData tokenData = Utils.getValidToken();
            if (tokenData == null)
            {
                emitter.onError(new Exception("No valid token"));
                return;
            }

            emitter.onSuccess(tokenData);
        }).z(a.b());
    }
}
