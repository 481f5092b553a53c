/*
 * Task that passes a scooter id and nickname from NicknameParams to the repository's
 * unbindScooterWithCode and reports only the returned int code in a WebResult.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.util.UUID;

public class UpdateScooterNicknameTask extends WebApiTask2 {
    public static class NicknameParams{
        public String nickname;
        public UUID scooterId;

        public static NicknameParams create(String nn, UUID scooterId) {
            NicknameParams params = new NicknameParams();
            params.nickname = nn;
            params.scooterId = scooterId;
            return params;
        }
    }

    public UpdateScooterNicknameTask(ApplicationComponent applicationComponent, NicknameParams param,
                                     Callback callback) {
        super(applicationComponent, 1017, param, callback);
    }

    @Override
    protected Object runTask(TokenData token, Object param) {
        // param must be a non-null NicknameParams, or the cast or field access throws; the result
        // carries no data, only the code as its error code.
        NicknameParams nicknameParams = (NicknameParams)param;

        int code = getRepository().unbindScooterWithCode(token, nicknameParams.scooterId,
                nicknameParams.nickname);
        WebResult out = new WebResult<>();
        out.setErrorCode(code);

        return out;
    }
}
