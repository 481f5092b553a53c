/*
 * Sends a key and value to the server's EULA accept call through the App's web API rather than the
 * repository, and returns that call's result unchanged as the task result.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.TokenData;

public class WebApiTask extends WebApiTask2 {

    public WebApiTask(ApplicationComponent component, WebApiParams params, Callback callback) {
        super(component, 1046, params, callback);
    }

    @Override
    protected Object runTask(TokenData token, Object body) {
        WebApiParams params = (WebApiParams) body;
        return ((App)AppConfig.getInstance().getContext()).getWebApi().acceptAppEula(token, params.key, params.value);
    }

    public static class WebApiParams {
        public String key;
        public String value;
    }
}
