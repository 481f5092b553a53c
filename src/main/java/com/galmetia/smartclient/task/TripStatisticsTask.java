/*
 * Uploads one trip statistics record through the repository and wraps the returned code as the
 * error code of an otherwise empty WebResult.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.galmetia.smartclient.webapi.model.TripStatisticsData;

public class TripStatisticsTask extends WebApiTask2 {

    public TripStatisticsTask(ApplicationComponent component, TripStatisticsParams params, Callback callback) {
        super(component, 1033, params, callback);
    }

    @Override
    protected Object runTask(TokenData token, Object body) {
        // body must be a TripStatisticsParams, normally made with of(); any other type makes this
        // cast throw ClassCastException.
        TripStatisticsParams params = (TripStatisticsParams) body;

        int res = getRepository().uploadTripStatistics(token, params.statistics);

        WebResult<Object> result = new WebResult<>();
        result.setErrorCode(res);

        return result;
    }

    public static class TripStatisticsParams {

        public TripStatisticsData statistics;

        public static TripStatisticsParams of(TripStatisticsData statistics){
            TripStatisticsParams params = new TripStatisticsParams();
            params.statistics = statistics;

            return params;
        }
    }
}
