/*
 * Task that passes the token to the repository's getEulaState and returns that call's result
 * unchanged; it takes no parameter of its own.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.webapi.model.TokenData;

public class GetPairingInfoTask extends WebApiTask2 {

    public GetPairingInfoTask(ApplicationComponent applicationComponent, Callback callback) {
        super(applicationComponent, 1039, null, callback);
    }

    @Override
    protected Object runTask(TokenData token, Object param) {
        return getRepository().getEulaState(token);
    }
}
