/*
 * Runs the phone side of a scooter firmware update on its own looper thread, moving each packet to
 * the service as a framed byte array. sendGetKey starts the exchange, finishGetKey posts the image
 * download and validation to this thread, and requestUpload queues the chunk upload, which needs
 * the image set by that validation. The service writes ackIndex, ackState and waitingAck from its
 * own thread, and the upload loop polls them. The stopped flag, set by fail, abortFota or
 * stopFota, ends any step in progress.
 */
package com.galmetia.smartclient.btservice;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.btservice.command.BaseCommand;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.GetFotaImageOutData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;

import java.security.MessageDigest;
import java.util.Arrays;

import app.log.AppLog;

/**
 * Phone-side firmware upload. Steps, reported through FotaCallback.onStateChanged: 1 key asked
 * (0xB5, the reply arrives as 181), 2 image downloaded from the server for the scooter's random
 * number (its halves as Number and NumberPlus), 3 validation sent (0xBB with SHA-256 of key and
 * image, reply 187), 4 upload in 0xBC chunks, each
 * acknowledged by a 188 reply that the service stores in ackIndex/ackState/waitingAck, 5 done.
 * A failed step calls onError with the step number.
 */
public class FotaPhoneThread extends HandlerThread {

    /**
     * Results go out on the thread that runs each step. onTimeout is always followed by
     * onError(4).
     */
    public interface FotaCallback {
        void onStateChanged(int state, int status, int sent, int total);

        void onTimeout();

        void onError(int reason);
    }

    /**
     * Image bytes per 0xBC packet. With the 4 index bytes and 7 framing bytes, a packet is at most
     * 1011 bytes; a 2500-byte image goes as chunks 0, 1 and 2 of 1000, 1000 and 500 bytes.
     */
    private static final int CHUNK_SIZE = 1000;
    private static final int MSG_UPLOAD = 1;

    private final ScooterBTService service;
    private final FotaCallback callback;
    private Handler handler;
    /**
     * True from sendGetKey until finishGetKey or stopFota; volatile because isKeySent is read from
     * other threads.
     */
    private volatile boolean keySent = false;
    /**
     * Checked before each chunk and on each 20 ms poll; nothing sets it back to false.
     */
    private volatile boolean stopped = false;
    private byte[] key;
    private byte[] image;
    private boolean resuming = false;
    /**
     * A chunk counts as acknowledged only when waitingAck is true and ackIndex equals its index; a
     * non-zero ackState then fails step 4.
     */
    public volatile int ackIndex = -1;
    public volatile int ackState = 0;
    public volatile boolean waitingAck = false;

    public FotaPhoneThread(ScooterBTService service, FotaCallback callback) {
        super("FotaPhoneThd");
        this.service = service;
        this.callback = callback;
        // getLooper waits until the started thread has its looper, so the handler exists before
        // the constructor returns.
        start();
        Looper looper = getLooper();
        if (looper != null) {
            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_UPLOAD) {
                        upload();
                    }
                }
            };
        }
    }

    /**
     * Layout: 0x90, cmd, total length as 4 little-endian bytes, payload, then a checksum over all
     * earlier bytes. A 1-byte payload gives len 8, bytes 2..5 = 8,0,0,0, and the checksum at index
     * 7.
     */
    private static byte[] frame(int cmd, byte[] payload) {
        int len = payload.length + 7;
        byte[] packet = new byte[len];
        packet[0] = (byte) 0x90;
        packet[1] = (byte) cmd;
        packet[2] = (byte) len;
        packet[3] = (byte) (len >> 8);
        packet[4] = (byte) (len >> 16);
        packet[5] = (byte) (len >> 24);
        System.arraycopy(payload, 0, packet, 6, payload.length);
        packet[len - 1] = BaseCommand.computeChecksum(packet, 0, len - 1);
        return packet;
    }

    private void send(byte[] packet) {
        Message message = Message.obtain(null, -68);
        message.getData().putParcelable("data", new ChargerPayload(packet));
        service.sendToEcu(message);
    }

    private void report(int state, int status, int sent, int total) {
        if (callback != null) callback.onStateChanged(state, status, sent, total);
    }

    private void fail(int reason) {
        // Set before onError so the upload loop stops at its next check.
        stopped = true;
        if (callback != null) callback.onError(reason);
    }

    public void sendGetKey(Messenger messenger) {
        keySent = true;
        report(1, 0, 0, 0);
        // Payload is the single byte 1.
        send(frame(0xB5, new byte[]{1}));
    }

    public boolean isKeySent() {
        return keySent;
    }

    /**
     * Takes the scooter's random number; the image download and the validation request run on
     * this thread.
     */
    public void finishGetKey(byte[] data) {
        // The reply is kept as key for the hash, and the network download moves off the caller's
        // thread.
        keySent = false;
        key = data;
        report(2, 0, 0, 0);
        handler.post(() -> sendValidation(data));
    }

    private byte[] downloadImage(byte[] number) {
        OAuth2TokenData token = Utils.getValidToken();
        FWVersionData fv = AppConfig.getInstance().getScooterFwVersion();
        // Fewer than 64 bytes of number gives no image; bytes past 64 are not sent.
        if (token == null || fv == null || number == null || number.length < 64) {
            return null;
        }
        GetFotaImageOutData out = ((App) AppConfig.getInstance().getContext()).getWebApi().getFotaImage(
                token.getAccessTokenData(), AppConfig.getInstance().getDefScooter().getId(),
                Arrays.copyOfRange(number, 0, 32), Arrays.copyOfRange(number, 32, 64), fv.getFWVersion()).getData();
        return out == null ? null : out.ImageBinbary;
    }

    private void sendValidation(byte[] data) {
        image = downloadImage(data);
        // A missing or empty image fails step 2.
        if (image == null || image.length == 0 || data == null) {
            AppLog.error("[Fota] finishGetKey: no image data");
            fail(2);
            return;
        }
        try {
            // The hash covers the key bytes followed by the image bytes, in that order.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(key);
            digest.update(image);
            byte[] hash = digest.digest();
            // 36 bytes: image length little-endian, then the 32-byte hash. A 70000-byte image
            // (0x011170) starts 0x70, 0x11, 0x01, 0x00.
            byte[] payload = new byte[hash.length + 4];
            payload[0] = (byte) image.length;
            payload[1] = (byte) (image.length >> 8);
            payload[2] = (byte) (image.length >> 16);
            payload[3] = (byte) (image.length >> 24);
            System.arraycopy(hash, 0, payload, 4, hash.length);
            report(3, 0, 0, image.length);
            send(frame(0xBB, payload));
        } catch (Exception e) {
            AppLog.error("[Fota] finishGetKey:" + e + "," + Utils.getStackTrace(e));
            fail(3);
        }
    }

    /**
     * True when the scooter accepted the validation (first byte 0).
     */
    public boolean handleValidationResponse(byte[] data) {
        boolean ok = data != null && data.length > 0 && data[0] == 0;
        // A rejection while resuming returns false without failing.
        if (!ok && !resuming) {
            fail(3);
        }
        return ok;
    }

    public void requestUpload() {
        if (handler != null) {
            // Reset so an earlier ack cannot satisfy the first chunk's wait.
            ackIndex = -1;
            handler.sendEmptyMessage(MSG_UPLOAD);
        }
    }

    /**
     * Sends each chunk as 0xBC [index u32][bytes] and waits up to 10 s for its ack.
     */
    private void upload() {
        int total = image.length;
        int index = 0;
        for (int offset = 0; offset < total && !stopped; offset += CHUNK_SIZE, index++) {
            int size = Math.min(CHUNK_SIZE, total - offset);
            byte[] payload = new byte[size + 4];
            payload[0] = (byte) index;
            payload[1] = (byte) (index >> 8);
            payload[2] = (byte) (index >> 16);
            payload[3] = (byte) (index >> 24);
            System.arraycopy(image, offset, payload, 4, size);
            // Cleared before the send, so only an ack set after it ends the wait.
            waitingAck = false;
            send(frame(0xBC, payload));
            // Each chunk has its own 10 s budget.
            long deadline = System.currentTimeMillis() + 10000L;
            while (!stopped && !(waitingAck && ackIndex == index)) {
                if (System.currentTimeMillis() > deadline) {
                    if (callback != null) callback.onTimeout();
                    fail(4);
                    return;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Interruption ends the upload with no callback.
                    return;
                }
            }
            if (ackState != 0) {
                fail(4);
                return;
            }
            // Reports bytes sent so far; for 2500 bytes the second chunk reports 2000 of 2500.
            report(4, 0, offset + size, total);
        }
        if (!stopped) {
            // Step 5 is reported only when no chunk stopped the loop.
            report(5, 0, total, total);
        }
    }

    public boolean isResuming() {
        return resuming;
    }

    public void clearResumeData() {
        resuming = false;
        ackIndex = -1;
    }

    public void abortFota() {
        stopped = true;
        // Sends 0xBC whose index bytes are all 0xFF, with no image data.
        send(frame(0xBC, new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}));
    }

    public void stopFota() {
        // Unlike abortFota, sends nothing to the scooter.
        stopped = true;
        keySent = false;
    }
}
