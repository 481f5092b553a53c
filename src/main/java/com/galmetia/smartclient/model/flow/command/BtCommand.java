/*
 * Base for asynchronous BT commands. deliver stores the callback and starts execute, ignoring its
 * return value. The subclass reports the outcome later by calling finish.
 */
package com.galmetia.smartclient.model.flow.command;

import app.log.AppLog;
import app.util.Outcome;

import com.galmetia.smartclient.model.command.Command;

import java.util.concurrent.TimeUnit;

public abstract class BtCommand<T> extends Command<T> {
    public static final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;

    /**
     * Set only in deliver; finish called before deliver does nothing.
     */
    private Callback<T> callback;

    public BtCommand() {
        super(Transport.BT);
    }

    @Override
    protected void deliver(@androidx.annotation.NonNull Callback<T> callback) {
        this.callback = callback;
        execute();
    }

    protected void finish(Outcome<T> result) {
        AppLog.debugTagged("BtCommand", "onFinish : " + result);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    public Outcome<T> handleResult(T result) {
        // Not reached through deliver here, since results go through finish; the null return is
        // not an Outcome.
        AppLog.debugTagged("BtCommand", "BtCommand deprecation handleResult please call onFinish a");
        return null;
    }
}
