/*
 * Task that calls the repository's getAppForceUpdate with the token and returns whatever it gives
 * back; it takes no parameter.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.webapi.model.TokenData;

public class GetSettingsTask extends WebApiTask2 {

    public GetSettingsTask(ApplicationComponent applicationComponent, Callback callback) {
        super(applicationComponent, 1038, null, callback);
    }

    @Override
    protected Object runTask(TokenData token, Object param) {
        Object res = getRepository().getAppForceUpdate(token);
        return res;
    }
}
