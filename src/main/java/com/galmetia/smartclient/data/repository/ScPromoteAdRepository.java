/*
 * Loads the scooter promotion ad through a NetworkBoundResource that combines a cached copy in
 * AppSession with a token-authenticated server call. The cached response is kept under a fixed key
 * and refetched when stale or when a refresh is requested. Callers get only the first ad, or an
 * empty ad object when the response has no data.
 */
package com.galmetia.smartclient.data.repository;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.auth.TokenProvider;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.webapi.NetworkBoundResource;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.request.ScPromoteAdRequest;
import com.galmetia.smartclient.webapi.response.ScPromoteAdResponse;

import retrofit2.Response;

import vb.q_2;

public class ScPromoteAdRepository {
    private static String TAG = "ScPromoteAdRepository";

    /**
     * saveData writes under the same key getFromCache reads, so a saved response serves later
     * calls until its cacheTime passes.
     */
    private final NetworkBoundResource<ScPromoteAdResponse.ScPromoteAdResponseData, ScPromoteAdResponse> networkBoundResource
            = new NetworkBoundResource<ScPromoteAdResponse.ScPromoteAdResponseData, ScPromoteAdResponse>() {

        @Override
        protected q_2<Response<ScPromoteAdResponse>> createCall() {
            return TokenProvider.getTokenData()
                    .C((tokenData) -> createRequest(tokenData))
                    .y((request) -> App.getDIComponent().goServer()
                            .getScPromoteAd(request));
        }

        @Override
        protected q_2<ScPromoteAdResponse.ScPromoteAdResponseData> wrapResponse(q_2<ScPromoteAdResponse> singleApiResponse) {
            return singleApiResponse.C((response)
                    -> ScPromoteAdRepository.this.wrapResponse(response));
        }

        @Override
        protected ScPromoteAdResponse getFromCache() {
            return AppSession.getInstance().getCacheData("UserData_scooter_promote_ad", ScPromoteAdResponse.class);
        }

        @Override
        protected void saveData(ScPromoteAdResponse response) {
            AppSession.getInstance().putCacheData("UserData_scooter_promote_ad", response.toJson());
        }

        // Same freshness rule as the network stats cache: reload, no cached response, no cacheTime
        // or a past cacheTime all trigger a fetch.
        @Override
        protected boolean shouldFetch(boolean reload, ScPromoteAdResponse response) {
            return reload || response == null ||
                    response.cacheTime == null || response.cacheTime.isBeforeNow();
        }
    };

    /**
     * The request carries only the access token taken from the OAuth2 token data.
     */
    private ScPromoteAdRequest createRequest(OAuth2TokenData tokenData) {
        ScPromoteAdRequest request = new ScPromoteAdRequest();
        request.setTokenData(tokenData.getAccessTokenData());
        return request;
    }

    private ScPromoteAdResponse.ScPromoteAdResponseData wrapResponse(ScPromoteAdResponse response) {
        // When hasData() is true only the first element of adList is returned and any further ads
        // are dropped. Otherwise a new empty ScPromoteAdResponseData is returned instead of null.
        return response.hasData()?response.adList.get(0):new ScPromoteAdResponse.ScPromoteAdResponseData();
    }

    public q_2<ScPromoteAdResponse.ScPromoteAdResponseData> fetchData(boolean refresh) {
        return networkBoundResource.get(refresh);
    }
}
