/*
 * Runs a two-UUID request as a background web API task. The caller packs both UUIDs with
 * UuidPairParams.of, the base task hands them back to runTask, and the repository's integer code
 * becomes the task result.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.util.UUID;

public class GetByUuidsTask extends WebApiTask2 {

    public static class UuidPairParams {
        public UUID firstUuid;
        public UUID secondUuid;
        public static UuidPairParams of(UUID first, UUID second) {
            UuidPairParams params = new UuidPairParams();
            params.secondUuid = second;
            params.firstUuid = first;
            return params;
        }
    }

    public GetByUuidsTask(ApplicationComponent component, UuidPairParams params, Callback callback) {
        super(component, 1021, params, callback);
    }

    @Override
    protected Object runTask(TokenData token, Object argument) {
        UuidPairParams params = (UuidPairParams)argument;
        int errorCode = getRepository().transferScooter(token, params.firstUuid, params.secondUuid);
        // Only the error code is set, so a successful call reaches the callback's onSuccess with
        // null data.
        WebResult<Boolean> result = new WebResult<>();
        result.setErrorCode(errorCode);
        return result;
    }
}
