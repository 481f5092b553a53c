/*
 * Wraps a paired check in a Single that runs on subscription: it reads the default scooter and
 * emits whether the binder reports pairing with that scooter's BT MAC.
 */
package com.galmetia.smartclient.btservice.task;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.ScooterData;

import app.log.AppLog;

import io.reactivex.Single;

/**
 * Check whether target scooter is paired.
 */
public class CheckBtPairedTask extends BaseTask<Boolean>  {

    static Single<Boolean> queryBtPaired() {
        return Single.create(emitter -> {
            ScooterData scooter = AppConfig.getInstance().getDefScooter();
            // With no default scooter, the Single fails with WithOutDefaultScooter and no pairing
            // check is made.
            if (scooter == null) {
                emitter.onError(new GalmetiaException.WithOutDefaultScooter());
                return;
            }
            boolean isPaired = ScooterServiceBinder.getInstance().isPairedWithMac(scooter.getBtMac());
            AppLog.debugTagged("CheckIsBTPairedSingle", "isPaired<" + isPaired + ">");
            emitter.onSuccess(isPaired);
        });
    }

}
