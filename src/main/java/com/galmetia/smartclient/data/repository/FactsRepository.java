/*
 * Loads network statistics for a caller-chosen list of integer type codes, using a
 * NetworkBoundResource that combines a cached copy in AppSession with a token-authenticated server
 * call. fetchData hands control to that resource. It asks shouldFetch whether the cache is usable
 * and, on a network result, calls saveData to refresh the cache. Responses are unwrapped to their
 * stats data, and an empty stats object stands in when the server returns none.
 */
package com.galmetia.smartclient.data.repository;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.auth.TokenProvider;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.webapi.NetworkBoundResource;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.request.GGRNetworkStatsRequest;
import com.galmetia.smartclient.webapi.response.GGRNetworkStatsResponse;

import java.util.List;

import retrofit2.Response;

import vb.q_2;

public class FactsRepository {
    public static final int TYPE_VM_RACKS = 0;
    public static final int TYPE_CO2_SAVED = 1;
    private static String TAG = "FactsRepository";

    /**
     * Holds the caller's list as given, so later changes to that list show up in the next request.
     */
    private final List<Integer> queryList;

    /**
     * Built in a field initializer before the constructor runs. This is fine because createRequest
     * reads queryList only when createCall runs, by which time the constructor has set it.
     */
    private final NetworkBoundResource<GGRNetworkStatsResponse.NetworkStatsData, GGRNetworkStatsResponse> networkBoundResource
            = new NetworkBoundResource<GGRNetworkStatsResponse.NetworkStatsData, GGRNetworkStatsResponse>() {
        @Override
        protected q_2<Response<GGRNetworkStatsResponse>> createCall() {
            return TokenProvider.getTokenData()
                    .C((tokenData) -> createRequest(tokenData))
                    .y((request) -> App.getDIComponent().goServer()
                            .getNetworkStats(request));
        }

        @Override
        protected q_2<GGRNetworkStatsResponse.NetworkStatsData> wrapResponse(q_2<GGRNetworkStatsResponse> singleApiResponse) {
            return singleApiResponse.C((response)
                    -> FactsRepository.this.wrapResponse(response));
        }

        @Override
        protected GGRNetworkStatsResponse getFromCache() {
            return AppSession.getInstance().getCacheData("UserData_ggr_network_stats", GGRNetworkStatsResponse.class);
        }

        // Fetch when the caller asks to reload, when nothing is cached, or when the cached copy
        // has no cacheTime or that time has passed. With reload false and a cacheTime still in the
        // future, the cached response is used.
        @Override
        protected boolean shouldFetch(boolean reload, GGRNetworkStatsResponse response) {
            return reload || response == null ||
                    response.cacheTime == null || response.cacheTime.isBeforeNow();
        }

        @Override
        protected void saveData(GGRNetworkStatsResponse response) {
            AppSession.getInstance().putCacheData("UserData_ggr_network_stats", response.toJson());
        }
    };


    public FactsRepository(List<Integer> inputTypes) {
        queryList = inputTypes;
    }

    private GGRNetworkStatsRequest createRequest(OAuth2TokenData tokenData) {
        return new GGRNetworkStatsRequest(tokenData.getAccessTokenData(), queryList);
    }

    private GGRNetworkStatsResponse.NetworkStatsData wrapResponse(GGRNetworkStatsResponse response) {
        // Returns a new empty NetworkStatsData instead of null when the response has no data, so
        // callers need no null check.
        return response.hasData()?response.statsData:new GGRNetworkStatsResponse.NetworkStatsData();
    }

    public q_2<GGRNetworkStatsResponse.NetworkStatsData> fetchData(boolean refresh) {
        return networkBoundResource.get(refresh);
    }
}
