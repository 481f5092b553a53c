/*
 * BT lock. It skips sending when the binder reports the scooter already locked. Otherwise it sends
 * the lock with the handle-lock setting, waits for the scooter to reconnect, then reads the state.
 * It succeeds only if that state is Lock.
 */
package com.galmetia.smartclient.model.flow.command;

import app.log.AppLog;
import app.util.Outcome;

import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.model.AppConfig;

import scooter.domain.ScooterEvent;

public class LockCommand extends BtCommand<Boolean> {

    private void checkStatus(ScooterEvent result) {
        AppLog.debugTagged("BtLockCommand", "checkStatus : " + result);
        // Any other state, e.g. Unlock, gives a Failure carrying false.
        finish(result == ScooterEvent.Lock
                ? new Outcome.Success<>(true)
                : new Outcome.Failure<>("Check status failed...", false));
    }

    private void onError(Throwable throwable) {
        // Errors carry a null value, unlike a wrong state, which carries false.
        finish(new Outcome.Failure<>(throwable.getMessage(), null));
    }

    @Override
    public Boolean execute() {
        // Already-locked short circuit reports Success without any BT traffic.
        if (ScooterServiceBinder.getInstance().isScooterLockedConnect()) {
            AppLog.debugTagged("BtLockCommand", "command:skip (already locked)");
            finish(new Outcome.Success<>(true));
            return false;
        }

        // Read once at execute time and captured by the send lambda.
        boolean isHandleLock = AppConfig.isHandleLock();
        AppLog.debugTagged("BtLockCommand", "is HandleLock " + (isHandleLock ? "On" : "Off"));

        // An error in the send, the reconnect wait or the state read, including any timeout, ends
        // in onError.
        CommandHelper.sendAndWaitReconnect(() -> ScooterServiceBinder.getInstance().doLock(isHandleLock))
                .flatMap(result -> CommandHelper.getScooterState())
                .subscribe(this::checkStatus, this::onError);

        return false;
    }

}
