/*
 * Sends five navigation sounds to the device one after another. Each sound is read from "Sound
 * N.wav" under the "navisound" folder of external storage and converted to 8-bit unsigned PCM.
 * execute runs a background thread that sends one packet per sound through the reply Messenger,
 * then waits on soundLock for up to 15 seconds. processResponse sets the responded flag and
 * notifies that waiting thread, which lets the next sound go out. enabled stays false until the
 * fifth packet is sent, so processResponse returns false for replies that arrive before then.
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
import java.io.FileInputStream;
import java.util.UUID;

import app.log.AppLog;

public class NaviSoundCommand extends BaseCommand {

    /**
     * Monitor that pairs the sender thread's timed wait with the notify in processResponse.
     */
    private final Object soundLock = new Object();
    /**
     * Cleared before each send and set by processResponse, so a reply that lands before the wait
     * starts is not missed.
     */
    private volatile boolean responded;

    public NaviSoundCommand(int type, Listener listener) {
        super(type, listener);
        // Keeps isEnabled false until execute sends the last sound.
        enabled = false;
    }

    /**
     * Builds the packet for sound file number `number` (1 to 5) with `type` as the type byte, and
     * returns null if reading or writing fails.
     */
    private ChargerPayload buildSoundPacket(int type, int number) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        LittleEndianDataOutputStream outputStream = new LittleEndianDataOutputStream(bytes);
        ChargerPayload cp = null;

        try {
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/navisound/";
            filePath += "Sound " + number + ".wav";
            byte[] bts = extractPcmData(filePath);
            byte[] json = new byte[32];
            byte[] sound_id = Utils.uuidToLeBytes(UUID.fromString("09999999-8999-7999-6999-599999999994"));
            byte dataType = 0;
            // The data type byte is 10 plus the sound number, so sounds 1 to 5 become 11 to 15.
            dataType += number + 10;
            outputStream.writeByte(0x90);
            outputStream.writeByte(163);
            // The header takes 6 bytes and the fixed fields after it plus the checksum take 59,
            // assuming a 16-byte id. That is 65 bytes, so this value equals the whole packet size.
            outputStream.writeInt(bts.length + 65);
            outputStream.writeByte(0x80);
            outputStream.writeInt(0);
            outputStream.writeByte(1);
            outputStream.writeByte(dataType & 0xff);
            outputStream.writeByte(type & 0xff);
            outputStream.write(sound_id);
            outputStream.writeShort(bts.length);
            outputStream.write(json);
            outputStream.write(bts);
            outputStream.writeByte(0);//placeholder, reserved for checksum
            byte[] data = bytes.toByteArray();
            // The checksum covers every byte before the last one and then replaces the
            // placeholder.
            data[data.length - 1] = computeChecksum(data, 0, data.length - 1);
            cp = new ChargerPayload(data);
        } catch (Exception e) {
            AppLog.warn("[BTCommandNaviSound] gen setsetting packet fail.");
        }

        return cp;
    }


    /**
     * Reads the whole file in 1024-byte chunks and returns null on any failure, after logging the
     * stack trace.
     */
    private static byte[] readFileBytes(String filePath) {
        try (FileInputStream fis = new FileInputStream(filePath)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = fis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            AppLog.error(e + Utils.getStackTrace(e));
            return null;
        }
    }

    /**
     * Finds the first "data" tag in the WAV bytes and skips the 4-byte little-endian size after
     * it. It then converts every following pair of bytes until the end of the array; raw_size is
     * only logged, not used to stop early.
     */
    public static byte[] extractPcmData(String filePath) {
        try {
            int i;
            byte[] data = readFileBytes(filePath);
            for (i = 0; i < data.length; i++) {
                if (data[i] == 'd' && data[i + 1] == 'a' && data[i + 2] == 't' && data[i + 3] == 'a') break; // "data"
            }
            AppLog.warn("byte[data]=" + i);
            i = i + 4;
            int raw_size = (data[i + 3] & 0xff) << 24 |
                    (data[i + 2] & 0xff) << 16 |
                    (data[i + 1] & 0xff) << 8 |
                    (data[i] & 0xff);
            AppLog.warn("raw_size=" + raw_size + ", data_size=" + data.length);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            i = i + 4;
            // convert 16-bit signed samples to 8-bit unsigned
            while (i < data.length) {
                int src = ((data[i + 1] & 0xff) << 8) |
                        (data[i] & 0xff);
                // Shifting by 0x8000 and dividing by 256 maps 16-bit samples to 0..255. Sample 0
                // gives 0x80 and 0x7FFF gives 0xFF. For 0x8000 the result is 256, which the byte
                // cast truncates to 0x00.
                src += 0x8000;
                src /= 256;
                byte dst = (byte) (src & 0xffff);
                bos.write(dst);
                i = i + 2;
            }
            return bos.toByteArray();
        } catch (Exception e) {
            AppLog.error(e + Utils.getStackTrace(e));
        }
        return new byte[0];
    }

    @Override
    public void execute(Message request, Messenger replyTo) {

        // Sends sounds 1 to 5 in order on a new thread, so execute returns at once.
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < 5; i++) {
                    try {
                        Message message = new Message();
                        message.copyFrom(request);
                        // Each message is a fresh copy of the request with what set to 163, so the
                        // caller's message is left unchanged.
                        message.what = 163;


                        ChargerPayload cp = buildSoundPacket(0, i + 1);
                        message.getData().putParcelable("data", cp);
                        responded = false;
                        replyTo.send(message);
                        // enabled is set just before the wait for the fifth reply, so only that
                        // reply makes processResponse return true.
                        if (i == 4) enabled = true;

                        long startTime = SystemClock.elapsedRealtime();
                        synchronized (soundLock) {
                            if (!responded)
                                soundLock.wait(15000);
                        }
                        long waitedTime = SystemClock.elapsedRealtime() - startTime;
                        // When the wait runs out the listener is told, but the loop still moves on
                        // to the next sound.
                        if (waitedTime >= 15000) {
                            if (listener != null) {
                                listener.onServiceCommand(NaviSoundCommand.this);
                            }
                        }
                        AppLog.warn("[BTCommandNaviSound] finish=" + i);
                    } catch (Exception e) {
                        AppLog.warn("[BTCommandNaviSound] fail to send. " + e);
                        break;
                    }
                }
            }
        }.start();
    }

    @Override
    public boolean processResponse(Message message) {
        Bundle bundle = message.getData();
        ChargerPayload cPayload =
                bundle.getParcelable("data");
        AppLog.warn("[BTCommandNaviSound] onServiceMessage() " + Utils.bytesToHex(cPayload.getPayload()));
        // The enabled state is read before the waiting thread is woken, because that thread may
        // set enabled to true for the last sound.
        final boolean ret = isEnabled();
        synchronized (soundLock) {
            responded = true;
            soundLock.notify();
        }
        return ret;
    }
}
