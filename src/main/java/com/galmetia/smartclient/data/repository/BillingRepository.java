/*
 * Wraps a blocking billing-record web call in an RxJava Single. Each subscription fetches the web
 * client from the application context and obtains a valid OAuth2 token. It then emits either the
 * response data or an error.
 */
package com.galmetia.smartclient.data.repository;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.response.GetBillingRecordResponse;

import java.util.UUID;

import io.reactivex.Single;

public class BillingRepository {
    public static Single<GetBillingRecordResponse> getBillingRecord(UUID ridingId) {
        // Single.create adds no scheduler, so the network call runs on whatever thread subscribes
        // unless the caller adds subscribeOn.
        return Single.create(emitter -> {
            WebApiClient webApi = ((App)AppConfig.getInstance().getContext()).getWebApi();
            OAuth2TokenData oAuth2TokenData = Utils.getValidToken();
            // The token object and its access token must both exist, or the request is never sent.
            if (oAuth2TokenData != null && oAuth2TokenData.getAccessTokenData() != null) {
                WebResult<GetBillingRecordResponse> result = webApi.getBillingRecord(oAuth2TokenData.getAccessTokenData(), ridingId);
                // Success needs a non-null result whose error code is 0; a null result or any
                // other code becomes an error without the server's detail.
                if (result != null && result.getError().getCode() == 0) {
                    emitter.onSuccess(result.getData());
                } else {
                    emitter.onError(new Throwable("webApi.getBillingRecord error"));
                }
            } else {
                emitter.onError(new Throwable("token data is null"));
            }
        });
    }
}
