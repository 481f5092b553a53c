package com.galmetia.smartclient.task;

import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.util.UUID;

/**
 * Fetches the tire list of one scooter and returns the repository result unchanged.
 */
public class GetScooterTireListTask extends WebApiTask2 {

    public GetScooterTireListTask(ApplicationComponent applicationComponent, UUID scooterId, Callback callback) {
        super(applicationComponent, 1053, scooterId, callback);
    }

    @Override
    protected Object runTask(TokenData token, Object param) {
        return getRepository().getScooterTireList(token, (UUID) param);
    }
}
