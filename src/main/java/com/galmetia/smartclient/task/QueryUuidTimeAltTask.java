/*
 * Runs a UUID-and-time message-service query as a web API task. It takes the UUID and time from
 * UuidTimeAltParams and returns the web API result unchanged, for the base task to route to its
 * callback.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.util.UUID;

import org.joda.time.DateTime;

public class QueryUuidTimeAltTask extends WebApiTask2 {

    public static class UuidTimeAltParams {
        public UUID uuid;
        public DateTime time;

        public static UuidTimeAltParams of(UUID uuid, DateTime time) {
            UuidTimeAltParams params = new UuidTimeAltParams();
            params.uuid = uuid;
            params.time = time;
            return params;
        }
    }

    public QueryUuidTimeAltTask(ApplicationComponent component, UuidTimeAltParams params, Callback callback) {
        // Uses task id 1014, the same as QueryUuidTimeTask, so while either one is running a start
        // of the other is skipped by the base task.
        super(component, 1014, params, callback);
    }

    @Override
    protected Object runTask(TokenData token, Object argument) {
        UuidTimeAltParams params = (UuidTimeAltParams)argument;
        App app = (App)AppConfig.getInstance().getContext();
        return app.getWebApi().getMsgService(token, params.uuid, params.time);
    }
}
