/*
 * Runs as web task 1019. A Body holding the scooter id and faults is passed through the base task
 * as its argument. runTask unpacks it, calls the repository's status update and wraps the returned
 * code in a new WebResult.
 */
package com.galmetia.smartclient.util.api;

import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.model.ScooterFaults;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.util.UUID;

/**
 * Uploads a scooter's faults. The result carries only the repository's status code.
 */
public class UpdateScooterFaultTask extends ApiTask {

    public static class Body {
        public UUID scooterId;
        public ScooterFaults faults;

        public static Body create(UUID scooterId, ScooterFaults faults) {
            Body body = new Body();
            body.scooterId = scooterId;
            body.faults = faults;
            return body;
        }
    }

    public UpdateScooterFaultTask(ApplicationComponent applicationComponent, Body body, Callback callback) {
        super(applicationComponent, 1019, body, callback);
    }

    @Override
    protected Object runTask(TokenData token, Object param) {
        Body body = (Body) param;
        int code = getRepository().updateScooterStatus(token, body.scooterId, body.faults);
        // A raw WebResult with only its error code set: callers read success or failure from that
        // code alone.
        WebResult out = new WebResult<>();
        out.setErrorCode(code);
        return out;
    }
}
