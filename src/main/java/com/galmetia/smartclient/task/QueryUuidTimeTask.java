/*
 * Runs a UUID-and-time scooter message query as a web API task. runTask unpacks UuidTimeParams and
 * returns the result of getMsgScooter as it is.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.util.UUID;

import org.joda.time.DateTime;

public class QueryUuidTimeTask extends WebApiTask2 {

    public static class UuidTimeParams {
        public UUID uuid;
        public DateTime time;
        public static UuidTimeParams of(UUID uuid, DateTime time) {
            UuidTimeParams params = new UuidTimeParams();
            params.uuid = uuid;
            params.time = time;
            return params;
        }
    }

    public QueryUuidTimeTask(ApplicationComponent component, UuidTimeParams params, Callback callback) {
        // Shares task id 1014 with QueryUuidTimeAltTask.
        super(component, 1014, params, callback);
    }

    @Override
    protected Object runTask(TokenData token, Object argument) {
        UuidTimeParams params = (UuidTimeParams)argument;
        // The web API client comes from the App obtained as the application context, not from the
        // injected repository.
        App app = (App)AppConfig.getInstance().getContext();
        return app.getWebApi().getMsgScooter(token, params.uuid, params.time);
    }
}
