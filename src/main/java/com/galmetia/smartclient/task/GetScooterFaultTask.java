/*
 * Fetches fault data for one scooter, whose UUID is passed as the task input to the repository's
 * getScooterStatus. Besides the plain callback form, createSingle adapts the task into an RxJava
 * Single for reactive callers.
 */
package com.galmetia.smartclient.task;

import app.log.AppLog;
import com.galmetia.smartclient.data.wrapper.ErrorDataToException;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.model.ScooterFaults;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.util.UUID;

public class GetScooterFaultTask extends WebApiTask2 {

    public GetScooterFaultTask(ApplicationComponent applicationComponent, UUID scooterId, Callback callback) {
        super(applicationComponent, 1011, scooterId, callback);
    }

    /**
     * Single.create runs the lambda on each subscription, so every subscriber starts its own task
     * and request. A failure's ErrorData is turned into an exception by ErrorDataToException; if
     * that conversion throws, the thrown exception is emitted instead, so the Single still ends in
     * an error. Success casts the result to ScooterFaults before emitting it.
     */
    public static io.reactivex.Single<ScooterFaults> createSingle(ApplicationComponent applicationComponent, UUID scooterId) {
        return io.reactivex.Single.create(emitter ->
            new GetScooterFaultTask(applicationComponent, scooterId, new GetScooterFaultTask.Callback() {
                @Override
                public void onFail(ErrorData errorData) {
                    AppLog.debugTagged("GetScooterFaultTaskSingle", "onFail : " + errorData);
                    try {
                        emitter.onError(new ErrorDataToException().wrap(errorData));
                    } catch (Exception e) {
                        AppLog.debugTagged("GetScooterFaultTaskSingle", "catch GalmetiaException : " + e.getMessage());
                        emitter.onError(e);
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    AppLog.debugTagged("GetScooterFaultTaskSingle", "onSuccess : " + result);
                    emitter.onSuccess((ScooterFaults) result);
                }
            }
        ).execute());
    }

    @Override
    protected Object runTask(TokenData tokenData, Object inputData) {
        return getRepository().getScooterStatus(tokenData, (UUID) inputData);
    }


}
