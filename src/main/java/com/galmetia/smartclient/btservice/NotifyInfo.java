/*
 * Parses a notification payload by reading and discarding its first byte, which yields an empty
 * NotifyInfo, or null after logging when the array is null or empty.
 */
package com.galmetia.smartclient.btservice;

import com.galmetia.smartclient.util.Utils;
import com.google.common.io.LittleEndianDataInputStream;

import java.io.ByteArrayInputStream;

import app.log.AppLog;

public class NotifyInfo {
    public static String TAG = "NotifyInfo";

    public NotifyInfo() {
    }

    public static NotifyInfo parse(byte[] data) {
        NotifyInfo entry = null;
        try {
            entry = new NotifyInfo();
            LittleEndianDataInputStream is = new LittleEndianDataInputStream(new ByteArrayInputStream(data));
            // The value is dropped; the read only checks that at least one byte is present.
            is.readByte();
        } catch (Exception e) {
            AppLog.errorTagged(TAG, "parse " + e + "," + Utils.getStackTrace(e));
            entry = null;
        }
        return entry;
    }
}
