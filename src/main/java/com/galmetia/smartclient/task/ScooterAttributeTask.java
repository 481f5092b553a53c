/*
 * Task that sends a ScooterFaults setting for one scooter to the repository's updateScooterStatus
 * and reports only the returned status code. ScooterAttributeParams bundles the scooter id and the
 * setting, which are passed in at construction.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.model.ScooterFaults;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.util.UUID;

public class ScooterAttributeTask extends WebApiTask2 {
    public static class ScooterAttributeParams{
        public UUID scooterId;
        public ScooterFaults setting;

        public static ScooterAttributeParams create(UUID scooterId, ScooterFaults setting) {
            ScooterAttributeParams params = new ScooterAttributeParams();
            params.setting = setting;
            params.scooterId = scooterId;
            return params;
        }
    }

    public ScooterAttributeTask(ApplicationComponent applicationComponent,
                                ScooterAttributeParams param, Callback callback) {
        super(applicationComponent, 1016, param, callback);
    }

    @Override
    protected Object runTask(TokenData token, Object param) {
        // param must be the ScooterAttributeParams given to the constructor; any other type fails
        // the cast, and null fails on the field access.
        ScooterAttributeParams scooterAttributeParams = (ScooterAttributeParams)param;

        int code = getRepository().updateScooterStatus(token,
                scooterAttributeParams.scooterId, scooterAttributeParams.setting);
        // The WebResult carries only the code as its error code; no data is set.
        WebResult out = new WebResult<>();
        out.setErrorCode(code);

        return out;
    }
}
