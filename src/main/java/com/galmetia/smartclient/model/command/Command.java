/*
 * Abstract command tagged with its transport; the default deliver runs execute synchronously,
 * converts the value with handleResult and passes that Outcome to the callback.
 */
package com.galmetia.smartclient.model.command;

import app.util.Outcome;

public abstract class Command<T> {
    private Transport transport;

    public interface Callback<T> {
        void onResult(Outcome<T> result);
    }
    public enum Transport {
        BT,
        GTU
    }

    abstract public T execute();
    abstract public Outcome<T> handleResult(T result);

    public Command(Transport transport) {
        this.transport = transport;
    }

    protected void deliver(@androidx.annotation.NonNull Callback<T> callback) {
        callback.onResult(handleResult(execute()));
    }

    public Transport getTransport() {
        return transport;
    }
}
