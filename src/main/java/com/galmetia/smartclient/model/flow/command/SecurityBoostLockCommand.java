/*
 * BT security boost lock. It skips when the scooter is already locked, otherwise picks a path from
 * the feature flag logged as hasKeyFob. With it, the command validates the boost, waits for
 * reconnect and confirms the Lock state. Without it, it sets the BT switch. The Boolean that comes
 * out decides Success or Failure.
 */
package com.galmetia.smartclient.model.flow.command;

import app.log.AppLog;
import app.util.Outcome;

import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.task.ScooterTaskProvider;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;

import scooter.domain.ScooterEvent;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public class SecurityBoostLockCommand extends BtCommand<Boolean> {

    /**
     * true succeeds; false, e.g. from setBtSwitch, gives a Failure carrying false.
     */
    private void checkStatus(boolean result) {
        AppLog.debugTagged("SecurityBoostLock", "checkStatus : " + result);
        finish(result
                ? new Outcome.Success<>(true)
                : new Outcome.Failure<>("Check status failed...", false));
    }

    private Single<Boolean> lockWithStatusCheck(boolean isHandleLock) {
        // A state other than Lock becomes an error, so this path never emits false and its
        // failures reach onError.
        return CommandHelper.sendAndWaitReconnect(() -> ScooterServiceBinder.getInstance().validateSecurityBoostSync(isHandleLock))
                .flatMap(result -> CommandHelper.getScooterState())
                .flatMap(result -> result == ScooterEvent.Lock
                        ? Single.just(Boolean.TRUE)
                        : Single.error(new Throwable("Check status failed...")));
    }

    /**
     * Both paths use the handle-lock flag read once in execute.
     */
    private SingleSource<Boolean> selectLockPath(boolean handleLock, Boolean hasKeyFob) {
        return hasKeyFob
                ? lockWithStatusCheck(handleLock)
                : ScooterTaskProvider.setBtSwitch(handleLock);
    }

    private void onError(Throwable throwable) {
        AppLog.debugTagged("SecurityBoostLock", "onError : " + throwable.getMessage());
        // Errors carry a null value, unlike a false result, which carries false.
        finish(new Outcome.Failure<>(throwable.getMessage(), null));
    }

    @Override
    public Boolean execute() {
        // Already-locked short circuit reports Success without any BT traffic.
        if (ScooterServiceBinder.getInstance().isScooterLockedConnect()) {
            AppLog.debugTagged("SecurityBoostLock", "command:skip (already locked)");
            finish(new Outcome.Success<>(true));
            return false;
        }

        boolean isHandleLock = AppConfig.isHandleLock();
        AppLog.debugTagged("SecurityBoostLock", "is HandleLock " + (isHandleLock ? "On" : "Off"));

        // Single.just evaluates the feature flag immediately when execute runs, before
        // subscription.
        Single
                .just(CustomizeMgr.getInstance().hasAppFeature(15))
                .doOnSuccess(hasKeyFob -> AppLog.debugTagged("SecurityBoostLock", "hasKeyFob : " + hasKeyFob))
                .flatMap(hasKeyFob -> selectLockPath(isHandleLock, hasKeyFob))
                .subscribe(this::checkStatus, this::onError);

        return false;
    }

}
