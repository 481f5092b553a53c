/*
 * Sends a request packet for the alarm log, waits on a background thread for up to 5000 ms, and
 * parses the reply into a list of code pairs with UTC times. execute and processResponse run on
 * different threads and meet through lock and the replied flag: execute clears the flag before
 * sending and then waits, while processResponse fills infoList and lastUpdateTime and then sets
 * the flag and wakes the waiter. The listener is called from here only when no reply arrived in
 * time or sending threw, and in that case infoList is null.
 */
package com.galmetia.smartclient.btservice.command;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;

import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.btservice.ChargerPayload;
import com.galmetia.smartclient.webapi.model.ErrorCodeBehaviorMapping;
import com.google.common.io.LittleEndianDataOutputStream;

import app.log.AppLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class BTCommandWaitReply extends BaseCommand {
    /**
     * Replaced as a whole by each parsed reply and set to null on timeout; each entry holds the
     * first code byte, the second code byte and the time string.
     */
    private ArrayList<String[]> infoList = new ArrayList<>();
    private final Object lock = new Object();
    /**
     * Guarded by lock; tells the waiting thread that processResponse has finished.
     */
    private boolean replied = false;
    /**
     * Chooses the filter in processResponse: false keeps only codes that ErrorsMapping recognises,
     * and true drops only codes whose mapping says not to log to the server.
     */
    private boolean filterByServerLog = false;
    private DateTime lastUpdateTime;


    public BTCommandWaitReply(int commandId, Listener listener) {
        super(commandId, listener);
    }


    @Override
    public void execute(final Message msg, final Messenger btMessenger) {
        /*
         * send for retrieve and wait until command complete.
         */
        Thread t = new Thread() {
            @Override
            public void run() {
                boolean isTimeout = true;
                try {
                    msg.what = commandId;
                    byte[] sendPacket = buildSendPacket();
                    Bundle bundle = msg.getData();
                    bundle.putParcelable("data", new ChargerPayload(sendPacket));
                    // The flag is cleared before sending so that a reply arriving right after send
                    // is not lost.
                    synchronized (lock) {
                        replied = false;
                    }
                    btMessenger.send(msg);

                    long startTime = SystemClock.elapsedRealtime();

                    boolean gotReply;
                    synchronized (lock) {
                        long remaining = 5000;
                        // Waiting in a loop handles early wakeups, and remaining is recomputed
                        // from elapsed time so the total wait stays near 5000 ms; for example, a
                        // wakeup after 1200 ms waits another 3800 ms.
                        while (!replied && remaining > 0) {
                            lock.wait(remaining);
                            remaining = 5000 - (SystemClock.elapsedRealtime() - startTime);
                        }
                        gotReply = replied;
                    }
                    long endTime = SystemClock.elapsedRealtime();

                    // Timeout is judged by the reply flag: no parsed reply within 5000 ms counts
                    // as a timeout.
                    isTimeout = !gotReply;
                } catch (Exception e) {
                    AppLog.warn("send get scooter error fail.");
                }

                // A send exception leaves isTimeout true, so it is reported the same way as a
                // timeout.
                if (isTimeout) {
                    infoList = null;
                    listener.onServiceCommand(BTCommandWaitReply.this);
                }
            }
        };
        t.start();
    }


    @Override
    public boolean processResponse(Message msg) {
        Bundle bundle = msg.getData();
        ChargerPayload payload = bundle.getParcelable("data");
        // Returning early leaves replied false, so the waiting thread runs on to its timeout.
        if (payload == null) return isEnabled();
        final byte[] data = payload.getPayload();
        if (data == null) return isEnabled();

        ArrayList<String[]> tmpList = new ArrayList<>();
        DateTime latestTime = null;
        // The count byte is signed, so a value above 127 reads as negative and no entries are
        // parsed. The count is also capped by the bytes present: 13 bytes with a count of 3 gives
        // min(3, 12 / 6) = 2 entries.
        int alarmCount = data.length > 0 ? data[0] : 0;
        alarmCount = Math.min(alarmCount, (data.length - 1) / 6);

        ArrayList<Byte> skippedCodeInt = new ArrayList<>();
        for (int i = 0; i < alarmCount; i++) {
            /* each entry: two code bytes followed by a little-endian time in epoch seconds */
            int offset = 1 + i * 6;
            // The time is in little-endian epoch seconds: bytes 0x3C, 0x00, 0x00, 0x00 give 60,
            // which is one minute after the epoch in UTC.
            int ts = (data[offset + 2] & 0xFF) + (data[offset + 3] & 0xFF) * 256
                    + (data[offset + 4] & 0xFF) * 65536 + (data[offset + 5] & 0xFF) * 16777216;
            DateTime alarmTime = new DateTime(ts * 1000L,
                    DateTimeZone.UTC);
            if(!this.filterByServerLog) {
                if (!ErrorsMapping.getInstance()
                        .isErrorCodeInt(data[offset], data[offset + 1])) {
                    skippedCodeInt.add(data[offset]);
                    skippedCodeInt.add(data[offset + 1]);
                    continue;
                }
            }else{
                //filterByServerLog
                ErrorCodeBehaviorMapping err = ErrorsMapping.getInstance()
                        .getErrorItemByCode(data[offset], data[offset + 1]);
                // In this mode codes with no mapping (err null) are kept; only mapped codes whose
                // LogToServer is false are skipped.
                if(err!=null && !err.LogToServer) {
                    skippedCodeInt.add(data[offset]);
                    skippedCodeInt.add(data[offset + 1]);
                    continue;
                }
            }

            String[] alarmInfo = new String[3];
            alarmInfo[0] = String.valueOf(data[offset]);
            alarmInfo[1] = String.valueOf(data[offset + 1]);
            alarmInfo[2] = alarmTime.toString();
            if(latestTime==null){
                latestTime = alarmTime;
            }else if(alarmTime.isAfter(latestTime)){
                latestTime = alarmTime;
            }
            tmpList.add(alarmInfo);
        }
        // With no kept entries, the update time falls back to the current UTC time.
        if(latestTime==null){
            latestTime = DateTime.now(DateTimeZone.UTC);
        }

        this.lastUpdateTime = latestTime;
        this.infoList = tmpList;



        // infoList and lastUpdateTime are both assigned before replied is set under the lock and
        // the waiter is woken.
        boolean b = isEnabled();
        synchronized (lock) {
            replied = true;
            lock.notifyAll();
        }
        return b;
    }


    /**
     * Builds seven bytes: 0x90, the command id, the int 7 in little-endian order, and a trailing
     * byte that is overwritten with computeChecksum over the packet from index 0 to 5. Returns
     * null if writing fails.
     */
    public byte[] buildSendPacket() {
        byte[] packet = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(6);
            LittleEndianDataOutputStream dos = new LittleEndianDataOutputStream(baos);
            dos.writeByte(0x90);
            dos.writeByte(commandId);
            dos.writeInt(7);
            dos.writeByte(0);
            packet = baos.toByteArray();
            packet[6] = computeChecksum(packet, 0, 5);
        } catch (Exception e) {
            AppLog.warn("gen send packet fail. " + e);
            packet = null;
        }

        return packet;
    }


    /**
     * get error item lists.
     *
     * @return item list, each item holds the two code bytes and the time; null after a timeout
     */
    public ArrayList<String[]> getInfoList() {
        return infoList;
    }

    public DateTime getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setFilterByServerLog(boolean filterByServerLog) {
        this.filterByServerLog = filterByServerLog;
    }
}
