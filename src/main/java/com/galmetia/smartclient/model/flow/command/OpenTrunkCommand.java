/*
 * BT open-trunk. It sends the trunk command by a route chosen from the lock state, then polls the
 * trunk status until it reports open. It stores the resulting trunk state in the repository and
 * finishes. A BTCommandFailed error ends the flow, while other errors fall back to polling. A 10
 * second timeout bounds the whole chain.
 */
package com.galmetia.smartclient.model.flow.command;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.App;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.task.GetTrunkStatusTask;

import java.util.concurrent.TimeUnit;

import app.log.AppLog;
import app.maintenance.Resource;
import app.util.Outcome;
import app.validation.Validatable;

import scooter.domain.LockState;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.joda.time.DateTime;

public class OpenTrunkCommand extends BtCommand<Boolean> {

    private Single<Boolean> sendToScooter(boolean locked, Validatable sc) {
        AppLog.debugTagged("BtOpenTrunkCommand", "commandSingle use " + (locked ? "lock" : "unlock") + " flow.");
        // When locked, openTrunk runs once and a false result becomes BTCommandFailed; when
        // unlocked it is sent with a reconnect wait cut to 5 seconds, ahead of the helper's own
        // 10.
        return locked
                ? CommandHelper.waitForCondition(sc)
                .flatMap(result -> result
                        ? Single.just(true)
                        : Single.error(new GalmetiaException.BTCommandFailed()))
                : CommandHelper.sendAndWaitReconnect(sc)
                .timeout(5, TimeUnit.SECONDS);
    }

    private Single<Boolean> getTrunkStatus() {
        // Each read gets 2 seconds, retry repeats it without limit after any error, and the outer
        // 10 second timeout in execute ends the loop; polling runs on the io scheduler and
        // delivers on the main thread.
        return GetTrunkStatusTask.getTrunkStatus()
                .timeout(2, TimeUnit.SECONDS)
                .flatMap(trunkStatus -> {
                    AppLog.debugTagged("BtOpenTrunkCommand", "TrunkStatus : " + trunkStatus);
                    // false is turned into an error so the retry polls again.
                    return trunkStatus
                            ? Single.just(true)
                            : Single.error(new Exception("State not change"));
                })
                .doOnError(throwable -> AppLog.debugTagged("BtOpenTrunkCommand", "getTrunkStatus onError : " + throwable.getMessage()))
                .retry()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private boolean isCommandFailure(Throwable t) {
        return t instanceof GalmetiaException.BTCommandFailed;
    }

    private SingleSource<Boolean> sendTrunkCommand(Boolean locked) {
        return sendToScooter(locked, () -> ScooterServiceBinder.getInstance().openTrunk());
    }

    /**
     * The send result is ignored; the trunk is checked either way.
     */
    private SingleSource<Boolean> checkTrunk(Boolean event) {
        return getTrunkStatus();
    }

    /**
     * Only BTCommandFailed is passed on; timeouts and other errors go on to poll the trunk status.
     */
    private SingleSource<Boolean> recoverOnError(Throwable t) {
        return isCommandFailure(t) ? Single.error(t) : getTrunkStatus();
    }

    private void onTrunkOpened(Boolean opened) {
        AppLog.debugTagged("BtOpenTrunkCommand", "trunkOpened : " + opened);

        // The trunk state is stored with the current time before the outcome is reported.
        App
                .getDIComponent()
                .getBTScooterInfoRepository()
                .setTrunkState(new Resource<>(opened ? LockState.OPEN : LockState.CLOSED, DateTime.now()));

        finish(opened ? new Outcome.Success<>(true) : new Outcome.Failure<>("Trunk status : " + opened, opened));
    }

    @Override
    protected void finish(Outcome<Boolean> result) {
        AppLog.debugTagged("BtOpenTrunkCommand", "onFinish : " + result);
        super.finish(result);
    }

    @Override
    public Boolean execute() {
        // The lock state picks the send route, the status check follows, and only then are other
        // errors recovered. The timeout wraps all of this, so its TimeoutException goes straight
        // to onFailure.
        Single
                .just(ScooterServiceBinder.getInstance().isScooterLockedConnect())
                .flatMap(this::sendTrunkCommand)
                .flatMap(this::checkTrunk)
                .doOnError(t -> AppLog.debugTagged("BtOpenTrunkCommand", "Send command onError : " + t))
                .onErrorResumeNext(this::recoverOnError)
                .timeout(10, TimeUnit.SECONDS)
                .doOnError(t -> AppLog.debugTagged("BtOpenTrunkCommand", "Flow onError : " + t))
                .subscribe(this::onTrunkOpened, this::onFailure);

        // The return value is ignored by deliver; the outcome comes through finish.
        return true;
    }

    void onFailure(Throwable throwable) {
        // Failures carry false; a null message appears as the text null.
        finish(new Outcome.Failure<>("" + throwable.getMessage(), false));
    }

}
