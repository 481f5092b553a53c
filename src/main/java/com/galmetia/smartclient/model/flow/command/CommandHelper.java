/*
 * Rx helpers shared by the BT commands. They read the scooter state, run a Validatable send step,
 * wait for the BLE link to come back after a command, and send a find-scooter command whose
 * completion is signalled through a packet callback. Each helper returns a Single that does its
 * work only when a command subscribes. Lock and unlock chain sendAndWaitReconnect into
 * getScooterState, while the find commands use sendCommandByTarget.
 */
package com.galmetia.smartclient.model.flow.command;

import app.log.AppLog;
import app.validation.Validatable;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.callback.ObjectCallback;
import com.galmetia.smartclient.btservice.task.GetScooterInfoTask;
import com.galmetia.smartclient.data.wrapper.BTCommandInfoToScooterStateEnum;
import com.galmetia.smartclient.util.Utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import scooter.domain.ScooterEvent;

import io.reactivex.Single;

class CommandHelper {
    /**
     * Maps the scooter info reply to a ScooterEvent through the wrapper and fails with a
     * TimeoutException if no reply arrives within 5 seconds.
     */
    static Single<ScooterEvent> getScooterState() {
        return GetScooterInfoTask
                .getScooterInfo()
                .map(new BTCommandInfoToScooterStateEnum()::wrap)
                .timeout(5, TimeUnit.SECONDS);
    }

    /**
     * Runs isValid once per subscription and emits its result; false is emitted only while the
     * subscriber is still attached, and an exception thrown by isValid is routed to onError by
     * Single.create.
     */
    static Single<Boolean> waitForCondition(Validatable command) {
        return Single.create(emitter -> {
            if (command.isValid()) {
                emitter.onSuccess(true);
            } else if (!emitter.isDisposed()) {
                emitter.onSuccess(false);
            }
        });
    }

    /**
     * Sends the command and waits for the scooter to reconnect.
     * @param command sent command
     * @return Boolean
     */
    static Single<Boolean> sendAndWaitReconnect(Validatable command) {
        // Holds the moment the connection watch starts so the reconnect time can be logged; an
        // AtomicLong because separate lambdas write and read it.
        final AtomicLong startTime = new AtomicLong();

        // A false send result becomes BTCommandFailed. A true one switches to isConnectedAsync,
        // whose first emission becomes the result. The 10 second timeout covers both the send and
        // the reconnect wait.
        return waitForCondition(command)
                .doOnSubscribe(sent -> AppLog.debugTagged("ReconnectInfo", "Command<" + command + "> send..."))
                .flatMap((Boolean sent) -> sent
                        ? ScooterServiceBinder.getInstance().isConnectedAsync()
                        .doOnSubscribe(connected -> {
                            // The timer starts only after the send step succeeded.
                            startTime.set(System.currentTimeMillis());
                            AppLog.debugTagged("ReconnectInfo", "Start waiting scooter reconnected");
                        })
                        .doOnNext(connected -> AppLog.debugTagged("ReconnectInfo", "connected : " + connected))
                        .firstOrError()
                        .doOnSuccess(connected -> {
                            long current = System.currentTimeMillis();
                            // Elapsed milliseconds are truncated to whole seconds, so 2600 ms is
                            // logged as 2.
                            AppLog.debugTagged("ReconnectInfo", "Reconnect cost : " + TimeUnit.MILLISECONDS.toSeconds(current - startTime.get()) + " seconds");
                        })
                        : Single.error(new GalmetiaException.BTCommandFailed()))
                .timeout(10, TimeUnit.SECONDS)
                .doOnError(t -> AppLog.debugTagged("ReconnectInfo", "" + t.getMessage()));
    }

    /**
     * Registers a packet callback, asks the binder to find the scooter with the target's code, and
     * succeeds when an event keyed by this callback's hashCode arrives.
     */
    static Single<Boolean> sendCommandByTarget(Target target) {
        return Single.create(emitter -> {
            ScooterServiceBinder binder = ScooterServiceBinder.getInstance();
            // With no binder nothing is registered and the Single fails at once.
            if (binder == null) {
                emitter.onError(new Throwable("Can't find binder"));
                return;
            }

            // 0 means not yet sent; a reply may arrive before sentTime is set, and events in that
            // window are accepted.
            AtomicLong sentTime = new AtomicLong(0);
            ObjectCallback callback = new ObjectCallback() {

                private boolean isAfterSend(Long receivedTime) {
                    // Accepts when no send time is recorded or the event is strictly later, e.g.
                    // sent at 1000, received at 1000 is rejected and 1001 accepted.
                    return sentTime.get() == 0 || receivedTime - sentTime.get() > 0;
                }

                private void unregister() {
                    ScooterServiceBinder binder = ScooterServiceBinder.getInstance();
                    if (binder != null) {
                        binder.removePacketCallback(this);
                    }
                }

                @Override
                public void onEvent(int key, Object targetBytes, long receivedTime) {
                    AppLog.debugTagged("RemoteControlBTCommand", "callbackHashCode : " + "<" +  key + ", " + hashCode() + ", " + "received time diff : " + (receivedTime - sentTime.get()));

                    // Events for other callbacks, or stamped at or before the send time, are
                    // ignored and the callback stays registered.
                    if (key == hashCode() && isAfterSend(receivedTime)) {
                        // Unregistering first stops later packets from reaching an emitter that
                        // has already completed.
                        unregister();
                        emitter.onSuccess(true);
                    }
                }
            };

            // Disposal, including a downstream timeout, removes the callback.
            emitter.setCancellable(() -> binder.removePacketCallback(callback));

            try {
                // The callback is registered before the command is sent so a quick reply is not
                // missed.
                binder.dispatchCommand(callback);
                // When findScooter returns false, the Single fails and no send time is recorded.
                if (!binder.findScooter(target.getCommandCode())) {
                    emitter.onError(new Throwable("Sending command fail..."));
                    return;
                }
                sentTime.set(System.currentTimeMillis());
            } catch (Exception ex) {
                AppLog.debugTagged("RemoteControlBTCommand", "findMyScooter by sound:" + ex + "," + Utils.getStackTrace(ex));
                emitter.onError(ex);
            }
        });
    }

    /**
     * Maps each find target to the binder's command key; BOTH takes the default branch.
     */
    enum Target {
        BOTH, SOUND, LIGHT;

        int getCommandCode() {
            switch (this) {
                case LIGHT : return ScooterServiceBinder.commandKeyB;
                case SOUND : return ScooterServiceBinder.commandKeyC;
                default    : return ScooterServiceBinder.commandKeyA;
            }
        }
    }
}
