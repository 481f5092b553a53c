/*
 * Sends a lock request, then blocks in executeCommand. execute is true only for a Success outcome,
 * and handleResult wraps that flag with newResult.
 */
package com.galmetia.smartclient.model.gtu.command;

import com.galmetia.shared.data.remote.responses.ScooterCommandDetail;
import com.galmetia.smartclient.model.AppConfig;

import app.util.Outcome;
import io.reactivex.Single;

public class LockCommand extends GtuCommand<Boolean> {

    @Override
    Single<Outcome<ScooterCommandDetail>> sendCommand(String accessToken, String scid) {
        // AppConfig.isHandleLock decides which repository call is used; both calls receive the
        // same token and scid.
        if (AppConfig.isHandleLock()) {
            return getRepository().handleLock(accessToken, scid);
        } else {
            return getRepository().lock(accessToken, scid);
        }
    }

    @Override
    public Boolean execute() {
        return isSuccess(executeCommand());
    }

    @Override
    public Outcome<Boolean> handleResult(Boolean val) {
        return newResult(val);
    }

    @Override
    protected String getCommandName() {
        return "GtuLockCommand";
    }

}
