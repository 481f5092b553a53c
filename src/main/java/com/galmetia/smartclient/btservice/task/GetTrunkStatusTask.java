/*
 * Wraps a scooter info request in a Single that emits whether the reply reports the trunk open, or
 * fails when the request cannot be sent.
 */
package com.galmetia.smartclient.btservice.task;

import com.galmetia.smartclient.btservice.ScooterServiceBinder;

import app.log.AppLog;

import io.reactivex.Single;

/**
 * Task for obtaining trunk status.
 */
public class GetTrunkStatusTask extends BaseTask<Boolean>  {


    /**
     * query opening status of trunk.
     * @return whether trunk is opening.
     */
    public static Single<Boolean> getTrunkStatus() {
        return Single.create((emitter) -> {
            boolean ok = ScooterServiceBinder.getInstance()
                .requestScooterInfoAlias(cmd -> {
                    AppLog.debugTagged("GetTrunkStatus", "onSuccess : " + cmd);
                    emitter.onSuccess(cmd.isTrunkOpen());
                });
            // This error covers only a request that was not sent; no timeout is applied in this
            // method.
            if (!ok) emitter.onError(new Throwable("Send command get trunk status failed..."));
        });
    }

}
