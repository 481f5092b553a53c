/*
 * Task that passes a scooter id and model name from ModelNameParams to the repository's
 * submitScooterCommand and reports only the returned int code in a WebResult.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.util.UUID;

public class UpdateScooterModelTask extends WebApiTask2 {
    public static class ModelNameParams{
        public String modelName;
        public UUID scooterId;

        public static ModelNameParams create(String n, UUID scooterId, String modelName) {
            ModelNameParams params = new ModelNameParams();
            params.scooterId = scooterId;
            params.modelName = modelName;
            return params;
        }
    }

    public UpdateScooterModelTask(ApplicationComponent applicationComponent, ModelNameParams param,
                                  Callback callback) {
        super(applicationComponent, 1018, param, callback);
    }

    @Override
    protected Object runTask(TokenData token, Object param) {
        // param must be a non-null ModelNameParams; the WebResult gets the code as its error code
        // and no data.
        ModelNameParams nicknameParams = (ModelNameParams)param;

        int code = getRepository().submitScooterCommand(token, nicknameParams.scooterId, nicknameParams.modelName);
        WebResult out = new WebResult<>();
        out.setErrorCode(code);

        return out;
    }
}
