/*
 * Task that sends one integer value for a scooter to the repository's setEulaState, taking the
 * scooter id and the value from a ScooterIntParams.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.util.UUID;

public class ScooterIntSettingTask extends WebApiTask2 {
    public static class ScooterIntParams{
        public UUID scooterId;
        public int settingValue;

        public static ScooterIntParams create(UUID scooterId, int settingValue) {
            ScooterIntParams params = new ScooterIntParams();
            params.scooterId = scooterId;
            params.settingValue = settingValue;
            return params;
        }
    }

    public ScooterIntSettingTask(ApplicationComponent applicationComponent, ScooterIntParams param,
                            Callback callback) {
        super(applicationComponent, 1040, param, callback);
    }

    @Override
    protected Object runTask(TokenData token, Object param) {
        ScooterIntParams iParam = (ScooterIntParams)param;
        // Returns the repository result unchanged instead of wrapping a code in a WebResult; param
        // must be a non-null ScooterIntParams.
        return getRepository().setEulaState(token, iParam.scooterId, iParam.settingValue);
    }
}
