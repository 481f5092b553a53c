package com.galmetia.smartclient.btservice.task;

import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.command.ScooterInfoCommand;

import app.log.AppLog;

import io.reactivex.Single;

/**
 * Task for obtaining scooter information
 * @param <T> Return result
 */
public abstract class GetScooterInfoTask<T> extends BaseTask<T>  {


    public static Single<ScooterInfoCommand> getScooterInfo() {
        // Emits an error only when the binder reports that the request was not sent. Otherwise the
        // result comes from the callback.
        return Single.create((emitter) -> {

            boolean ok = ScooterServiceBinder.getInstance()
                .requestScooterInfoDefault(cmd -> {
                    AppLog.debugTagged("GetScooterInfoTask", "onSuccess : " + cmd);
                    emitter.onSuccess(cmd);
                });

            if (!ok)
                emitter.onError(new Throwable("BTCommandGetInfo failed..."));
        });
    }



    /**
     * scanning targeted scooter information, then info will be returned by call back.
     * @param type target to get information.
     * @return  a Single which will emit scooter info, or an error when the command cannot be sent.
     */
    public static Single<ScooterInfoCommand> getScooterInfoByType(int type) {
        // Same as getScooterInfo, but type selects which information is requested and is also
        // logged.
        return Single.create((emitter) -> {
            boolean ok = ScooterServiceBinder.getInstance()
                .requestScooterInfoByType(cmd -> {
                    AppLog.debugTagged("GetScooterInfoTask", "onSuccess : " + cmd + "type : " + type);
                    emitter.onSuccess(cmd);
                }, type);
            if (!ok)
                emitter.onError(new Throwable("BTCommandGetInfo failed..."));
        });
    }

}
