/*
 * Runs one scooter action as a BT-first command with an optional GTU fallback and publishes the
 * outcome through LiveData. execute marks the result Empty and starts a worker thread. The worker
 * picks a command, records its transport and delivers it with the shared callback. The callback
 * posts successes and GTU failures. On a BT failure it retries once over GTU when the scooter
 * supports it.
 */
package com.galmetia.smartclient.model.command;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.log.AppLog;
import app.util.Outcome;

import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.model.flow.command.BtCommand;
import com.galmetia.smartclient.model.gtu.command.GtuCommand;

/**
 * @param <T> BT/GTU支援的命令
 *
 * BT BLE connected -> BT command  -> success
 *                                 -> fail -> if (gtu == true) GTU command
 *                                            else  error
 *
 * BT BLE disconnected -> if (gtu == true) GTU command
 *                        else  error
 */
abstract class BaseFlow<T> {
    /**
     * Shared callback handed to every command, bound to onExecuteFinish in the constructor so
     * first-try and fallback results take the same path.
     */
    protected Command.Callback<T> callback;
    /**
     * Transport of the last dispatched command; it is set before deliver so a failure can be
     * routed to the BT or GTU handler.
     */
    private Command.Transport transport;

    /**
     * Starts as Placeholder; Empty means a run is in progress.
     */
    MutableLiveData<Outcome<T>> result = new MutableLiveData<>(new Outcome.Placeholder<>());

    public BaseFlow() {
        callback = this::onExecuteFinish;
    }

    abstract BtCommand<T> createBtCommand();
    abstract GtuCommand<T> createGtuCommand();

    /**
     * Outcomes that are neither Success nor Failure are only logged and leave result unchanged.
     */
    private void onExecuteFinish(Outcome o) {
        AppLog.debugTagged("BaseFlow", "onExecuteFinish : " + o);
        if (o instanceof Outcome.Success) {
            result.postValue(o);
        } else if (o instanceof Outcome.Failure) {
            handleCommandError((Outcome.Failure<T>) o);
        } else {
            AppLog.debugTagged("BaseFlow", "");
        }
    }

    private void handleCommandError(Outcome.Failure<T> e) {
        if (transport == Command.Transport.BT) {
            handleBtError(e);
        } else if (transport == Command.Transport.GTU) {
            handleGtuError(e);
        }
    }

    private void handleGtuError(Outcome.Failure<T> e) {
        AppLog.debugTagged("BaseFlow", "handleGtuCommandError : " + e);
        result.postValue(e);
    }

    private void handleBtError(Outcome.Failure<T> e) {
        AppLog.debugTagged("BaseFlow", "handleBtCommandError : " + e);
        // runCommand sets transport to GTU before delivering, so a second failure reaches
        // handleGtuError and is posted rather than retried.
        if (supportsGtu()) {
            runCommand(createGtuCommand());
        } else {
            result.postValue(e);
        }
    }

    /**
     * Order: BT when connected and the factory returns a command, then GTU if supported, else
     * null.
     */
    private Command<T> pickCommand() {
        if (isScooterConnected()) {
            if (createBtCommand() != null) {
                return createBtCommand();
            }
        }

        if (supportsGtu()) {
            return createGtuCommand();
        }

        return null;
    }

    protected boolean supportsGtu() {
        return ScooterFactory.getScooter().isSupportGtu();
    }

    private boolean isScooterConnected() {
        // Any status other than 0 counts as connected.
        return ScooterServiceBinder.getInstance().getBtBleConnectStatus() != 0;
    }

    private void dispatchCommand() {
        runCommand(pickCommand());
    }

    private void runCommand(Command<T> command) {
        if (command == null) {
            // A null command is reported as a Failure through the same callback path as real
            // results.
            callback.onResult(new Outcome.Failure<>("Command is null", null));
            return;
        }
        this.transport = command.getTransport();
        command.deliver(callback);
    }

    private void startWorker() {
        // Commands run off the caller's thread, which is why results are published with postValue.
        new Thread(this::dispatchCommand).start();
    }

    public LiveData<Outcome<T>> execute() {
        // While Empty, a run is already underway, so the same LiveData is returned without
        // starting another.
        if (result.getValue() instanceof Outcome.Empty) {
            return result;
        }
        // setValue is synchronous and, per LiveData, must be called on the main thread; it marks
        // the run as in progress before the worker starts.
        result.setValue(new Outcome.Empty<>());
        startWorker();
        return result;
    }

    public LiveData<Outcome<T>> getResult() {
        return result;
    }
}
