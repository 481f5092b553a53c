/*
 * Asks the scooter for its info types one request at a time and parses each reply into fields and
 * AppConfig. execute picks the types from status (-1 for all supported types, 25 for types 0, 1, 2
 * and 5, or one type from 0 to 14). It then sends one packet per type on a background thread and
 * waits up to 5 seconds for a reply whose arg1 matches the pending type. processResponse parses
 * every reply and wakes the sender only on a match. enabled turns true for the last request of a
 * full sweep, or at once for any other status.
 */
package com.galmetia.smartclient.btservice.command;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;

import com.galmetia.smartclient.btservice.ChargerPayload;
import com.galmetia.smartclient.btservice.MountDataStatistics;
import com.galmetia.smartclient.btservice.ObcChargingInfo;
import com.galmetia.smartclient.card.impl.BatteryCard;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ScooterTrackBatteryData;
import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import app.log.AppLog;

public class ScooterInfoCommand extends BaseCommand {
    /**
     * Type 9 comes last in this list, and types 11 and 14 are left out, so they are only asked for
     * when status names them alone.
     */
    public static final int[] SUPPORTED_TYPES = new int[]{
            0, 1, 2, 3, 4, 5, 6, 10, 12, 13, 9
    };
    public int frontTpmsStatus = 0;
    public int frontTpmsValue = -1;
    public int rearTpmsStatus = 0;
    public int rearTpmsValue = -1;
    public int scooterStatus = -1;
    public int phoneMountMode = -1;
    public MountDataStatistics mountStatistics = null;
    public int trunkStatus = -1;
    public int parkingState = 0;
    public ObcChargingInfo parkingInfo = new ObcChargingInfo();
    public int sensorFlagA = -1;
    public int sensorFlagB = -1;
    public int sensorFlagC = -1;
    private int batteryLevel = 100;
    private long remainMileage = 0;
    private int mileage = -1;
    private int smartMode = 0;
    /**
     * Filled in place by type 0 (capacities) and type 1 (temperatures), matched by index.
     */
    private ScooterTrackBatteryData[] batteries;
    /**
     * Set when a request gets no matching reply within 5 seconds; no method here clears it.
     */
    private boolean hasTimedOut;
    private final Object lock = new Object();
    /**
     * Type of the request now waiting for a reply, written under lock before each send.
     */
    private int pendingType;
    /**
     * Set under lock when a reply of pendingType arrives.
     */
    private boolean replyReceived;

    public ScooterInfoCommand(int type, Listener listener) {
        super(type, listener);
        enabled = false;
    }

    /**
     * Formats up to 64 types as two-digit hex, for example {0, 1, 12} gives "00, 01, 0C (len=3)".
     */
    public static String typesToString(int[] types) {
        String s = "";
        for (int i = 0; i < types.length & i < 64; i++) {
            if (s.length() > 0) {
                s += ", ";
            }
            s += String.format("%02X", types[i]);
        }

        return s + " (len=" + types.length + ")";
    }

    /**
     * Reads six single-byte fields and then, if at least 4 bytes are left, an unsigned 32-bit
     * remaining mileage. For example, a raw int of -1 becomes 4294967295.
     */
    private void parseStatusPacket(LittleEndianDataInputStream inputStream) throws IOException {
        byte main_level = inputStream.readByte();
        byte minor_level = inputStream.readByte();
        byte trunk = inputStream.readByte();
        byte g_mode = inputStream.readByte();
        byte parkingState = inputStream.readByte();
        byte sos = inputStream.readByte();

        remainMileage = 0;
        if (inputStream.available() >= 4) {
            try {
                int tmp = inputStream.readInt();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    remainMileage = Integer.toUnsignedLong(tmp);
                } else {
                    remainMileage = (long) tmp & 0xffffffffL;
                }
            } catch (Exception e) {
                AppLog.debugTagged("BTCommandGetInfo ", "remainMileage parser failed : " + e.getMessage());
            }
        }
        AppLog.debugWithPrefix("BTCommandGetInfo ", "parserTrunkStatus:" + main_level + "," + minor_level + "," + trunk + "," + g_mode + "," + sos, ", remainMileage : " + remainMileage);
        // The lower of the two levels becomes the battery level; for example, 80 and 65 give 65.
        batteryLevel = Math.min(main_level, minor_level);
        AppConfig.getInstance().setBatteryCapacity(batteryLevel);
        AppConfig.getInstance().setBatteryCapacityTimestamp(new DateTime(DateTimeZone.UTC));

        trunkStatus = trunk;
        this.parkingState = parkingState;
    }

    @Override
    public void execute(Message request, Messenger replyTo) {

        // Each run starts disabled so that earlier replies in a sweep return false.
        enabled = false;
        if (status == -1) {
            AppLog.warn("[BTCmdGetInfo] Get All Scooter info:" + typesToString(SUPPORTED_TYPES));
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    int[] mType = null;
                    if (status == -1) {
                        // all supported types
                        mType = SUPPORTED_TYPES;
                    } else if (status == 25) {
                        // Status 25 asks for capacities, temperatures, mileage and scooter status.
                        mType = new int[]{0, 1, 2, 5};
                    } else if (status >= 0 && status < 15) {
                        mType = new int[]{status};
                    }
                    // A status outside -1, 25 and 0 to 14 sends nothing.
                    if (mType == null) {
                        AppLog.error("[BTCmdGetInfo] onSend skip, (mType is not at define range)" + status);
                        return;
                    }
                    for (int i = 0; i < mType.length; i++) {
                        Message message = new Message();
                        Bundle bundle = message.getData();
                        if (bundle == null) {
                            AppLog.error("[BTCmdGetInfo] onSend skip, (bundle is null)" + status + "," + i);
                            return;
                        }

                        message.what = commandId;
                        message.arg1 = mType[i];

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        LittleEndianDataOutputStream outputStream = new LittleEndianDataOutputStream(bytes);
                        // The request is 0x90, the command id, the request id, the type and a
                        // checksum over the bytes before it.
                        outputStream.writeByte(0x90);
                        outputStream.writeByte(commandId);
                        outputStream.writeInt(getRequestId());
                        outputStream.writeByte(mType[i]);
                        outputStream.writeByte(0);

                        byte[] data = bytes.toByteArray();
                        data[data.length - 1] = computeChecksum(data, 0, data.length - 1);
                        bundle.putParcelable("data", new ChargerPayload(data));
                        if (status != -1 || i == mType.length - 1) {
                            enabled = true;
                        }
                        // The pending type is recorded before the send so a fast reply is matched
                        // rather than dropped.
                        synchronized (lock) {
                            pendingType = mType[i];
                            replyReceived = false;
                        }
                        replyTo.send(message);

                        long startTime = SystemClock.elapsedRealtime();
                        boolean replied;
                        synchronized (lock) {
                            long remaining = 5000;
                            // The remaining time is recomputed after each wake, so a notify for
                            // another type or a spurious wakeup still keeps the total wait near 5
                            // seconds.
                            while (!replyReceived && remaining > 0) {
                                lock.wait(remaining);
                                remaining = 5000 - (SystemClock.elapsedRealtime() - startTime);
                            }
                            replied = replyReceived;
                        }
                        long waitedTime = SystemClock.elapsedRealtime() - startTime;
                        // wait returns silently on timeout, so the reply flag is checked. A timeout
                        // drops the remaining types and sets hasTimedOut.
                        if (!replied) {
                            AppLog.error("[BTCmdGetInfo]: onSend timeout Type=" + status + ", waited=" + waitedTime);
                            hasTimedOut = true;
                            return;
                        }
                    }
                } catch (Exception e) {
                    AppLog.warn("[BTCmdGetInfo] gen getinfo packet fail. " + e);
                }
            }
        }.start();
    }

    @Override
    public boolean processResponse(Message message) {
        AppLog.warn("[BTCmdGetInfo] onServiceMessage");
        Bundle bundle = message.getData();
        // A reply without a bundle, payload or bytes returns without waking the sender, which then
        // times out.
        if (bundle == null) return isEnabled();
        ChargerPayload cPayload =
                bundle.getParcelable("data");
        if (cPayload == null) return isEnabled();
        byte[] payload = cPayload.getPayload();
        if (payload == null) return isEnabled();
        parsePayload(message.arg1, payload);
        final boolean ret = isEnabled();
        synchronized (lock) {
            // Only a reply whose arg1 equals the pending type ends the sender's wait.
            if (message.arg1 == pendingType) {
                replyReceived = true;
                lock.notifyAll();
            }
        }
        return ret;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public ScooterTrackBatteryData[] getBatteries() {
        // Returns a copy of the array, but the battery entries in it are shared with this object.
        return batteries == null ? null : batteries.clone();
    }

    public int getParkingState() {
        return parkingState;
    }

    public long getRemainMileage() {
        // Remaining mileage is kept as a raw value and divided by 10 here, so 1234 gives 123.
        return remainMileage / 10;
    }

    public int getMileage() {
        return mileage;
    }

    public int getTrunkStatus() {
        return trunkStatus;
    }

    public boolean hasTimedOut() {
        return hasTimedOut;
    }

    public boolean isTrunkOpen() {
        return trunkStatus == 1;
    }

    /**
     * Returns true when the type's fields were read. Type 10, unknown types and any read failure
     * return false.
     */
    public boolean parsePayload(int type, byte[] payload) {
        try {
            byte[] uuid = new byte[16];
            LittleEndianDataInputStream inputStream = new LittleEndianDataInputStream(new ByteArrayInputStream(payload));
            switch (type) {
                case 2: // mileage
                    mileage = inputStream.readInt();
                    AppLog.warn("[BTCmdGetInfo] mileage: " + mileage);
                    // Mileage divided by 10 is stored as maintenance mileage only when it is
                    // positive; for example, 12345 gives 1234.
                    long maintenanceMileage = mileage / 10;
                    if (maintenanceMileage > 0)
                        AppConfig.getInstance().setMaintenanceMileage((int) maintenanceMileage);
                    break;
                case 4: // smart mode
                    smartMode = inputStream.readByte();
                    AppLog.warn("[BTCmdGetInfo] SmartMode: " + smartMode);
                    break;
                case 5: // scooter status
                    scooterStatus = inputStream.readByte();
                    AppLog.warn("[BTCmdGetInfo] mScooterStatus: " + scooterStatus);
                    break;
                case 10:
                    AppLog.warn("[BTCmdGetInfo] SecurttyBoostStatus:");
                    return false;
                case 9: // trunk status and battery levels
                    parseStatusPacket(inputStream);
                    break;
                case 6: // tire pressure
                    byte[] front_tire_status = new byte[]{0, 0, 0, 0};
                    inputStream.read(front_tire_status);
                    frontTpmsStatus = front_tire_status[0];
                    // Byte 0 is the status, and bytes 1 and 2 are a little-endian pressure; for
                    // example, 0x2C and 0x01 give 300.
                    frontTpmsValue = (front_tire_status[1] & 0xff) + ((front_tire_status[2] & 0xff) << 8);
                    AppConfig.getInstance().setScooterFrontTpms(front_tire_status);

                    byte[] rear_tire_status = new byte[]{0, 0, 0, 0};
                    inputStream.read(rear_tire_status);
                    rearTpmsStatus = rear_tire_status[0];
                    rearTpmsValue = (rear_tire_status[1] & 0xff) + ((rear_tire_status[2] & 0xff) << 8);

                    AppConfig.getInstance().setScooterRearTpms(rear_tire_status);
                    AppLog.debug("[BTCmdGetInfo] INFO_TPMS front rear: " + Utils.toHexString(front_tire_status) + "," + frontTpmsStatus + "," + frontTpmsValue + "," +
                            Utils.toHexString(rear_tire_status) + "," + rearTpmsStatus + "," + rearTpmsValue);
                    break;
                case 11:
                    sensorFlagA = inputStream.readByte();
                    sensorFlagB = inputStream.readByte();
                    sensorFlagC = inputStream.readByte();
                    break;
                case 0: // battery capacities
                    // The array is sized by the first count seen and reused by later replies.
                    int batteryCount = inputStream.readByte();
                    if (batteries == null) {
                        batteries = new ScooterTrackBatteryData[batteryCount];
                    }
                    // Starting at 100 means no batteries gives a level of 100, and capacities
                    // above 100 do not raise it.
                    int minCap = 100;
                    for (int i = 0; i < batteryCount; ++i) {
                        if (batteries[i] == null) {
                            batteries[i] = new ScooterTrackBatteryData();
                            batteries[i].Temperature = -1;
                            batteries[i].Capacity = -1;
                        }
                        inputStream.readFully(uuid, 0, 16);
                        batteries[i].BatteryId = Utils.bytesToUuid(uuid);
                        batteries[i].Capacity = (int) inputStream.readByte();
                        AppLog.warn("[BTCmdGetInfo] CAP " + i + ", ID: " + batteries[i].BatteryId + ", " + batteries[i].Capacity);
                        if (batteries[i].Capacity < minCap) {
                            minCap = batteries[i].Capacity;
                        }
                    }
                    batteryLevel = minCap;
                    AppConfig.getInstance().setBatteryCapacity(batteryLevel);
                    AppConfig.getInstance().setBatteryCapacityTimestamp(new DateTime(DateTimeZone.UTC));
                    // Any battery below 10 shows the low battery notification; otherwise it is
                    // removed.
                    if (minCap < 10) {
                        BatteryCard.showLowBatteryNotification();
                    } else {
                        BatteryCard.removeLowBatteryNotification();
                    }
                    break;
                case 1: // battery temperatures
                    batteryCount = inputStream.readByte();
                    if (batteries == null) {
                        batteries = new ScooterTrackBatteryData[batteryCount];
                    }

                    for (int i = 0; i < batteryCount; ++i) {
                        if (batteries[i] == null) {
                            batteries[i] = new ScooterTrackBatteryData();
                            batteries[i].Temperature = -1;
                            batteries[i].Capacity = -1;
                        }
                        // Each entry is a 16-byte id followed by a signed 16-bit temperature.
                        inputStream.readFully(uuid, 0, 16);
                        batteries[i].BatteryId = Utils.bytesToUuid(uuid);
                        batteries[i].Temperature = (int) inputStream.readShort();
                        AppLog.warn("[BTCmdGetInfo] TEMP " + i + ", ID: " + batteries[i].BatteryId + ", " + batteries[i].Temperature);
                    }
                    break;
                case 12: // phone mount mode
                    phoneMountMode = inputStream.readByte();
                    AppLog.warn("[BTCmdGetInfo] PhoneMountMode:" + phoneMountMode);
                    break;
                case 13: // phone mount statistics
                    mountStatistics = MountDataStatistics.parsePhoneMountStatistics(inputStream);
                    break;
                case 14: // onboard charging info
                    parkingInfo.b1Level = inputStream.readByte();
                    parkingInfo.b2Level = inputStream.readByte();
                    parkingInfo.chargingStatus = inputStream.readByte();
                    byte[] eta = new byte[]{0, 0};
                    inputStream.read(eta);
                    // The ETA is a little-endian 16-bit value; for example, bytes 0x3C and 0x00
                    // give 60.
                    parkingInfo.eta = (eta[0] & 0xff) + ((eta[1] & 0xff) << 8);
                    parkingInfo.errCount = inputStream.readByte();
                    parkingInfo.lastErrType = inputStream.readByte();
                    parkingInfo.lastErrCode = inputStream.readByte();
                    byte[] timestamp = new byte[]{0, 0, 0, 0};
                    inputStream.read(timestamp);
                    int tm = (timestamp[0] & 0xff) + ((timestamp[1] & 0xff) << 8) + ((timestamp[2] & 0xff) << 16) + ((timestamp[3] & 0xff) << 24);
                    // The timestamp is in seconds, and it is widened to long before multiplying by
                    // 1000 so the milliseconds do not overflow an int.
                    parkingInfo.errTime = new DateTime((long) tm * 1000, DateTimeZone.UTC);
                    AppConfig.getInstance().setOnboardChargingInfoTimestamp(DateTime.now().getMillis());
                    AppConfig.getInstance().setOnboardChargingEtaTime(parkingInfo.eta);
                    AppConfig.getInstance().setOnboardChargingInfo(parkingInfo.toJson());
                    break;
                default:
                    return false;
            }
            return true;
        } catch (Exception e) {
            AppLog.warn("[BTCmdGetInfo] getInfo fail. " + e + "," + Utils.getStackTrace(e));
            return false;
        }
    }

    private int getRequestId() {
        // Every info request carries the same id, 8.
        return 8;
    }
}
