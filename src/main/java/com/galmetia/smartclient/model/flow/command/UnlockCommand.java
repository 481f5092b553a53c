/*
 * BT unlock. It skips when the binder reports the scooter already unlocked. Otherwise it sends
 * unlock, waits for the scooter to reconnect, reads its state and succeeds only on Unlock. Errors,
 * including timeouts, give a Failure with a null value.
 */
package com.galmetia.smartclient.model.flow.command;

import app.log.AppLog;
import app.util.Outcome;

import com.galmetia.smartclient.btservice.ScooterServiceBinder;

import scooter.domain.ScooterEvent;

public class UnlockCommand extends BtCommand<Boolean> {

    private void checkStatus(ScooterEvent result) {
        AppLog.debugTagged("BtUnlockCommand", "checkStatus : " + result);
        // Any other state, e.g. Lock, gives a Failure carrying false.
        finish(result == ScooterEvent.Unlock
                ? new Outcome.Success<>(true)
                : new Outcome.Failure<>("Check status failed...", false));
    }

    private void onError(Throwable throwable) {
        AppLog.debugTagged("BtUnlockCommand", "onError : " + throwable);
        finish(new Outcome.Failure<>(throwable.getMessage(), null));
    }

    @Override
    protected void finish(Outcome<Boolean> result) {
        AppLog.debugTagged("BtUnlockCommand", "onFinish " + result);
        super.finish(result);
    }

    @Override
    public Boolean execute() {
        // Already-unlocked short circuit reports Success without any BT traffic.
        if (ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
            AppLog.debugTagged("BtUnlockCommand", "command:skip (already unlocked)");
            finish(new Outcome.Success<>(true));
            return false;
        }

        // The state is read only after the reconnect wait succeeds; any error on the way goes to
        // onError.
        CommandHelper.sendAndWaitReconnect(() -> ScooterServiceBinder.getInstance().doUnlock())
                .flatMap(result -> CommandHelper.getScooterState())
                .subscribe(this::checkStatus, this::onError);

        // The return value is ignored by deliver; the outcome comes through finish.
        return false;
    }

}
