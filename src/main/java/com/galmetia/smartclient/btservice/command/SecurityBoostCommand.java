/*
 * Sends the security boost request and waits on a background thread, up to TIMEOUT_MS, for
 * processResponse to signal a reply through lock and replied. The listener is called only when
 * isTimedOut reports no timeout. On a timeout only a log line is written, and a send failure is
 * only logged.
 */
package com.galmetia.smartclient.btservice.command;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;

import com.galmetia.smartclient.btservice.ChargerPayload;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

public class SecurityBoostCommand extends BaseCommand {

    /**
     * Public and not final, so the wait length can be changed from outside before execute runs.
     */
    public static long TIMEOUT_MS = 3000L;
    private final Object lock = new Object();
    private boolean replied;

    public SecurityBoostCommand(int commandId, Listener listener) {
        super(commandId, listener);
    }

    @Override
    public void execute(final Message msg, final Messenger btMessenger) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    //Send command...
                    byte[] sendPacket = BtCommandSet.getSecurityBoostRequestCmd();
                    Message send = new Message();
                    // A copy is sent, so the caller's message keeps its own what value and data
                    // bundle.
                    send.copyFrom(msg);
                    send.what = 0x00A3;
                    Bundle bundle = send.getData();
                    bundle.putParcelable("data", new ChargerPayload(sendPacket));
                    // The flag is cleared before sending; if the reply lands before the wait
                    // starts, the check below skips the wait.
                    synchronized (lock) { replied = false; }
                    btMessenger.send(send);
                    startTime = SystemClock.elapsedRealtime();
                    AppLog.debugTagged("BTCommandSecurityBoost","Command send....");
                    //wait Waiting response...
                    synchronized (lock) {
                        if (!replied) {
                            // This is a single wait, so any wakeup ends it; the outcome is then
                            // decided by isTimedOut.
                            lock.wait(TIMEOUT_MS);
                        }
                    }
                    //Timeout...
                    if(isTimedOut()){
                        AppLog.debugTagged("BTCommandSecurityBoost","Command is timeout, execute time<"+getElapsedTime()+" millis second>, Timeout<"+TIMEOUT_MS+" millis second>");
                    }else{
                        listener.onServiceCommand(SecurityBoostCommand.this);
                    }
                } catch (Exception e) {
                    AppLog.warnTagged("BTCommandSecurityBoost","fail to send. " + e.getMessage());
                }
            }
        };
        t.start();
    }

    @Override
    public boolean processResponse(Message reply) {
        if(reply != null){
            arg = reply.arg1;
            Bundle bundle = reply.getData();
            ChargerPayload payload = bundle.getParcelable("data");
            String hexStr = Utils.bytesToHex(payload.getPayload());
            AppLog.warnTagged("BTCommandSecurityBoost","onServiceMessage() "+hexStr);
        }

        // A null reply still wakes the waiter, but the method returns false.
        boolean isNormalCmd = reply != null;
        synchronized (lock) {
            replied = true;
            lock.notify();
        }
        return isNormalCmd;
    }

    public boolean processReply(Message reply) {
        return processResponse(reply);
    }

}
