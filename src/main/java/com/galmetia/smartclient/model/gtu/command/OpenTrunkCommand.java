/*
 * Sends the request through the repository's openTrunk. execute blocks in executeCommand and
 * returns true only for a Success outcome, and handleResult wraps that flag with newResult.
 */
package com.galmetia.smartclient.model.gtu.command;

import com.galmetia.shared.data.remote.responses.ScooterCommandDetail;

import app.util.Outcome;
import io.reactivex.Single;

public class OpenTrunkCommand extends GtuCommand<Boolean> {
    @Override
    Single<Outcome<ScooterCommandDetail>> sendCommand(String accessToken, String scid) {
        return getRepository().openTrunk(accessToken, scid);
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
        return "GtuOpenTrunkCommand";
    }
}
