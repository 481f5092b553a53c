/*
 * Turns the synchronous Utils.getValidToken lookup into an RxJava Single that runs on the io
 * scheduler and fails with "No valid token" when the lookup returns null.
 */
package com.galmetia.smartclient.auth;

import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class TokenProvider
{
    public static Single<OAuth2TokenData> loadValidToken()
    {
        return Single.<OAuth2TokenData>create(emitter ->
        {
            OAuth2TokenData tokenData = Utils.getValidToken();
            if (tokenData == null)
            {
                emitter.onError(new Exception("No valid token"));
                return;
            }

            emitter.onSuccess(tokenData);
        }).subscribeOn(Schedulers.io());
    }
}
