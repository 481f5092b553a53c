/*
 * Base for commands exchanged with a Bluetooth service through a Messenger: subclasses build and
 * send the request in execute and interpret the reply in processResponse. handleMessage stores the
 * reply's arg1, delegates to processResponse, then notifies the listener, and returns
 * processResponse's result to its caller.
 */
package com.galmetia.smartclient.btservice.command;

import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;

public abstract class BaseCommand {
    protected boolean enabled = true;
    protected int commandId;
    protected int status = -1;
    protected long startTime;
    public int arg;
    public Listener listener;

    public BaseCommand(int commandId, Listener listener) {
        this.commandId = commandId;
        this.listener = listener;
        startTime = SystemClock.elapsedRealtime();
        arg = -1;
    }

    public int getCommandId() {
        return commandId;
    }

    public int getStatus() {
        return status;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Measured from construction, not from execute; more than 5000 ms counts as timed out.
     */
    public boolean isTimedOut() {
        return (getElapsedTime() > 5000);
    }

    public boolean handleMessage(Message msg) {
        boolean canceled = false;

        if (msg != null) {
            arg = msg.arg1;
        }

        canceled = processResponse(msg);

        if (listener != null) {
            listener.onServiceCommand(this);
        }

        return canceled;
    }

    public abstract void execute(Message msg, Messenger messenger);

    public abstract boolean processResponse(Message msg);

    protected long getElapsedTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the negated byte sum starting at offset. The loop stops only once length drops below
     * zero, so it covers length + 1 bytes when the array has them; for example, {1,2,3} with
     * offset 0 and length 2 gives -6.
     */
    public static byte computeChecksum(byte[] data, int offset, int length) {
        byte checksum = 0;
        for (byte b : data) {
            if (offset > 0) {
                offset--;
                continue;
            }

            checksum -= b;
            length--;
            if (length < 0) {
                break;
            }
        }
        return checksum;
    }

    /**
     * Interface used to notify listener on command completion.
     */
    public interface Listener {
        void onServiceCommand(BaseCommand cmd);
    }
}
