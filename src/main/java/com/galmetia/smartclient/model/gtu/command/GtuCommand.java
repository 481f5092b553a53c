/*
 * Base class for commands sent over the GTU transport. A subclass supplies sendCommand, and
 * executeCommand turns it into a blocking call. executeCommand first fetches a valid access token
 * and reads the default scooter's id as the scid. It then subscribes to the Single that the
 * subclass returns and waits on resultLock until the observer signals or 30 seconds pass.
 * newResult and isSuccess convert between booleans and Outcome values for the subclasses' execute
 * and handleResult.
 */
package com.galmetia.smartclient.model.gtu.command;

import com.galmetia.shared.data.remote.responses.ScooterCommandDetail;
import com.galmetia.smartclient.App;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.command.Command;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.google.common.base.Strings;

import java.util.UUID;

import app.scooter.cache.ScooterStatusViewModel;
import app.util.Outcome;
import app.log.AppLog;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public abstract class GtuCommand<T> extends Command<T> {

    /**
     * Maps true to a Success holding true, and false to a Failure with a fixed message holding
     * false, so the flag can be read back from either case.
     */
    public static Outcome<Boolean> newResult(boolean isSuccess) {
        return isSuccess ? new Outcome.Success<>(isSuccess) : new Outcome.Failure<>("Something Wrong", isSuccess);
    }

    public GtuCommand() {
        super(com.galmetia.smartclient.model.command.Command.Transport.GTU);
    }

    private void log(String message) {
        AppLog.debug("[" + getCommandName() + "] " + message);
    }

    /**
     * Only a Success counts. A Failure, or the null that executeCommand returns on error or
     * timeout, gives false, because instanceof is false for null.
     */
    public static Boolean isSuccess(Outcome outcome) {
        return outcome instanceof Outcome.Success;
    }

    /**
     * Returns null both when no token is stored and when the stored one has expired, so callers
     * need only one empty check.
     */
    protected String getAccessToken() {
        OAuth2TokenData token = Utils.getValidToken();
        if (token == null) {
            return null;
        }
        if (token.isAccessTokenExpired()) {
            return null;
        }
        return token.accessTokenString();
    }

    protected Outcome<ScooterCommandDetail> executeCommand() {

        String accessToken = getAccessToken();

        String scid = null;

        // Stops before any request is made when no usable token exists.
        if (Strings.isNullOrEmpty(accessToken)) {
            return new Outcome.Failure<>("Token is null", null);
        }

        // A missing default scooter or a null id leaves scid null, and the command is still sent
        // with that null.
        if (AppConfig.getInstance().getDefScooter() != null) {
            UUID guid = AppConfig.getInstance().getDefScooter().getId();
            if (guid != null) {
                scid = guid.toString();
            } else {
                log("getId() is null");
            }
        }

        log("scid=" + scid);

        final Single<Outcome<ScooterCommandDetail>> o = sendCommand(accessToken, scid);
        // A null Single means the subclass sends nothing; the repository's current command result
        // is returned instead.
        if (o == null) {
            return (Outcome) getRepository().getCommandResult().getValue();
        }
        // Single-element arrays let the anonymous observer set values that this method reads after
        // the wait.
        final Outcome[] result = {null};
        final boolean[] done = {false};
        o.subscribe(new SingleObserver<Outcome<ScooterCommandDetail>>() {
            @Override
            public void onSubscribe(Disposable d) {
                log("onSubscribe");
            }

            @Override
            public void onSuccess(Outcome<ScooterCommandDetail> commandResultOutcome) {
                log("onSuccess\n commandResult " + result + ", onSuccess : " + commandResultOutcome);
                result[0] = commandResultOutcome;

                // Setting done under the lock pairs with the check before wait, so a signal that
                // fires before the wait begins is not lost.
                synchronized (resultLock) {
                    done[0] = true;
                    resultLock.notifyAll();
                }
            }

            @Override
            public void onError(Throwable e) {
                log("onError " + e.getMessage());
                // On error result stays null, so the caller receives null.
                synchronized (resultLock) {
                    done[0] = true;
                    resultLock.notifyAll();
                }
            }
        });

        // Blocks until the observer reports back or 30 seconds pass.
        synchronized (resultLock) {
            try {
                // Skips waiting when the observer already finished during subscribe.
                if (!done[0]) {
                    resultLock.wait(30 * 1000);
                }
            } catch (InterruptedException ex) {
                log("timeout...");
            }
        }
        // Null when the Single failed, gave no answer within 30 seconds, or the wait was
        // interrupted.
        return result[0];
    }


    protected ScooterStatusViewModel getRepository() {
        return App.getDIComponent().gtuRepository();
    }

    abstract Single<Outcome<ScooterCommandDetail>> sendCommand(String accessToken, String scid);

    protected String getCommandName() {
        return "GtuCommand";
    }

    /**
     * Monitor shared by the observer callbacks and the thread waiting in executeCommand; each
     * command instance has its own.
     */
    protected Object resultLock = new Object();
}
