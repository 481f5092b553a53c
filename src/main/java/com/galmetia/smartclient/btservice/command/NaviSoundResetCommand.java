/*
 * Sends one packet that tells the device the total PCM size of the five navigation sounds, then
 * waits up to 3 seconds for the reply. The size is found by converting every "Sound N.wav" file
 * with NaviSoundCommand.extractPcmData and adding up the lengths. The send runs on a background
 * thread, and processResponse wakes it through soundLock and the responded flag.
 */
package com.galmetia.smartclient.btservice.command;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;

import com.galmetia.smartclient.btservice.ChargerPayload;
import com.galmetia.smartclient.util.Utils;
import com.google.common.io.LittleEndianDataOutputStream;

import java.io.ByteArrayOutputStream;

import app.log.AppLog;

public class NaviSoundResetCommand extends BaseCommand {

    /**
     * Monitor shared by the sending thread's timed wait and processResponse's notify.
     */
    private final Object soundLock = new Object();
    /**
     * Reset before sending and set on reply, so an early reply is not lost.
     */
    private volatile boolean responded;

    public NaviSoundResetCommand(int type, Listener listener) {
        super(type, listener);
    }


    /**
     * Returns null if building the packet throws.
     */
    public ChargerPayload buildResetPacket() {
        ChargerPayload cp = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        LittleEndianDataOutputStream outputStream = new LittleEndianDataOutputStream(bytes);
        try {
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/navisound/";
            String[] names = new String[]{"Sound 1.wav", "Sound 2.wav", "Sound 3.wav", "Sound 4.wav", "Sound 5.wav"};
            int totalSize = 0;
            // A missing or unreadable file adds 0, because extractPcmData returns an empty array
            // on failure.
            for (int i = 0; i < names.length; i++) {
                byte[] bts = NaviSoundCommand.extractPcmData(filePath + names[i]);
                totalSize += bts.length;
            }
            outputStream.writeByte(0x90);
            outputStream.writeByte(216);
            // Six header bytes plus the 0x05 byte, the 4-byte total and the checksum make 12, the
            // full packet length.
            outputStream.writeInt(4 + 8);
            outputStream.writeByte(0x05);
            outputStream.writeInt(totalSize);
            outputStream.writeByte(0);
            byte[] data = bytes.toByteArray();
            // The checksum over all preceding bytes overwrites the zero placeholder written just
            // before.
            data[data.length - 1] = computeChecksum(data, 0, data.length - 1);
            cp = new ChargerPayload(data);
        } catch (Exception e) {
            AppLog.warn("[BTCommandNaviSoundReset][genNaviSound] fail to send. " + e + "," + Utils.getStackTrace(e));
        }

        return cp;
    }


    @Override
    public void execute(Message request, Messenger replyTo) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ChargerPayload cp = buildResetPacket();

                    Message message = new Message();
                    message.copyFrom(request);
                    message.what = 216;
                    message.getData().putParcelable("data", cp);
                    // The flag is cleared before the send so that a reply racing ahead of the wait
                    // still counts.
                    responded = false;
                    replyTo.send(message);

                    long startTime = SystemClock.elapsedRealtime();
                    synchronized (soundLock) {
                        if (!responded)
                            soundLock.wait(3000);
                    }
                    long waitedTime = SystemClock.elapsedRealtime() - startTime;
                    // After 3 seconds without a reply the listener is notified.
                    if (waitedTime >= 3000) {
                        if (listener != null) {
                            listener.onServiceCommand(NaviSoundResetCommand.this);
                        }
                    }
                } catch (Exception e) {
                    AppLog.warn("[BTCommandNaviSoundReset] fail to send. " + e);
                }
            }
        }.start();
    }

    @Override
    public boolean processResponse(Message message) {
        Bundle bundle = message.getData();
        ChargerPayload cPayload =
                bundle.getParcelable("data");
        AppLog.warn("[BTCommandNaviSoundReset] onServiceMessage() " + Utils.bytesToHex(cPayload.getPayload()));
        // The enabled state is captured before waking the sender thread.
        final boolean ret = isEnabled();
        synchronized (soundLock) {
            responded = true;
            soundLock.notify();
        }
        return ret;
    }
}
