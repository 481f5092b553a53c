/*
 * Builds the byte packets the app writes to the Bluetooth device. Every packet starts with 0x90
 * and a command byte. A four-byte little-endian length follows, counting the whole packet
 * including header and checksum, then the payload, and last a checksum byte that makes all bytes
 * sum to zero modulo 256. Stream-based builders write a zero placeholder, take the array and
 * overwrite its last byte, and they return null after reporting any write exception. Fixed-size
 * builders fill a literal array, set the checksum by index and have no catch.
 */
package com.galmetia.smartclient.btservice.command;

import com.galmetia.smartclient.btservice.ChargerPayload;
import com.galmetia.smartclient.util.Utils;
import com.google.common.io.LittleEndianDataOutputStream;

import app.log.AppLog;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * All members are static and the class holds no state.
 */
public class BtCommandSet {
    /**
     * Returns the packet wrapped in a ChargerPayload rather than as raw bytes; only the low 8 bits
     * of keyCode and reqValue are sent, so 0x1A5 goes out as 0xA5.
     */
    public static ChargerPayload getSettingCmd(int keyCode, int reqValue) {

        try {
            byte[] data;
            // Seven is only the initial capacity; the stream grows to hold the eight bytes
            // written.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(7);
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);

            out.writeByte(0x90);
            out.writeByte(keyCode & 0xff);
            // Length field: 1 + 1 + 4 + 1 + 1 = 8 bytes, written low byte first as 08 00 00 00.
            out.writeInt(8);
            out.writeByte(reqValue & 0xff);

            //checksum placeholder
            out.writeByte(0);

            // The checksum covers bytes 0 to 6, and its result replaces the zero placeholder in
            // byte 7.
            data = bytes.toByteArray();
            //calculate checksum
            data[data.length - 1] = computeChecksum(data, 0, data.length - 1);
            return new ChargerPayload(data);

        } catch (Exception e) {
            AppLog.warn("[BTCmdSet] gen getsetting packet fail.");
        }
        return null;
    }
    /**
     * Builds an eight-byte 0xA2 packet whose single payload byte is 0x0F; the other 0xA2 builders
     * in this class share this layout and differ only in that byte.
     */
    public static byte[] getPhoneMacCmd() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
            byte[] data;

            out.writeByte(0x90);
            out.writeByte(0xA2);
            out.writeInt(8);
            out.writeByte(0x0F);
            out.writeByte(0);

            data = bytes.toByteArray();
            data[data.length - 1] = computeChecksum(data, 0, data.length - 1);
            return data;
        } catch (Exception ex) {
            AppLog.error("getPhoneMacComd:" + ex + "," + Utils.getStackTrace(ex));
        }
        return null;
    }

    /**
     * Eight-byte 0xB4 packet with the caller's byte at index 6; the length is spelled out as 08 00
     * 00 00 in bytes 2 to 5 instead of being written by a stream.
     */
    public static byte[] getStatusCmd(byte value) {
        byte packet[] = new byte[]{
                (byte) 0x90,
                (byte) 0xB4,
                (byte) 0x08, //size
                (byte) 0,
                (byte) 0,
                (byte) 0,
                value,
                (byte) 0  //checksum
        };

        //calculate checksum
        packet[7] = computeChecksum(packet, 0, 7);

        return packet;
    }

    /**
     * Same 0xA2 layout, with payload byte 0x0B.
     */
    public static byte[] getChargerStatusCmd() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
            byte[] data;

            out.writeByte(0x90);
            out.writeByte(0xA2);
            out.writeInt(8);
            out.writeByte(0x0B);
            out.writeByte(0);

            data = bytes.toByteArray();
            data[data.length - 1] = computeChecksum(data, 0, data.length - 1);
            return data;
        } catch (Exception ex) {
            AppLog.error("getChargerStatusCmd:" + ex + "," + Utils.getStackTrace(ex));
        }
        return null;
    }

    /**
     * Builds a 39-byte 0xCA packet: header, length 39, 32 key bytes and checksum. Only the first
     * 32 bytes of key are copied; a shorter or null key makes arraycopy throw, and with no catch
     * here the exception reaches the caller.
     */
    public static byte[] getKeyCmd(byte[] key) {
        byte packet[] = new byte[]{
                (byte) 0x90,
                (byte) 0xCA,
                (byte) 0,               //total length, 4 bytes, little endian
                (byte) 0,
                (byte) 0,
                (byte) 0,
                (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, //key, 32 bytes
                (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0                //checksum
        };

        // intToLeBytes(39) gives 27 00 00 00, which overwrites the zeroed length bytes 2 to 5.
        System.arraycopy(intToLeBytes(39), 0, packet, 2, 4);
        System.arraycopy(key, 0, packet, 6, 32);
        //calculate checksum
        packet[38] = computeChecksum(packet, 0, 38);

        return packet;
    }

    /**
     * Same layout and key rules as getKeyCmd, with command byte 0xC9 in place of 0xCA.
     */
    public static byte[] getKeyAckCmd(byte[] key) {
        byte packet[] = new byte[]{
                (byte) 0x90,
                (byte) 0xC9,
                (byte) 0,               //total length, 4 bytes, little endian
                (byte) 0,
                (byte) 0,
                (byte) 0,
                (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, //key, 32 bytes
                (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0                //checksum
        };

        System.arraycopy(intToLeBytes(39), 0, packet, 2, 4);
        System.arraycopy(key, 0, packet, 6, 32);
        //calculate checksum
        packet[38] = computeChecksum(packet, 0, 38);

        return packet;
    }
    /**
     * Same 0xA2 layout, with payload byte 0x0E.
     */
    public static byte[] getChargerInfoCmd() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
            byte[] data;

            out.writeByte(0x90);
            out.writeByte(0xA2);
            out.writeInt(8);
            out.writeByte(0x0E);
            out.writeByte(0);

            data = bytes.toByteArray();
            data[data.length - 1] = computeChecksum(data, 0, data.length - 1);
            return data;
        } catch (Exception ex) {
            AppLog.error("getChargerInfoCmd:" + ex + "," + Utils.getStackTrace(ex));
        }
        return null;
    }

    /**
     * Seven-byte 0xD2 packet with no payload. The bytes 90 D2 07 00 00 00 sum to 361, which is 105
     * modulo 256, so the checksum byte is 256 - 105 = 151 (0x97).
     */
    public static byte[] getBootInfoCmd() {
        byte packet[] = new byte[]{
                (byte) 0x90,
                (byte) 0xD2,
                (byte) 0x07, //size
                (byte) 0,
                (byte) 0,
                (byte) 0,
                (byte) 0  //checksum
        };

        //calculate checksum
        packet[6] = computeChecksum(packet, 0, 6);

        return packet;
    }

    /**
     * Same 0xA2 layout, with payload byte 0x03; a write exception goes to printStackTrace rather
     * than AppLog before null is returned.
     */
    public static byte[] getFirmwareVersionCmd() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
            byte[] data;

            out.writeByte(0x90);
            out.writeByte(0xA2);
            out.writeInt(8);
            out.writeByte(0x03);
            out.writeByte(0);

            data = bytes.toByteArray();
            data[data.length - 1] = computeChecksum(data, 0, data.length - 1);
            return data;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same 0xA2 layout, with payload byte 0x07.
     */
    public static byte[] getFotaStatusCmd() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
            byte[] data;

            out.writeByte(0x90);
            out.writeByte(0xA2);
            out.writeInt(8);
            out.writeByte(0x07);
            out.writeByte(0);

            data = bytes.toByteArray();
            data[data.length - 1] = computeChecksum(data, 0, data.length - 1);
            return data;
        } catch (Exception ex) {
            AppLog.error("getFotaStatus:" + ex + "," + Utils.getStackTrace(ex));
        }
        return null;
    }

    /**
     * Same seven-byte empty-payload layout as getBootInfoCmd, with command byte 0xCB.
     */
    public static byte[] getBatteryInfoCmd() {
        byte packet[] = new byte[]{
                (byte) 0x90,
                (byte) 0xCB,
                (byte) 0x07, //size
                (byte) 0,
                (byte) 0,
                (byte) 0,
                (byte) 0  //checksum
        };

        //calculate checksum
        packet[6] = computeChecksum(packet, 0, 6);

        return packet;
    }

    /**
     * Same seven-byte empty-payload layout, with command byte 0xC7.
     */
    public static byte[] getSeatInfoCmd() {
        byte packet[] = new byte[]{
                (byte) 0x90,
                (byte) 0xC7,
                (byte) 0x07, //size
                (byte) 0,
                (byte) 0,
                (byte) 0,
                (byte) 0  //checksum
        };

        //calculate checksum
        packet[6] = computeChecksum(packet, 0, 6);

        return packet;
    }

    /**
     * Same 0xA2 layout, with payload byte 0x10.
     */
    public static byte[] getProximityStatusCmd() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
            byte[] data;

            out.writeByte(0x90);
            out.writeByte(0xA2);
            out.writeInt(8);
            out.writeByte(0x10);
            out.writeByte(0);

            data = bytes.toByteArray();
            data[data.length - 1] = computeChecksum(data, 0, data.length - 1);
            return data;
        } catch (Exception ex) {
            AppLog.error("getProximityStatusCmd:" + ex + "," + Utils.getStackTrace(ex));
        }
        return null;
    }

    /**
     * General form of the 0xA2 builders, where the caller picks the payload byte. A negative byte
     * such as (byte) 0x90 still goes out as 0x90, since writeByte keeps only the low 8 bits.
     */
    public static byte[] getScooterInfoCmd(byte command) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
            byte[] data;

            out.writeByte(0x90);
            out.writeByte(0xA2);
            out.writeInt(8);
            out.writeByte(command);
            out.writeByte(0);

            data = bytes.toByteArray();
            data[data.length - 1] = computeChecksum(data, 0, data.length - 1);
            return data;
        } catch (Exception ex) {
            AppLog.error("getScooterInfoCmd:" + ex + "," + Utils.getStackTrace(ex));
        }
        return null;
    }

    /**
     * Same 0xA2 layout, with payload byte 0x05.
     */
    public static byte[] getEngineStatusCmd() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
            byte[] data;

            out.writeByte(0x90);
            out.writeByte(0xA2);
            out.writeInt(8);
            out.writeByte(0x05);
            out.writeByte(0);

            data = bytes.toByteArray();
            data[data.length - 1] = computeChecksum(data, 0, data.length - 1);
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same 0xA2 layout, with payload byte 0x0A.
     */
    public static byte[] getSecurityBoostCmd() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
            byte[] data;

            out.writeByte(0x90);
            out.writeByte(0xA2);
            out.writeInt(8);
            out.writeByte(0x0A);
            out.writeByte(0);

            data = bytes.toByteArray();
            data[data.length - 1] = computeChecksum(data, 0, data.length - 1);
            return data;
        } catch (Exception ex) {
            AppLog.error("getSecurityBoost:" + ex + "," + Utils.getStackTrace(ex));
        }

        return null;
    }

    /**
     * Same 0xA2 layout, with payload byte 0x0A.
     */
    public static byte[] getSpeedInfoCmd() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
            byte[] data;

            out.writeByte(0x90);
            out.writeByte(0xA2); // sub cmd
            out.writeInt(8);
            out.writeByte(0x0A); // value key
            out.writeByte(0);

            data = bytes.toByteArray();
            data[data.length - 1] = computeChecksum(data, 0, data.length - 1);
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same 0xA2 layout, with payload byte 0x09.
     */
    public static byte[] getTrunkStatusCmd() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
            byte[] data;

            out.writeByte(0x90);
            out.writeByte(0xA2); //sub cmd
            out.writeInt(8);
            out.writeByte(0x09); //value key
            out.writeByte(0);

            data = bytes.toByteArray();
            data[data.length - 1] = computeChecksum(data, 0, data.length - 1);
            return data;
        } catch (Exception ex) {
            AppLog.error("getTrunkStatus:" + ex + "," + Utils.getStackTrace(ex));
        }

        return null;
    }

    /**
     * Eight-byte 0xC3 packet whose payload byte is 1 to enable and 0 otherwise.
     */
    public static byte[] setBoolSettingCmd(boolean enable) {
        try {

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
            byte[] data;

            out.writeByte(0x90);
            out.writeByte(0xC3); //cmd
            out.writeInt(8); //data size

            if (enable) {
                out.writeByte(1);
            } else {
                out.writeByte(0);
            }

            // Zero placeholder that the checksum below replaces.
            out.writeByte(0);
            data = bytes.toByteArray();
            data[data.length - 1] = computeChecksum(data, 0, data.length - 1);
            return data;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Thirteen-byte 0xA3 packet: after header and length come key byte 0x17, four zero bytes and
     * value byte 0x02, then the checksum. The sum 1 + 1 + 4 + 1 + 4 + 1 + 1 = 13 matches the
     * length field.
     */
    public static byte[] getSecurityBoostRequestCmd() {
        try {

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
            byte[] data;

            out.writeByte(0x90);
            out.writeByte(0xA3); //cmd
            out.writeInt(13); //data size
            out.writeByte(0x17);
            // writeInt(0) emits four zero bytes, not one, which is why the length is 13 rather
            // than 10.
            out.writeInt(0);

            out.writeByte(0x02);
            out.writeByte(0); //checksum placeholder

            data = bytes.toByteArray();
            data[data.length - 1] = computeChecksum(data, 0, data.length - 1);
            return data;

        } catch (Exception ex) {
            AppLog.error("getSecurityBoost:" + ex + "," + Utils.getStackTrace(ex));
        }

        return null;
    }

    /**
     * Same 13-byte 0xA3 layout as getSecurityBoostRequestCmd, with key byte 0x85; only the low 8
     * bits of mode are sent.
     */
    public static byte[] setSmartStartEnableCmd(int mode) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
            byte[] data;

            out.writeByte(0x90);
            out.writeByte(0xA3); //cmd
            out.writeInt(13); //data size
            out.writeByte(0x85);
            out.writeInt(0);

            out.writeByte(mode);
            out.writeByte(0); //checksum placeholder

            data = bytes.toByteArray();
            data[data.length - 1] = computeChecksum(data, 0, data.length - 1);
            return data;

        } catch (Exception ex) {
            AppLog.error("setSmartStartEnable:" + ex + "," + Utils.getStackTrace(ex));
        }

        return null;
    }

    /**
     * Wraps arbitrary bytes in a 0xB1 packet whose length field is data.length + 7, counting
     * header, length and checksum; 10 data bytes give a 17-byte packet. Because data.length is
     * read inside the try, a null argument ends in the catch and null is returned.
     */
    public static byte[] getWriteDataCmd(byte[] data) {

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
            byte[] ret;

            out.writeByte(0x90);
            out.writeByte(0xB1);
            out.writeInt(data.length + 7);
            out.write(data);
            out.writeByte(0);
            ret = bytes.toByteArray();
            ret[ret.length - 1] = computeChecksum(ret, 0, ret.length - 1);
            return ret;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the negated sum of length bytes starting at offset, so those bytes plus the checksum
     * add to zero modulo 256. Bytes before offset are skipped one by one, and the loop also ends
     * at the array's end. With length 0 one byte is still subtracted, because the break test runs
     * only after a subtraction.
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
            if (length <= 0) {
                break;
            }
        }
        return checksum;
    }

    /**
     * Returns the four little-endian bytes of value; for example, 39 gives {0x27, 0, 0, 0}. flip
     * only moves the buffer position and does not change the backing array that is returned.
     */
    public static byte[] intToLeBytes(int value) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(value);
        buffer.flip();
        return buffer.array();
    }
}
