/*
 * Reads or writes scooter settings over a Messenger, one setting type per packet, with a
 * background worker that waits for each reply before it sends the next packet. execute starts the
 * worker. The worker walks settingTypes, or only the single type given through setStatus. For each
 * type it builds a little-endian packet: a get packet when commandId is 160, or a set, sound
 * theme, light theme or setting 24 packet otherwise. It then blocks on lock until processResponse
 * notifies it or the wait runs out. processResponse checks each reply's type against pendingType,
 * then either parses a get reply into settings and the theme ids or records a set result code and
 * counts retries. The two threads share pendingType, settingResult, retryCount, failed, enabled
 * and lastGetSent. The settings and theme ids must be set before execute, except that commandId
 * 160 creates its own settings.
 */
package com.galmetia.smartclient.btservice.command;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;

import com.galmetia.smartclient.btservice.ChargerPayload;
import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.scooters.Scooter;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.setup.ChargerRegistry;
import com.galmetia.smartclient.setup.SoundPatternManager;
import com.galmetia.smartclient.setup.tuner.DashboardColorTuner;
import com.galmetia.smartclient.util.Utils;
import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import app.log.AppLog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Each instance is driven once through execute. Its state is shared between the caller, the worker
 * thread and the thread that calls processResponse.
 */
public class SettingSyncCommand extends BaseCommand
{
    /**
     * When true, a run that ends without failure also raises enabled, calls the listener and
     * removes the setting command from the binder; without it, only a single update of type 128
     * does this on success.
     */
    public boolean finishOnFail;
    /**
     * The types the worker visits, in this order. The constructor's default list is replaced by
     * initSettingTypes, and a caller can replace it again through setSettingTypes before execute.
     */
    public int[] settingTypes;
    /**
     * The type whose set packet raises enabled when no sound or light theme id is set.
     * initSettingTypes makes it the last type added before 128 and 129.
     */
    public int lastSettingType;

    /**
     * Raised by the worker on a wait timeout, on an exception, or when setting 24 is refused with
     * the engine on. processResponse also raises it after a fourth failed set result in a row; the
     * worker checks it at the top of each loop pass.
     */
    private boolean failed;
    /**
     * Monitor the worker waits on after each send and processResponse notifies; pendingType is
     * written and checked under it.
     */
    private final Object lock;
    /**
     * Set by execute: 8 when settings are present, plus 9 for a sound theme id and 4 for a light
     * theme id; for example, settings plus both themes gives 21.
     */
    private int packetSize;
    private ScooterSettings settings;
    /**
     * Type of the packet awaiting a reply. processResponse drops replies of any other type and
     * uses it to choose how to parse a get reply.
     */
    private int pendingType;
    /**
     * Light theme whose image pages the type 129 packets carry; a get reply for type 129
     * overwrites it in parseLightThemeId.
     */
    private UUID lightThemeId;
    /**
     * Progress counter that execute resets and the worker raises as types and theme packets
     * complete; getSettingCount reports it plus one.
     */
    private int settingCount;
    /**
     * Sound theme whose clips the type 128 packets carry; a get reply for type 128 overwrites it
     * in parseSoundThemeId.
     */
    private UUID soundThemeId;
    /**
     * Failed set replies in a row for the current packet. The worker clears it only after a
     * success, so resends of one packet add up until processResponse sees more than 3.
     */
    private int retryCount;
    /**
     * Result code of the latest set reply, with 0 as success. The worker clears it before each
     * send, so a reply whose payload is not 2 bytes long leaves it at 0.
     */
    private int settingResult;
    /**
     * Set by the worker when it sends the last get; processResponse then finishes the command on
     * that get's reply.
     */
    private boolean lastGetSent;
    /**
     * Id of the worker thread, recorded at the start of its run and printed by processResponse in
     * its log line.
     */
    protected long workerThreadId;
    /**
     * -1 runs every type in settingTypes; any other value, given through setStatus, limits the run
     * to that one type and picks the timeout in isTimedOut.
     */
    private int updateType;

    /**
     * Sets the defaults first; initSettingTypes runs last, so its list and lastSettingType replace
     * the defaults given here.
     */
    public SettingSyncCommand(int commandId, Listener listener)
    {
        super(commandId, listener);
        finishOnFail = false;
        settingTypes = new int[]{
                17, 0, 2, 5, 6, 7, 8, 9, 10, 12, 25, 26, 28, 128, 129
        };
        settings = null;
        lastSettingType = 12;
        workerThreadId = 0;
        updateType = -1;
        lock = new Object();

        // enabled is the finished flag that processResponse returns; it starts false until the
        // worker or a reply raises it.
        enabled = false;

        // If neither branch in initSettingTypes applies, settingTypes becomes an empty array and a
        // full sync sends nothing.
        initSettingTypes();
    }

    /**
     * Unboxes the list element by element, keeping its order; a null element throws a
     * NullPointerException.
     */
    public static int[] toIntArray(ArrayList<Integer> list) {
        int[] ret = new int[list.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = list.get(i);
        }
        return ret;
    }

    /**
     * Builds an 8-byte request: 0x90, the command byte, the 32-bit length 8 (the whole packet),
     * the setting type and a checksum. For example, commandId 160 and type 17 give 90 A0 08 00 00
     * 00 11 followed by the checksum. Any write failure is logged and null returned, which makes
     * the worker skip the send.
     */
    private ChargerPayload buildGetSettingPacket(int commandId, int settingType)
    {
        // The size given is only the starting capacity; the stream grows to the 8 bytes written.
        ByteArrayOutputStream byteOs = new ByteArrayOutputStream(7);
        LittleEndianDataOutputStream os = new LittleEndianDataOutputStream(byteOs);
        try {
            // header
            os.writeByte(0x90);
            os.writeByte(commandId);
            os.writeInt(8);

            //
            os.writeByte(settingType); // request type
            os.writeByte(0x0); // checksum placeholder

            // checksum
            byte[] data = byteOs.toByteArray();
            // The checksum covers every byte before it and replaces the placeholder in the last
            // byte; the same pattern ends every builder here.
            data[data.length - 1] = computeChecksum(data, 0, data.length - 1);

            //
            return new ChargerPayload(data);
        } catch (Exception ex) {
            AppLog.warn("[BTCmdSet] gen getsetting packet fail.");
        }

        return null;
    }

    /**
     * Returns null when no light theme id is set, the registry has no entry for it, or its page
     * has no stream. The worker treats null as a packet to pass over without sending.
     */
    private ChargerPayload buildLightThemePacket(int page) {
        if (lightThemeId == null) return null;

        ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
        LittleEndianDataOutputStream os = new LittleEndianDataOutputStream(byteOs);

        try {
            // The registry entry is looked up fresh on each call, so the registry must hold the
            // theme when each of the four light pages is built.
            ChargerRegistry.ChargerInfo chargerInfo = ChargerRegistry.getInstance().findByUuid(lightThemeId);
            if (chargerInfo == null) {
                return null;
            }
            ChargerRegistry.ChargerImage chargerImg = chargerInfo.getImage(page);
            // Page size used only to count pages for the bit mask below; the image bytes
            // themselves are sent whole in this one packet.
            int maxPageSize = 110;
            InputStream is = chargerImg.openStream();
            byte[] signature = chargerImg.getData();

            if (is == null) {
                return null;
            }

            // Copies the whole stream through a 4 KB buffer; read returns -1 at the end, which
            // stops the loop.
            byte[] data = new byte[4096];
            ByteArrayOutputStream cps = new ByteArrayOutputStream();
            do {
                int cnt = is.read(data);
                if (cnt <= 0) break;
                cps.write(data, 0, cnt);

            } while (true);

            is.close();

            AppLog.warn("[BTCmdSet] signature: " + Utils.toHexString(signature));

            // uuid
            byte[] uuidData = Utils.uuidToLeBytes(chargerInfo.getUuid());
            byte[] imgData = cps.toByteArray();
            int bufSize = imgData.length;
            // Rounds the page count up. For example, 250 bytes give 250 / 110 = 2 with remainder
            // 30, so 3 pages, and the mask below becomes 2^3 - 1 = 7.
            int totalPage = bufSize / maxPageSize;
            totalPage = (bufSize % maxPageSize != 0) ? totalPage + 1 : totalPage;

            // bit mask with one bit per page
            totalPage = (int) (Math.pow(2, totalPage) - 1);

            // header
            os.writeByte(0x90);
            // The command byte is fixed at 163 here, the same value the worker uses for every set
            // packet.
            os.writeByte(163);
            // Fixed fields take 34 bytes, so with a 32-byte signature the length field equals the
            // total packet size.
            os.writeInt(imgData.length + 66);

            //
            os.writeByte(129); // request type
            // Four zero bytes fill the same slot as in buildSetSettingPacket.
            os.writeInt(0x0);

            os.writeByte(0x01); // theme number

            // The pattern index the worker passes, from 0 to 3.
            os.writeByte(page & 0xFF); // setting index
            os.write(uuidData);
            // The mask is written as a 16-bit value, so only its low 16 bits reach the packet.
            os.writeShort(totalPage);
            os.writeShort(imgData.length);

            // The signature comes from getData on the page image and sits before the image bytes.
            os.write(signature);

            os.write(imgData);


            os.writeByte(0x0); // checksum placeholder


            // checksum
            byte[] packetData = byteOs.toByteArray();
            packetData[packetData.length - 1] = computeChecksum(packetData, 0, packetData.length - 1);

            //
            return new ChargerPayload(packetData);
        } catch (Exception ex) {
            AppLog.warn("[BTCmdSet] gen setsetting packet fail.");
        }

        return null;
    }

    /**
     * Each case encodes the pending value of one setting from settings. A type with no case leaves
     * settingData null, as does type 27 or 5 when its support check fails, and the method then
     * returns null so the worker skips it. Any exception, including a null settings, is logged and
     * also returns null.
     */
    private ChargerPayload buildSetSettingPacket(int commandId, int page)
    {
        byte[] settingData = null;
        ChargerPayload ret = null;

        ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
        LittleEndianDataOutputStream os = new LittleEndianDataOutputStream(byteOs);
        try {
            switch (page) {
                case 17: // SETTING_AUTO_LOCK
                    // Split into two little-endian bytes; for example, 300 gives 300 % 256 = 44
                    // and 300 / 256 = 1, so 0x2C then 0x01.
                    int v = settings.getSetting17().getPendingValue();
                    settingData = new byte[]{
                            (byte)(v % 256), (byte)(v / 256)
                    };
                    // The value time is read in several cases but only used in logs; it is not
                    // part of the packet.
                    DateTime timet = settings.getSetting17().getValueTime();
                    AppLog.debug("[BTCmdSet] setting SETTING_AUTO_LOCK:"+ v);
                    break;
                case 18:
                    v = settings.getSetting18().getPendingValue();
                    settingData = new byte[]{
                            (byte)(v % 256), (byte)(v / 256)
                    };
                    timet = settings.getSetting18().getValueTime();
                    break;
                case 21: // SETTING_TIRE_PRESSURE_THRESHOLD
                    // Two 16-bit little-endian values, low then high, make a 4-byte payload; the
                    // get reply for type 21 reads them back from bytes 4 to 7.
                    int[] data = settings.getSetting21().getPendingValues();
                    int low = data[0];
                    int high = data[1];

                    settingData = new byte[]{
                            (byte)(low % 256), (byte)(low / 256),
                            (byte)(high % 256), (byte)(high / 256)
                    };
                    timet = settings.getSetting21().getValueTime();

                    AppLog.debug("[BTCmdSet] setting ScooterBTService.SETTING_TIRE_PRESSURE_THRESHOLD:"+ low+","+high+","+timet);
                    break;
                case 0:
                    // The cast keeps only the low 8 bits of the pending value, so values above 255
                    // wrap.
                    settingData = new byte[]{
                            (byte)(settings.getSetting0().getPendingValue())
                    };
                    timet = settings.getSetting0().getValueTime();
                    break;
                case 2:
                    settingData = new byte[]{
                            (byte)(settings.getSetting2().getPendingValue())
                    };
                    timet = settings.getSetting2().getValueTime();
                    break;
                case 12:
                    settingData = new byte[]{
                            (byte)(settings.getSetting12().getPendingValue())
                    };
                    timet = settings.getSetting12().getValueTime();
                    break;
                case 6: // SETTING_DASHBOARD_COLOR
                    // The payload has one 16-bit value per array entry; with six entries that is
                    // the 12 bytes the stream below is sized for.
                    int[] values = settings.getSetting6().getPendingValues();
                    if (values != null && values.length >= 6)
                    {
                        // For this customized type the first four entries are overwritten in the
                        // array itself before encoding, while entries 4 and 5 keep their values.
                        if (CustomizeMgr.getInstance().isTypeB())
                        {
                            final int colorValue = DashboardColorTuner.defaultLevel;
                            for(int i=0;i<4;i++)
                            {
                                values[i] = colorValue;
                            }
                        }
                        // an angle of 360 is sent as 0
                        final int rimIdx = 4;
                        final int brakePatternIdx = 5;
                        final int angleFixValue = 360;
                        // Both original values are kept so the log can show them next to the
                        // adjusted ones.
                        final int d1 = values[rimIdx];
                        final int d2 = values[brakePatternIdx];
                        if(d1==angleFixValue||d2==angleFixValue)
                        {
                            if(d1==angleFixValue)
                            {
                                values[rimIdx] = (d1%angleFixValue);
                            }
                            if(d2==angleFixValue)
                            {
                                values[brakePatternIdx] = (d2%angleFixValue);
                            }



                            AppLog.debug("SETTING_DASHBOARD_COLOR>>" + d1 + "," + d2 + "," + values[rimIdx] + "," + values[brakePatternIdx]);
                        }
                    }
                    final ByteArrayOutputStream dout = new ByteArrayOutputStream(12);
                    final LittleEndianDataOutputStream dosGroup = new LittleEndianDataOutputStream(dout);
                    // A null array throws here, which the catch turns into a null packet.
                    for(int i=0;i<values.length;i++)
                    {
                        dosGroup.writeShort(values[i]);
                    }
                    settingData = dout.toByteArray();
                    timet = settings.getSetting6().getValueTime();
                    break;
                case 7:
                    settingData = new byte[]{
                            (byte)(settings.getSetting7().getPendingValue())
                    };
                    timet = settings.getSetting7().getValueTime();
                    break;
                case 8:
                    settingData = new byte[]{
                            (byte)(settings.getSetting8().getPendingValue())
                    };
                    timet = settings.getSetting8().getValueTime();
                    break;
                case 9:
                    settingData = new byte[]{
                            (byte)(settings.getSetting9().getPendingValue())
                    };
                    timet = settings.getSetting9().getValueTime();
                    break;
                case 10:
                    settingData = new byte[]{
                            (byte)(settings.getSetting10().getPendingValue())
                    };
                    timet = settings.getSetting10().getValueTime();
                    break;
                case 25: // SETTING_PROXIMITY_FUNCTION
                {
                    v = settings.getSetting25().getPendingValue();
                    settingData = new byte[]{(byte)v};
                    timet = settings.getSetting25().getValueTime();
                    AppLog.debug("[BTCmdSet] setting ScooterBTService.SETTING_PROXIMITY_FUNCTION:"+ v+","+timet);
                    break;
                }
                case 26: // SETTING_PROXIMITY_THRESHOLD
                {
                    v = settings.getSetting26().getPendingValue();
                    settingData = new byte[]{(byte)v};
                    timet = settings.getSetting26().getValueTime();
                    AppLog.debug("[BTCmdSet] setting ScooterBTService.SETTING_PROXIMITY_THRESHOLD:"+ v+","+timet);
                    break;
                }
                case 27: // SETTING_TIMEBASE_SILENT_MODE
                {
                    // Asked of the scooter on every build; when it is false, no payload is built
                    // and the packet is skipped.
                    boolean isSupport = ScooterFactory.getScooter().isTimeBasedSilentModeSupported();
                    if(isSupport)
                    {
                        data = settings.getSetting27().getPendingValues();
                        int b1 = data[0];
                        int b2 = data[1];
                        int b3 = data[2];
                        int b4 = data[3];
                        int b5 = data[4];


                        // Five pending values, one byte each, in array order; each keeps only its
                        // low 8 bits.
                        final ByteArrayOutputStream byteOutput = new ByteArrayOutputStream(5);
                        final LittleEndianDataOutputStream dos = new LittleEndianDataOutputStream(byteOutput);
                        dos.writeByte(b1);
                        dos.writeByte(b2);
                        dos.writeByte(b3);
                        dos.writeByte(b4);
                        dos.writeByte(b5);
                        settingData = byteOutput.toByteArray();
                        timet = settings.getSetting5().getValueTime();
                        AppLog.debug("[BTCmdSet] setting ScooterBTService.SETTING_TIMEBASE_SILENT_MODE:" + b1+ "," + b2+ "," + b3+ "," + b4+ "," + b5+ "," + timet);
                    }
                    else
                    {
                        AppLog.debug("[BTCmdSet] setting ScooterBTService.SETTING_TIMEBASE_SILENT_MODE: skip AppFeature.SILENT_MODE=" + isSupport);
                    }

                    break;
                }
                case 28: // SETTING_ENHANCE_SAFETY
                {
                    v = settings.getSetting28().getPendingValue();
                    settingData = new byte[]{(byte)v};
                    timet = settings.getSetting28().getValueTime();
                    AppLog.debug("[BTCmdSet] setting ScooterBTService.SETTING_ENHANCE_SAFETY:"+ v+","+timet);
                    break;
                }
                case 5: // SETTING_TIRE_SIZE
                {
                    // Sent only when app feature 8 is present; otherwise no payload is built and
                    // the packet is skipped.
                    boolean isSupport = CustomizeMgr.getInstance().hasAppFeature(8);
                    if(isSupport)
                    {
                        data = settings.getSetting5().getPendingValues();
                        int b1 = data[0];
                        int b2 = data[1];
                        int b3 = data[2];

                        // tire circumference in mm
                        final int mmValue1 = b1 * b2 / 100;
                        final double mmValue2 = b3 * 25.4d;
                        final double mmValue = (mmValue1 * 2) + mmValue2;

                        final double pi = Math.PI;

                        final double mmValueComplete = mmValue * pi;
                        final int resultMmValue = (int)mmValueComplete;

                        final ByteArrayOutputStream byteOutput = new ByteArrayOutputStream(5);

                        final LittleEndianDataOutputStream dos = new LittleEndianDataOutputStream(byteOutput);

                        // The payload is the three pending values as single bytes followed by the
                        // computed value as a 16-bit little-endian short, 5 bytes in all.
                        dos.writeByte(b1);
                        dos.writeByte(b2);
                        dos.writeByte(b3);
                        dos.writeShort(resultMmValue);

                        settingData = byteOutput.toByteArray();
                        timet = settings.getSetting5().getValueTime();
                        AppLog.debug("[BTCmdSet] setting ScooterBTService.SETTING_TIRE_SIZE:" + b1 + "," + b2 + "," + b3 + "," + mmValueComplete + "," + resultMmValue + "," + timet);
                    }
                    else
                    {
                        AppLog.debug("[BTCmdSet] setting ScooterBTService.SETTING_AUTO_UNLOCK_BY_TRUNK: skip AppFeature.TIRE_SIZE=" + isSupport);
                    }
                    break;
                }
                case 134: // SETTING_SPECIFIC_HANDLE_LOCK_ENABLE
                {
                    // Type 134 reads its value through getPendingValue on settings itself rather
                    // than through a numbered getter.
                    v = settings.getPendingValue().getPendingValue();
                    settingData = new byte[]{(byte)v};
                    timet = settings.getPendingValue().getValueTime();
                    AppLog.debug("[BTCmdSet] setting ScooterBTService.SETTING_SPECIFIC_HANDLE_LOCK_ENABLE:"+ v+","+timet);
                    break;
                }
                case 135: // SETTING_GYRO_TURN_SIGNAL_AUTO_OFF
                {
                    v = settings.getSetting135().getPendingValue();
                    settingData = new byte[]{(byte)v};
                    timet = settings.getSetting135().getValueTime();
                    AppLog.debug("[BTCmdSet] setting ScooterBTService.SETTING_GYRO_TURN_SIGNAL_AUTO_OFF:"+ v+","+timet);
                    break;
                }
                case 20: // SETTING_AUTO_UNLOCK_BY_TRUNK
                {
                    v = settings.getSetting20().getPendingValue();
                    settingData = new byte[]{(byte)v};
                    timet = settings.getSetting20().getValueTime();
                    AppLog.debug("[BTCmdSet] setting ScooterBTService.SETTING_AUTO_UNLOCK_BY_TRUNK:"+ v+","+timet);
                    break;
                }
                case 130: { // SETTING_BIRTHDAY_DATE
                    // Three pending values, one byte each; the get reply for type 130 reads them
                    // back from bytes 4 to 6.
                    data = settings.getPendingIntArray().getPendingValues();
                    int b1 = data[0];
                    int b2 = data[1];
                    int b3 = data[2];
                    final ByteArrayOutputStream byteOutput = new ByteArrayOutputStream(5);
                    final LittleEndianDataOutputStream dos = new LittleEndianDataOutputStream(byteOutput);
                    dos.writeByte(b1);
                    dos.writeByte(b2);
                    dos.writeByte(b3);
                    settingData = byteOutput.toByteArray();
                    timet = settings.getPendingIntArray().getValueTime();
                    AppLog.debug("[BTCmdSet] setting ScooterBTService.SETTING_ENHANCE_SAFETY:"+ b1+","+b2+","+b3+","+timet);
                    break;
                }
                case 39: // SETTING_MOTO_QUICK_START
                {
                    v = settings.getSetting39().getPendingValue();
                    settingData = new byte[]{(byte)v};
                    timet = settings.getSetting39().getValueTime();
                    AppLog.debug("[BTCmdSet] setting ScooterBTService.SETTING_MOTO_QUICK_START:"+ v+","+timet);
                    break;
                }
            }

            // A null payload makes the method return null without writing a header, and the worker
            // skips the send.
            if (settingData == null) return ret;

            // header
            os.writeByte(0x90);
            os.writeByte(commandId);
            // The length field counts the whole packet: 6 header bytes, the type, 4 zero bytes,
            // the payload and the checksum. For example, type 17 with its 2-byte payload gives 14.
            os.writeInt(settingData.length + 8 + 4);

            //
            os.writeByte(page); // request type
            // Four zero bytes sit between the type and the payload, in the slot where the setting
            // 24 packet carries its time.
            os.writeInt(0x0);

            // setting
            os.write(settingData);

            // checksum placeholder
            os.writeByte(0x0);

            // checksum
            byte[] packetData = byteOs.toByteArray();
            packetData[packetData.length - 1] = computeChecksum(packetData, 0, packetData.length - 1);

            ret = new ChargerPayload(packetData);
        } catch (Exception e) {
            AppLog.warn("[BTCmdSet] gen setsetting packet fail."+e+","+Utils.getStackTrace(e));
        }

        return ret;
    }

    /**
     * Builds the setting 24 packet in two passes over one stream. The first pass writes a 32-byte
     * block (0xA3, length 45, type 24, time, value, zeros) and hands it to getChallengeData.
     * After the reset, the second pass writes the outer packet carrying the time, the value and
     * the returned bytes.
     */
    private ChargerPayload buildTnCurvePacket(int commandId, int page)
    {
        int settingData = 0;
        byte[] encryTimeData = null;

        try
        {
            //=======================================================================
            ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
            LittleEndianDataOutputStream os = new LittleEndianDataOutputStream(byteOs);

            // Only the low byte of the pending value is written, in both the inner block and the
            // outer packet.
            settingData = settings.getSetting24().getPendingValue();
            final DateTime now = DateTime.now();
            final long nowInMillSec = now.getMillis();
            // Seconds since the epoch, truncated to 32 bits. The same value goes into both the
            // inner block and the outer packet.
            int timeInLong = (int)(nowInMillSec/1000);

            // 1: header (0xA3 = -93)
            os.writeByte(0xA3);

            // 2: dataSize
            os.writeInt(45);

            // 3: settingID
            os.writeByte(24);

            // 3.1: timestamp
            os.writeInt(timeInLong);

            // 4: settingData
            os.writeByte((byte) settingData);

            // always using 0
            os.writeByte(0x00);
            os.writeByte(0x00);
            os.writeByte(0x00);
            os.writeByte(0x00);
            os.writeByte(0x00);
            os.writeInt(0x0);
            os.writeInt(0x0);
            os.writeInt(0x0);
            os.writeInt(0x0);
            byte[] data = byteOs.toByteArray();
            // The binder turns the inner block into the bytes embedded in the outer packet. A null
            // result ends the build with null, so the worker passes over setting 24 without
            // sending.
            encryTimeData = ScooterServiceBinder.getInstance().getChallengeData(data);
            if (encryTimeData == null)
            {
                AppLog.error("genTnCurvePacketData skip (data is null)" + settingData);
                return null;
            }
            //=======================================================================


            //=======================================================================
            byteOs.reset();

            // 1: header
            os.writeByte(0x90);

            os.writeByte(commandId);

            // 2: dataSize
            os.writeInt(45);

            // 3: settingID
            os.writeByte(page);



            // 3.1: timestamp
            os.writeInt(timeInLong);

            os.writeByte((byte) settingData);

            // encrypted challenge data
            os.write(encryTimeData);

            // The outer packet is 13 bytes plus the challenge data, which makes 45 when
            // getChallengeData returns 32 bytes.
            os.writeByte(0x0); // checksum placeholder

            AppLog.debug("genTnCurvePacketData:"+commandId+",45," +
                    ""+settingData+","+timeInLong);

            // checksum
            byte[] packetData = byteOs.toByteArray();
            packetData[packetData.length - 1] = computeChecksum(packetData, 0, packetData.length - 1);

            //
            return new ChargerPayload(packetData);

        } catch (Exception ex) {
            AppLog.error("genTnCurvePacketData:"+ex+","+Utils.getStackTrace(ex));
        }

        return null;
    }

    /**
     * Category 0 takes a clip's main stream and bytes; any other category takes its alternate
     * stream and bytes. Failures while building return null so the worker skips the packet. A
     * theme that cannot be found instead ends in the RuntimeException below, which the worker's
     * catch turns into a failed run.
     */
    private ChargerPayload buildSoundThemePacket(int category, int page) {
        if (soundThemeId == null) return null;

        ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
        LittleEndianDataOutputStream os = new LittleEndianDataOutputStream(byteOs);

        // The id is copied once so the lookup and the exception message name the same theme.
        final UUID themeId = soundThemeId;
        try {
            SoundPatternManager.SoundPatternTheme theme = SoundPatternManager.getInstance().findTheme(themeId);
            if (theme != null) {
                // A missing clip for this index throws here, and the catch turns that into a null
                // packet.
                SoundPatternManager.SoundPatternClip clip = theme.getSound(page);

                // signature list
                InputStream is = null;
                byte[] signature = null;
                String path = null;
                if (category == 0) {
                    path = ", pcm_path="+clip.getSecondaryPath();
                    is = clip.openStream();
                    signature = clip.getBytes();
                } else {
                    path = ", motorsound_path="+clip.getAltPath();
                    is = clip.openAltStream();
                    signature = clip.getAltBytes();
                }

                // No stream for the chosen category means this packet is skipped.
                if (is == null) { return null; }

                byte[] data = new byte[4096];
                ByteArrayOutputStream cps = new ByteArrayOutputStream();
                do {
                    int cnt = is.read(data);
                    if (cnt <= 0) break;
                    cps.write(data, 0, cnt);

                } while (true);

                is.close();

                AppLog.warn("[BTCmdSet] signature: " + Utils.toHexString(signature));

                // uuid
                byte[] uuidData = Utils.uuidToLeBytes(theme.getId());

                byte[] imgData = cps.toByteArray();

                // header
                os.writeByte(0x90);
                os.writeByte(163);
                // Fixed fields take 33 bytes, so with a 32-byte signature the length field equals
                // the total packet size.
                os.writeInt(imgData.length + 65);

                //
                os.writeByte(128); // request type
                os.writeInt(0x0);

                os.writeByte(0x01); // theme number

                // The pattern index, from 0 to 8 in the worker, followed by the category, 0 or 1.
                os.writeByte(page & 0xFF); // setting index
                os.writeByte(category & 0xFF); // sound category

                os.write(uuidData);
                // Unlike the light packet, only the data length follows the UUID; no page mask is
                // sent.
                os.writeShort(imgData.length);

                os.write(signature);
                os.write(imgData);

                os.writeByte(0x0); // checksum placeholder


                // checksum
                byte[] packetData = byteOs.toByteArray();
                packetData[packetData.length - 1] = computeChecksum(packetData, 0, packetData.length - 1);

                //
                return new ChargerPayload(packetData);
            }
        } catch (Exception ex) {
            AppLog.warn("[BTCmdSet] gen setsetting packet fail.");
            return null;
        }

        // a missing theme is reported to the caller
        AppLog.warn("[BTCmdSet] gen setsetting packet fail.");
        // Reached only when the theme lookup returned null, since every path inside the try that
        // builds a packet returns.
        throw new RuntimeException("Theme not found: " + themeId);
    }

    /**
     * The reply holds a 4-byte time, a count byte, then that many entries of a class byte and a
     * 16-byte UUID. The id of the last entry with class 0 is kept. The id is cleared first, so a
     * reply without such an entry leaves it null, and a short reply keeps what was read before the
     * EOF.
     */
    private void parseLightThemeId(byte[] data) {
        LittleEndianDataInputStream lais = new LittleEndianDataInputStream(new ByteArrayInputStream(data));
        try {
            lais.readInt();
            // The count is a signed byte, so values of 128 and above read as negative and no entry
            // is read.
            byte cnt = lais.readByte();

            byte[] uuidData = new byte[16];
            lightThemeId = null;
            for (int i = 0; i < cnt; i ++) {
                byte classId = lais.readByte();
                lais.readFully(uuidData, 0, 16);

                UUID uuid = Utils.bytesToUuid(uuidData);

                if (classId == 0) {
                    lightThemeId = uuid;
                }
            }
        } catch (Exception ex) {
            AppLog.warn("[BTCmdSet] updateLightTheme fail. " + ex);
        }
    }

    /**
     * Reads the same layout as parseLightThemeId but ignores the class byte. It keeps the UUID of
     * the last entry among at most the first nine, since the loop stops once i reaches 9.
     */
    private void parseSoundThemeId(byte[] data) {
        LittleEndianDataInputStream lais = new LittleEndianDataInputStream(new ByteArrayInputStream(data));
        try {
            lais.readInt();
            byte cnt = lais.readByte();

            byte[] uuidData = new byte[16];
            soundThemeId = null;
            for (int i = 0; i < cnt; i++) {
                if (i > 8) break;

                lais.readByte();
                lais.readFully(uuidData, 0, 16);
                soundThemeId = Utils.bytesToUuid(uuidData);
            }
        } catch (Exception ex) {
            AppLog.warn("[BTCmdSet] updateSoundTheme fail. " + ex);
        }
    }

    /**
     * Builds the type list from the firmware version and the customized type. The customized
     * branch runs after the firmware branch and replaces its list. Theme types 128 and 129 are
     * added after lastSettingType is taken, so the finish check for ordinary types ignores them.
     * Any exception is logged and leaves settingTypes and lastSettingType as they were.
     */
    private void initSettingTypes(){
        try
        {
            ArrayList<Integer> targetList= new ArrayList<Integer>();

            FWVersionData fwVersion = AppConfig.getInstance().getScooterFwVersion();
            // A null firmware version skips this list, leaving the empty one unless the customized
            // branch below fills it.
            if(fwVersion!=null&& fwVersion.isEqualOrLargerThanMR3())
            {
                targetList= new ArrayList<Integer>();
                targetList.add(20); // SETTING_AUTO_UNLOCK_BY_TRUNK
                targetList.add(21); // SETTING_TIRE_PRESSURE_THRESHOLD
                targetList.add(17); // SETTING_AUTO_LOCK
                targetList.add(0);
                targetList.add(2);
                targetList.add(5); // SETTING_TIRE_SIZE
                targetList.add(6); // SETTING_DASHBOARD_COLOR
                targetList.add(7);
                targetList.add(8);
                targetList.add(9);
                targetList.add(10);
                targetList.add(12);

                //Efficiency
                if (CustomizeMgr.getInstance().hasAppFeature(20))
                    targetList.add(24); // SETTING_TN_CURVE

                if (CustomizeMgr.getInstance().hasAppFeature(21))
                {
                    targetList.add(25); // SETTING_PROXIMITY_FUNCTION
                    targetList.add(26); // SETTING_PROXIMITY_THRESHOLD
                }

                if(ScooterFactory.getScooter().isTimeBasedSilentModeSupported())
                {
                    targetList.add(27); // SETTING_TIMEBASE_SILENT_MODE
                }

                if (CustomizeMgr.getInstance().hasAppFeature(25))
                {
                    targetList.add(28); // SETTING_ENHANCE_SAFETY
                }

                // Taken before 128 and 129 are appended, so with the features above it is the last
                // ordinary type, for example 28 when feature 25 is present.
                lastSettingType = targetList.get(targetList.size()-1);
                targetList.add(128); // SETTING_SOUND_PATTERNS
                targetList.add(129); // SETTING_LIGHT_PATTERNS
            }

            // customized types: only settings of enabled features
            if (CustomizeMgr.getInstance().isTypeB() || CustomizeMgr.getInstance().isTypeF()
                    || CustomizeMgr.getInstance().isTypePv() || CustomizeMgr.getInstance().isTypeP() || CustomizeMgr.getInstance().isTypeJ())
            {
                // Each type below is added only when its feature or scooter check passes, so the
                // list can be shorter than the firmware list or even empty.
                targetList= new ArrayList<Integer>();

                if (CustomizeMgr.getInstance().hasAppFeature(10))
                {
                    targetList.add(20);
                }

                if (CustomizeMgr.getInstance().hasAppFeature(11))
                {
                    targetList.add(21);
                }

                if (CustomizeMgr.getInstance().hasAppFeature(12))
                {
                    targetList.add(17);
                }

                if (CustomizeMgr.getInstance().hasAppFeature(6))
                {
                    targetList.add(0);
                }

                if (CustomizeMgr.getInstance().hasAppFeature(7))
                {
                    targetList.add(2);
                }

                if (CustomizeMgr.getInstance().hasAppFeature(8))
                {
                    targetList.add(5);
                }

                // Feature 3 adds both type 6 and type 7.
                if (CustomizeMgr.getInstance().hasAppFeature(3))
                {
                    targetList.add(6);
                }

                if (CustomizeMgr.getInstance().hasAppFeature(3))
                {
                    targetList.add(7);
                }

                if (CustomizeMgr.getInstance().hasAppFeature(2))
                {
                    targetList.add(8);
                }

                if (CustomizeMgr.getInstance().hasAppFeature(9))
                {
                    targetList.add(9);
                }

                if (CustomizeMgr.getInstance().hasAppFeature(5))
                {
                    targetList.add(10);
                }

                if (CustomizeMgr.getInstance().hasAppFeature(4))
                {
                    targetList.add(12);
                }

                //Efficiency
                if (CustomizeMgr.getInstance().hasAppFeature(20))
                {
                    targetList.add(24);
                }

                if (CustomizeMgr.getInstance().hasAppFeature(21))
                {
                    targetList.add(25);
                    targetList.add(26);
                }

                // The scooter is fetched once and used for both the silent mode check and the
                // quick start check.
                Scooter scooter=ScooterFactory.getScooter();

                if(scooter.isTimeBasedSilentModeSupported())
                {
                    targetList.add(27);
                }

                if (CustomizeMgr.getInstance().hasAppFeature(25))
                {
                    targetList.add(28);
                }

                if (CustomizeMgr.getInstance().hasAppFeature(29))
                {
                    targetList.add(135); // SETTING_GYRO_TURN_SIGNAL_AUTO_OFF
                }
                if(scooter.isSupportMotorQuickStart())
                {
                    targetList.add(39); // SETTING_MOTO_QUICK_START
                }

                // An empty list makes get(-1) throw here, so the catch keeps the previous
                // settingTypes instead of storing an empty list.
                lastSettingType = targetList.get(targetList.size()-1);
                if (CustomizeMgr.getInstance().hasAppFeature(1))
                {
                    targetList.add(128);
                }
                if (CustomizeMgr.getInstance().hasAppFeature(0))
                {
                    targetList.add(129);
                }
            }
            // Reached with an empty list when neither branch ran, so settingTypes becomes empty.
            settingTypes = toIntArray(targetList);
        }
        catch (Exception ex)
        {
            AppLog.error("[BTCmdSet]InitSettingList:"+ex+","+Utils.getStackTrace(ex));
        }

    }

    public UUID getLightThemeId()
    {
        return this.lightThemeId;
    }
    /**
     * Returns the counter plus one, so it reports 1 before any type has completed.
     */
    public int getSettingCount(){
        return settingCount+1;
    }
    public int getPacketSize()
    {
        return packetSize;
    }
    public ScooterSettings getSettings()
    {
        return this.settings;
    }
    public UUID getSoundThemeId()
    {
        return this.soundThemeId;
    }
    /**
     * True until the worker or processResponse marks the run failed; execute's worker clears the
     * flag again at the start of a run.
     */
    public boolean isNotFailed()
    {
        return (failed==false);
    }
    public void setLightThemeId(UUID lightThemeId)
    {
        this.lightThemeId=lightThemeId;
    }
    public void setFinishOnFail(boolean finishOnFail){
        this.finishOnFail=finishOnFail;
    }
    public void setSettings(ScooterSettings settings)
    {
        this.settings=settings;
    }
    public void setSoundThemeId(UUID soundThemeId)
    {
        this.soundThemeId=soundThemeId;
    }
    public void setSettingTypes(int[] settingTypes){
        this.settingTypes=settingTypes;
    }


    /*****************************************
     *
     * 	implements BaseCommand
     *
     *****************************************/
    @Override
    public int getStatus() {
        // The status is the single type set through setStatus, or -1 for a full run.
        return this.updateType;
    }

    /**
     * Measures time since startTime, kept by BaseCommand. commandId 160 allows 4 s and a full run
     * or a theme type allows 15 s. The listed single-value types allow 500 ms and every other type
     * 5 s. These limits are separate from the waits the worker uses on each packet.
     */
    @Override
    public boolean isTimedOut() {
        int timeout;

        if (commandId == 160) {
            timeout = 4000;
        } else if(updateType==-1){
            timeout = 15000;
        } else {
            switch(updateType)
            {
                case 128:
                case 129:
                    timeout = 15000;
                    break;
                case 0:
                case 2:
                case 12:
                case 17:
                case 18:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    timeout = 500;
                    break;
                default:
                    timeout = 5000;
                    break;
            }

        }

        return  (SystemClock.elapsedRealtime() - this.startTime) > timeout;
    }


    /**
     * Returns 9 for any theme id. execute uses that value both as a sound theme's share of
     * packetSize and as the number of sound patterns the worker sends.
     */
    private int getSettingSize(UUID themeId) {
        int result = 9;

        return result;
    }

    /**
     * Computes packetSize, then starts the worker thread and returns at once. Progress reaches the
     * caller through processResponse's return value and the listener calls at the end of the
     * worker's run.
     */
    @Override
    public void execute( final Message msg,  final Messenger messenger) {
        // get packet count
        int packetSize=0;
        int settingSize = 0;
        settingCount=0;

        // check soft setting
        if(settings!=null)
        {
            packetSize=8;
        }

        //
        settingSize = getSettingSize(getSoundThemeId());
        if (settingSize <= 0) settingSize = 9;
        if(soundThemeId!=null)
        {
            packetSize+=settingSize;
        }

        //
        if (lightThemeId != null)
        {
            packetSize+=4;
        }

        // A get run needs somewhere to put the parsed replies, so it starts from a fresh
        // ScooterSettings and drops any settings given earlier.
        if(commandId==160)
        {
            settings=ScooterSettings.create();
        }

        // Copied to a final local so the worker can use it; with 9, sound patterns 0 to 8 are
        // sent, two categories each.
        final int computedSettingSize  = settingSize;
        this.packetSize=packetSize;
        // The worker reads settingTypes, updateType and the theme ids when it runs, not when
        // execute was called.
        new Thread()
        {
            public void run()
            {
                failed=false;
                lastGetSent=false;
                // A single update of an ordinary type starts with enabled raised, so
                // processResponse reports the command finished on that type's reply. Theme updates
                // and full runs start with it lowered.
                enabled=(updateType!=-1
                        &&updateType!=129
                        &&updateType!=128);

                int index=0;
                try
                {
                    workerThreadId = Thread.currentThread().getId();

                    // An empty settingTypes makes a full run end at once. A single update on an
                    // empty list throws at the read below and ends as a failure.
                    int length=settingTypes.length;

                    // subIndex is the sound category, 0 or 1, and patternIndex the pattern being
                    // sent; both return to 0 when the worker moves to another type.
                    int subIndex=0;
                    int patternIndex = 0;

                    // A full run ends when index passes the last type. A single update runs until
                    // the check at the bottom finds page no longer equal to updateType, or until
                    // the run fails.
                    while(updateType!=-1||index<length)
                    {
                        if (failed) break;

                        // For a single update, index stays at 0 until the type ends, so this read
                        // is replaced by the lookup below.
                        int page = settingTypes[index];

                        // handle sub-setting
                        if(updateType!=-1)
                        {
                            // A single update is allowed only for a type in settingTypes;
                            // otherwise the exception is caught below and the run fails.
                            page=-1;
							for(int sp:settingTypes)
							{
								if(sp==updateType)
								{
									page=sp;
									break;
								}
							}
							if(page==-1){
								throw new IllegalArgumentException("Setting 0x"+Integer.toHexString(updateType).toUpperCase()+" not define.");
							}
                        }

                        // check is engine on
                        if (commandId == 163 && page == 24)
                        {
                            // Setting 24 is not sent while isScooterEngineOn reports true. A
                            // single update of 24 fails, and a full sync moves on to the next
                            // setting without sending it.
                            ScooterServiceBinder binder = ScooterServiceBinder.getInstance();
                            if (binder.isScooterEngineOn())
                            {
                                if(updateType!=-1)
                                {
                                    AppLog.warn("[BTCmdSet] skip setting Efficency(TNCurve) isScooterEngineOn tid="+Thread.currentThread().getId());
                                    failed=true;
                                    break;
                                }
                                else
                                {
                                    AppLog.warn("[BTCmdSet] skip setting  Efficency(TNCurve) isScooterEngineOn, go to next setting index="+index+", tid="+ Thread.currentThread().getId());
                                    index++;
                                    continue;
                                }
                            }
                        }

                        // A copy of the caller's message is sent for each packet with arg1 set to
                        // the type. processResponse reads the type of each reply from arg1.
                        Message workMsg=new Message();
                        workMsg.copyFrom(msg);
                        workMsg.arg1 = page;

                        boolean needPass=false;

                        // enabled marks the command finished, and processResponse returns it. It
                        // is raised on the packet that should be the last one. That is the final
                        // get, or the last ordinary setting when no theme is set. It is also the
                        // second category of the last sound pattern when no light theme follows,
                        // or light pattern 3. A get raises it only on its last reply, so that the
                        // listener of the reply before it does not report the settings early.
                        if ((commandId == 160 && index == (length -1))
                                || (page==lastSettingType&&soundThemeId==null&&lightThemeId==null)
                                || (page == 128 &&lightThemeId==null
                                &&  patternIndex == computedSettingSize - 1 && subIndex == 1)
                                || (page == 129 &&  patternIndex == 3))
                        {
                            AppLog.warn("[BTCmdSet] set mFinish is true ");
                            // For example, a get run over 15 types marks its last get at index 14,
                            // and processResponse raises enabled on that reply. A set run raises
                            // enabled before sending, so its final reply reports completion.
                            if (commandId == 160) lastGetSent = true;
                            else enabled=true;
                        }

                        if (commandId == 160)
                        {
                            // Get packets go out with what set to 160 and the packet under the key
                            // "data", the key processResponse reads.
                            workMsg.what = 160;
                            // generate getSetting packet
                            ChargerPayload workData = buildGetSettingPacket(160, page);
                            workMsg.getData().putParcelable("data", workData);
                        }
                        else
                        {
                            // Set packets go out with what 163. The builder is chosen by type:
                            // sound theme by category and pattern, light theme by pattern, setting
                            // 24 by its own builder, and any other type by buildSetSettingPacket.
                            workMsg.what = 163;
                            ChargerPayload workData = null;
                            if (page == 128)
                            {
                                // generate setSetting packet
                                workData = buildSoundThemePacket(subIndex, patternIndex);

                            }
                            else if (page == 129)
                            {
                                // generate setSetting packet
                                workData = buildLightThemePacket(patternIndex);

                            }
                            else if (page == 24)
                            {
                                // generate setSetting packet
                                workData = buildTnCurvePacket(163, page);
                            }
                            else
                            {
                                // generate setSetting packet
                                workData = buildSetSettingPacket(163, page);

                            }

                            // A null packet is not sent. The advance step below then runs with the
                            // previous settingResult, which is 0 after a success.
                            if (workData == null) needPass = true;
                            workMsg.getData().putParcelable("data", workData);
                            AppLog.warn("[BTCmdSet] needPass(skip)="+needPass+", formatType="+subIndex+", data="+workData+", thd="+Thread.currentThread().getId());
                        }



                        // send packet
                        if (!needPass)
                        {
                            // The retry count is cleared only when the previous reply succeeded,
                            // so resends of a failing packet keep counting.
                            if(settingResult==0)
                            {
                                retryCount=0;
                            }
                            // Cleared before sending; only a 2-byte set reply can change it, so
                            // any other reply is treated as success.
                            settingResult=0;

                            // wait for response
                            final long startTime = SystemClock.elapsedRealtime();
                            // Gets wait up to 4 s for their reply and every set packet up to 15 s.
                            final long waitTime = (commandId == 160) ? 4000 : 15000;
                            // pendingType is set and the message sent while holding the lock.
                            // processResponse must take the same lock before it can notify, so a
                            // fast reply cannot be lost before wait starts. wait releases the lock
                            // while it blocks.
                            synchronized (lock)
                            {
                                pendingType = page;
                                AppLog.debug("[BTCmdSet] lock for type " + pendingType+ ","+patternIndex + ","+ subIndex + ","+waitTime+",tid="+Thread.currentThread().getId()+",this="+SettingSyncCommand.this);
                                messenger.send(workMsg);
                                lock.wait(waitTime);
                            }
                            // wait gives no sign of whether it was notified, so elapsed time
                            // decides. A reply arriving at the very end of the wait still counts
                            // as a timeout and fails the run.
                            long totalwaitTime = SystemClock.elapsedRealtime() - startTime;
                            AppLog.debug("[BTCmdSet] waited for get setting type " + page + ", totalwaitTime=" + totalwaitTime+"ms, SettingResult="+settingResult+", thd="+Thread.currentThread().getId());
                            // check if time out
                            if (totalwaitTime >= waitTime)
                            {
                                failed=true;
                                break;
                            }
                        }

                        // set next is setting, if success
                        if (commandId == 163)
                        {
                            if(settingResult==0)
                            {
                                // Types other than 128 and 129 end after one packet. Sound ends
                                // after pattern computedSettingSize - 1 in category 1, which is 18
                                // packets with 9 patterns. Light ends after pattern 3, which is 4
                                // packets.
                                boolean end=((page!=128&&page!=129)
                                        ||(page==128&&patternIndex>=computedSettingSize-1&&subIndex==1)
                                        ||(page==129&&patternIndex>=3));
                                if(end)
                                {
                                    index++;
                                    if(updateType!=-1)
                                    {
                                        // For a single update, changing page makes the check at
                                        // the bottom of the loop end the run.
                                        page++;
                                    }
                                    else
                                    {
                                        // Peeks at the next type so a theme type without an id is
                                        // stepped over here. Only the type right after is checked;
                                        // a theme type reached later with a null id is built as
                                        // null and passed over.
                                        page=(index<length?settingTypes[index]:page);

                                        if(page==128)
                                        {
                                            if(soundThemeId==null)
                                            {
                                                index++;
                                                AppLog.warn("[BTCmdSet] mSoundThemeId is null, go next setting"+index+","+length+", thd="+Thread.currentThread().getId());
                                                page=(index<length?settingTypes[index]:page);
                                            }
                                        }
                                        else if(page==129)
                                        {
                                            if(lightThemeId==null)
                                            {
                                                index++;
                                                AppLog.warn("[BTCmdSet] mLightThemeId is null, go next setting "+index+","+length+", thd="+Thread.currentThread().getId());
                                                page=(index<length?settingTypes[index]:page);
                                            }
                                        }
                                        // Counted once per completed type in a full run, including
                                        // the step over a theme type without an id.
                                        settingCount++;
                                    }
                                    subIndex=0;
                                    patternIndex=0;
                                }
                                else
                                {
                                    // Sound packets alternate categories within a pattern: (0,0),
                                    // (0,1), (1,0), (1,1) and so on as (pattern, category).
                                    if(page==128)
                                    {
                                        if(subIndex<1)
                                        {
                                            subIndex=1;
                                        }
                                        else
                                        {
                                            patternIndex=patternIndex+1;
                                            subIndex=0;
                                        }
                                        // A single sound update reports the pattern number as its
                                        // progress, while a full run counts each packet.
                                        if(updateType==128)
                                        {
                                            settingCount=patternIndex;
                                        }
                                        else
                                        {
                                            settingCount++;
                                        }
                                    }
                                    else if(page==129)
                                    {
                                        patternIndex=patternIndex+1;
                                        settingCount++;
                                    }
                                }
                            }
                        }
                        else
                        {
                            // A get run advances on every reply, whatever its content; a failed
                            // parse does not repeat the get.
                            index++;
                            page=(index<length?settingTypes[index]:page);
                        }
                        // Ends a single update once its type has finished; while the theme
                        // patterns of that type are still being sent, page still equals
                        // updateType.
                        if(updateType!=-1&&updateType!=page)
                        {
                            break;
                        }
                    }

                }
                catch(Exception ex)
                {
                    AppLog.warn("[BTCmdSet] send get setting msg fail. " + ex+","+Utils.getStackTrace(ex));
                    failed=true;
                }

                // call listener
                if (failed)
                {
                    // On failure the settings are dropped, enabled is raised and the listener is
                    // called. Single updates of 128 and 24 are also removed from the binder.
                    settings = null;
                    enabled=true;
                    AppLog.debug("[BTCmdSet] end. callback to client. IsFail="+failed+", updateType="+updateType+", IsFinish="+enabled+", thd="+Thread.currentThread().getId());
                    listener.onServiceCommand(SettingSyncCommand.this);
                    if (updateType == 128)
                    {
                        ScooterServiceBinder binder = ScooterServiceBinder.getInstance();
                        binder.removeSettingCommand();
                    }
                    else if(updateType==24) {
                        ScooterServiceBinder binder = ScooterServiceBinder.getInstance();
                        binder.removeSettingCommand();
                    }
                }
                else
                {
                    AppLog.debug("[BTCmdSet]end. IsFail="+failed+", updateType="+updateType+", IsFinish="+enabled+", thd="+Thread.currentThread().getId());
                    // On success, only a single sound update or finishOnFail leads to the listener
                    // call here. Other runs report completion through the value processResponse
                    // returns.
                    if (updateType == 128) {
                        enabled = true;

                        listener.onServiceCommand(SettingSyncCommand.this);

                        ScooterServiceBinder binder = ScooterServiceBinder.getInstance();
                        binder.removeSettingCommand();
                    }
                    else if(finishOnFail)
                    {
                        enabled=true;
                        listener.onServiceCommand(SettingSyncCommand.this);
                        ScooterServiceBinder binder = ScooterServiceBinder.getInstance();
                        binder.removeSettingCommand();
                    }
                }
            }
        }.start();
    }

    /**
     * Runs for each reply on the caller's thread. A reply whose type differs from pendingType is
     * dropped, but it still notifies the lock, so a waiting worker goes on before its timeout. The
     * return value is the finished flag at this reply.
     */
    @Override
    public boolean processResponse(final Message msg) {
        //locked break for time out
        int type = msg.arg1 & 0xFF;
        int ct = msg.what;

        // check type
        boolean checkType = true;
        synchronized (lock)
        {
            checkType = (pendingType == type);
            if (!checkType)
            {
                synchronized (lock)
                {
                    lock.notify();
                }
                AppLog.debug("[BTCmdSet] skip (not match), RequestType="+pendingType + ", type="+type+","+isEnabled());
                return isEnabled();
            }
        }

        if (ct == 160)
        {
            // The flag set by the worker when it sent the final get turns this reply into the
            // finishing one.
            if (lastGetSent) enabled = true;
            Bundle data = msg.getData();
            ChargerPayload pba = data.getParcelable("data");
            // A reply without a payload still wakes the worker, which then counts the get as
            // answered and moves on.
            if (pba == null) {
                AppLog.debug("[BTCmdSet] skip (pba is null)+"+this.isEnabled());
                synchronized(this.lock)
                {
                    this.lock.notify();
                }
                AppLog.debug("[BTCmdSet] skip (pba is null)-"+this.isEnabled());
                return this.isEnabled();
            }
            byte[] dataBA = pba.getPayload();
            try
            {
                long settingTimeInLong=0;
                DateTime time=null;

                // get time of get setting
                switch (pendingType) {
                    // Each get reply starts with a 4-byte little-endian time in seconds, turned
                    // into UTC milliseconds. For example, 10 27 00 00 gives 16 + 39 * 256 = 10000
                    // s, which is 10,000,000 ms. The value follows at byte 4.
                    case 0: {
                        settingTimeInLong = (long) ((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        settings.getSetting0().setValue(dataBA[4] & 0xFF, time);
                        break;
                    }
                    case 2: {
                        settingTimeInLong = (long) ((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216));
                        settingTimeInLong = settingTimeInLong * 1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        settings.getSetting2().setValue(dataBA[4] & 0xFF, time);
                        break;
                    }
                    case 12: {
                        settingTimeInLong = (long) ((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216));
                        settingTimeInLong = settingTimeInLong * 1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        settings.getSetting12().setValue(dataBA[4] & 0xFF, time);
                        break;
                    }
                    // After the 4-byte time come six signed 16-bit little-endian values, the same
                    // order buildSetSettingPacket writes them in.
                    case 6: { // SETTING_DASHBOARD_COLOR
                        final ByteArrayInputStream byteInput= new ByteArrayInputStream(dataBA);
                        final LittleEndianDataInputStream dis= new LittleEndianDataInputStream(byteInput);
                        final int dataTimeByte = dis.readByte();
                        final int settingTime2 = dis.readByte();
                        final int settingTime3 = dis.readByte();
                        final int settingTime4 = dis.readByte();
                        final int settingTime = (dataTimeByte&0xFF)+((settingTime2&0xFF)*256)+((settingTime3&0xFF)*65536)+((settingTime4&0xFF)*16777216);
                        settingTimeInLong = settingTime;
                        settingTimeInLong=(settingTimeInLong*1000);
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        final int[] valuesGroup = new int[6];
                        for(int i=0;i<valuesGroup.length;i++)
                        {
                            valuesGroup[i] = dis.readShort();
                        }
                        settings.getSetting6().setValues(valuesGroup, time);
                        break;
                    }
                    case 7: {
                        settingTimeInLong = (long) ((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        settings.getSetting7().setValue(dataBA[4] & 0xFF, time);
                        break;
                    }
                    case 8: {
                        settingTimeInLong = (long) ((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        settings.getSetting8().setValue(dataBA[4] & 0xFF, time);
                        break;
                    }
                    case 9: {
                        settingTimeInLong = (long) ((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        settings.getSetting9().setValue(dataBA[4] & 0xFF, time);
                        break;
                    }
                    case 10: {
                        settingTimeInLong = (long) ((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        settings.getSetting10().setValue(dataBA[4] & 0xFF, time);
                        break;
                    }
                    case 25:
                    {
                        settingTimeInLong = (long)((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        // The value byte is read without masking, so a byte of 0xFF arrives as -1;
                        // types 0, 2, 7 to 10, 12 and 24 mask it and arrive as 255.
                        int val = dataBA[4];
                        AppLog.debug("[BTCmdSet] parse SETTING_PROXIMITY_FUNCTION:"+ val+ "," + Utils.toHexString(dataBA)+","+settings);
                        settings.getSetting25().setValue(val, time);
                        break;
                    }
                    case 26:
                    {
                        settingTimeInLong = (long)((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        int val = dataBA[4];
                        AppLog.debug("[BTCmdSet] parse SETTING_PROXIMITY_THRESHOLD:"+ val+ "," + Utils.toHexString(dataBA)+","+settings);
                        settings.getSetting26().setValue(val, time);
                        break;
                    }
                    case 27:
                    {

                        settingTimeInLong = (long)((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        int b1 = dataBA[4];
                        int b2 = dataBA[5];
                        int b3 = dataBA[6];
                        int b4 = dataBA[7];
                        int b5 = dataBA[8];
                        AppLog.debug("[BTCmdSet] parse SETTING_TIMEBASE_SILENT_MODE:"+time+","+ b1+","+ b2+","+ b3+ "," + b4+"," + b5);
                        // The five bytes are stored through setPendingValues, which takes no time,
                        // so the time read above is used only in the log.
                        settings.getSetting27().setPendingValues(new int[]{b1,b2,b3,b4,b5});
                        break;
                    }
                    case 28:
                    {
                        settingTimeInLong = (long)((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        int val = dataBA[4];
                        AppLog.debug("[BTCmdSet] parse SETTING_ENHANCE_SAFETY:"+ val+ "," + Utils.toHexString(dataBA)+","+settings);
                        settings.getSetting28().setValue(val, time);
                        break;
                    }
                    case 134:
                    {
                        settingTimeInLong = (long)((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        int val = dataBA[4];
                        AppLog.debug("[BTCmdSet] parse SETTING_SPECIFIC_HANDLE_LOCK_ENABLE:"+ val+","+time);
                        settings.setPendingValue(val, time);
                        break;
                    }
                    case 135:
                    {
                        settingTimeInLong = (long)((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        int val = dataBA[4];
                        AppLog.debug("[BTCmdSet] parse SETTING_GYRO_TURN_SIGNAL_AUTO_OFF_ENABLE:"+val+","+time);
                        settings.getSetting135().setValue(val, time);
                        break;
                    }
                    case 20:
                    {
                        settingTimeInLong = (long)((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        int val = dataBA[4];
                        AppLog.debug("[BTCmdSet] parse SETTING_AUTO_UNLOCK_BY_TRUNK:"+val+ "," + Utils.toHexString(dataBA)+","+settings);
                        settings.getSetting20().setValue(val, time);
                        break;
                    }
                    case 24:
                    {
                        settingTimeInLong = (long)((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        int val = dataBA[4] & 0xFF;
                        settings.getSetting24().setValue(val, time);
                        AppLog.debug("[BTCmdSet] parse SETTING_TN_CURVE="+new DateTime(settingTimeInLong)+","+val);
                        break;
                    }
                    case 17:
                    {
                        settingTimeInLong = (long)((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        AppLog.debug("[BTCmdSet] parse SETTING_AUTO_LOCK:"+((dataBA[4] & 0xFF)+((dataBA[5] & 0xFF) *256))+ "," + Utils.toHexString(dataBA)+","+settings);
                        // A 16-bit little-endian value at bytes 4 and 5; for example, 2C 01 gives
                        // 44 + 1 * 256 = 300.
                        settings.getSetting17().setValue((dataBA[4] & 0xFF)+((dataBA[5] & 0xFF) * 256), time);
                        break;
                    }
                    case 18:
                    {
                        settingTimeInLong = (long)((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        settings.getSetting18().setValue((dataBA[4] & 0xFF)+((dataBA[5] & 0xFF) * 256), time);
                        break;
                    }
                    case 21:
                    {
                        settingTimeInLong = (long)(((dataBA[0] & 0xFF)*1)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        // Front value from bytes 4 and 5 and back value from bytes 6 and 7, each
                        // little-endian, matching the order of the set payload.
                        final int frontSetting = ((dataBA[5] & 0xFF)<<8)+((dataBA[4] & 0xFF));
                        final int backSetting = ((dataBA[7] & 0xFF)<<8)+((dataBA[6] & 0xFF));
                        AppLog.debug("[BTCmdSet] parse SETTING_TIRE_PRESSURE_THRESHOLD:"+frontSetting+ "," +backSetting+","+ Utils.toHexString(dataBA)+","+settings);
                        settings.getSetting21().setValues(new int[]{frontSetting, backSetting}, time);
                        break;
                    }
                    case 5:
                    {
                        settingTimeInLong = (long)((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        // Only the first value is masked to unsigned; the other two keep the sign
                        // of their bytes.
                        int b1 = dataBA[4] & 0xFF;
                        byte b2 =  dataBA[5];
                        byte b3 = dataBA[6];
                        AppLog.debug("[BTCmdSet] parse SETTING_TIRE_SIZE: width="+ b1 + ", flaterate="+ b2  + ", dim=" + b3);

                        settings.getSetting5().setPendingValues(new int[]{b1,b2,b3});
                        break;
                    }
                    case 130: {
                        settingTimeInLong = (long)((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);

                        final int year = (dataBA[4] & 0xFF);
                        final int month = (dataBA[5] & 0xFF);
                        final int day =  (dataBA[6] & 0xFF);
                        AppLog.debug("[BTCmdSet] parse SETTING_BIRTHDAY_DATE:"+ year + "," + month  + "," +day + "," + time);
                        settings.setPendingIntArray(year, month, day, time);
                        break;
                    }
                    case 39:
                    {
                        settingTimeInLong = (long)((dataBA[0] & 0xFF)+((dataBA[1] & 0xFF) * 256)+((dataBA[2] & 0xFF) * 65536)+((dataBA[3] & 0xFF) * 16777216))*1000;
                        time = new DateTime(settingTimeInLong, DateTimeZone.UTC);
                        int val = dataBA[4];
                        AppLog.debug("[BTCmdSet] parse SETTING_MOTO_QUICK_START:"+ val+","+time);
                        settings.getSetting39().setValue(val, time);
                        break;
                    }
                }

                // theme ids
                switch (pendingType)
                {
                    case 128:
                        parseSoundThemeId(dataBA);
                        AppLog.debug("[BTCmdSet] parse SETTING_SOUND_PATTERNS:"+ this.soundThemeId+ ",setting=" + settings);
                        this.settings.setSecondUuid(this.soundThemeId);
                        break;
                    case 129:
                        this.parseLightThemeId(dataBA);
                        AppLog.debug("[BTCmdSet] parse SETTING_LIGHT_PATTERNS:"+ this.lightThemeId+ ",setting=" + settings);
                        this.settings.setUuid(this.lightThemeId);
                        break;
                }
            }
            catch (Exception ex)
            {
                // A parse failure, such as a short payload or missing settings, is only logged;
                // the worker is still notified below and the get counts as done.
                AppLog.error("[BTCmdSet] parse get setting fail."+settings+","+ex+","+Utils.getStackTrace(ex));
            }
        }
        else
        {
            // A set reply without a payload wakes the worker with settingResult still 0, so the
            // packet counts as sent.
            ChargerPayload pba = msg.getData().getParcelable("data");
            if(pba==null)
            {
                synchronized(this.lock)
                {
                    this.lock.notify();
                }
                return this.isEnabled();
            }
            byte[] dataBA = pba.getPayload();
            if (dataBA != null && dataBA.length == 2) {
                // Built from signed bytes, low byte first; for example, 03 00 gives 3.
                int result = dataBA[1] * 256 + dataBA[0];
                AppLog.warn("[BTCmdSet] setSetting result " + type + ", " + result);
                // result 3 for setting 6 counts as success
                if (type == 6) {
                    if (result == 3) result = 0;
                }

                settingResult = result;
                // The fourth failure in a row gives retryCount 4, so enabled and failed are both
                // raised. This call then returns true and the worker breaks at the top of its next
                // pass. Earlier failures keep both flags false and let the worker resend.
                if(result!=0)
                {
                    retryCount=retryCount+1;
                    boolean maxFail = (retryCount>3);
                    enabled=maxFail;
                    failed=maxFail;
                }
            }
        }
        // notify get setting
        boolean isFinish=this.isEnabled();
        AppLog.warn("[BTCmdSet] recv Setting req_type=" + pendingType +",thd="+this.workerThreadId+",isFinish="+isFinish);
        synchronized(this.lock)
        {
            this.lock.notify();
        }
        return isFinish;
    }

    /**
     * Must be called before execute to pick a single type; -1, the constructor's value, restores a
     * full run.
     */
    @Override
    public void setStatus(int statusCode) {
        this.updateType = (statusCode);
    }

}
