/*
 * Fetches firmware info for one scooter. The scooter id and code are kept in fields instead of the
 * task input, which is null, and runTask reads them when it calls getScooterFwInfo.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.util.UUID;

public class GetScooterStatusTask extends WebApiTask2 {
    protected String code;
    protected UUID scooterId;

    public GetScooterStatusTask(ApplicationComponent applicationComponent, UUID scooterId, String code, Callback callback) {
        super(applicationComponent, 1044, null, callback);
        this.scooterId = scooterId;
        this.code = code;
    }

    @Override protected Object runTask(TokenData tokenData, Object inputData) {
        return getRepository().getScooterFwInfo(tokenData, scooterId, code);
    }

}
