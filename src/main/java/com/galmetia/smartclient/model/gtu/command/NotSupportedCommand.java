package com.galmetia.smartclient.model.gtu.command;

import com.galmetia.shared.data.remote.responses.ScooterCommandDetail;

import app.util.Outcome;
import io.reactivex.Single;

/**
 * execute() returns null without sending anything, and handleResult always gives a "Not Support"
 * Failure carrying val.
 */
public class NotSupportedCommand<T> extends GtuCommand<T> {
    @Override
    public Outcome<T> handleResult(T val) {
        return new Outcome.Failure<>("Not Support", val);
    }

    @Override
    Single<Outcome<ScooterCommandDetail>> sendCommand(String accessToken, String scid) {
        return null;
    }

    @Override
    public T execute() {
        return null;
    }
}
