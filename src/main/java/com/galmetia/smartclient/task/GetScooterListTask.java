/*
 * Fetches the user profile from the repository under task id 1022; no input is passed, and runTask
 * returns the repository's result unchanged.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.webapi.model.TokenData;

public class GetScooterListTask extends WebApiTask2 {


    public GetScooterListTask(ApplicationComponent applicationComponent, Callback callback) {
        super(applicationComponent, 1022, null, callback);
    }

    @Override protected Object runTask(TokenData tokenData, Object inputData) {
        return getRepository().getUserProfile(tokenData);
    }

}
