/*
 * Sends a one-byte mode request and learns from the reply whether that mode is supported. execute
 * builds and sends the packet on a new thread, which then waits up to 3000 ms on lock.
 * processResponse sets supported, marks responded and notifies the lock. When the wait runs the
 * full window, that thread reports the command to the listener itself. setMode has to come before
 * execute, since both the packet and the reply check read mode.
 */
package com.galmetia.smartclient.btservice.command;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;

import com.galmetia.smartclient.btservice.ChargerPayload;
import com.google.common.io.LittleEndianDataOutputStream;

import app.log.AppLog;

import java.io.ByteArrayOutputStream;

public class FotaCommand extends BaseCommand {
    private final Object lock = new Object();
    /**
     * Cleared before sending and read under lock, so a reply that arrives before the wait begins
     * lets the thread skip the wait.
     */
    private volatile boolean responded;
    protected boolean supported;
    protected int mode;

    public FotaCommand(int commandId, Listener listener) {
        super(commandId, listener);
    }

    @Override
    public void execute(final Message msg, final Messenger service) {
        (new Thread() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
                    byte[] data;

                    out.writeByte(0x90);
                    out.writeByte(commandId & 0xff);
                    out.writeInt(8);
                    out.writeByte(mode);

                    out.writeByte(0);

                    // The inherited checksum also passes over the zero placeholder, which leaves
                    // the result unchanged.
                    data = bytes.toByteArray();
                    data[data.length - 1] = computeChecksum(data, 0, data.length - 1);

                    msg.what = commandId;
                    msg.getData().putParcelable("data", new ChargerPayload(data));
                    responded = false;
                    service.send(msg);

                    long waitStartTime;
                    waitStartTime = SystemClock.elapsedRealtime();
                    synchronized (lock) {
                        // release lock if time window end.
                        if (!responded)
                            lock.wait(3000);
                    }
                    // After a notify the elapsed time is normally under 3000 ms and handleMessage
                    // informs the listener; only a full wait reports from here.
                    waitStartTime = SystemClock.elapsedRealtime() - waitStartTime;
                    if (waitStartTime >= 3000 && listener != null)
                        listener.onServiceCommand(FotaCommand.this);
                } catch (Exception ex) {
                    AppLog.warn("[BTCommandFota] fail to send. " + ex);
                }
            }
        }).start();
    }

    @Override
    public boolean processResponse(Message msg) {
        Bundle b = msg.getData();
        ChargerPayload data = b.getParcelable("data");
        // Mode 1 counts as supported if any payload byte is 2, and mode 2 if any is 3; a later
        // reply never clears the flag.
        for (byte value : data.getPayload()) {
            AppLog.warn("[BTCommandFota] feature " + value + "," + mode);
            if (mode == 1 && value == 2) {
                supported = true;
            }
            if (mode == 2 && value == 3) {
                supported = true;
            }
        }
        boolean ret = isEnabled();
        synchronized (lock) {
            responded = true;
            lock.notify();
        }

        return ret;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
