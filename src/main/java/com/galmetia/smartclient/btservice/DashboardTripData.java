/*
 * Decodes one dashboard trip record from a little-endian byte array into public long fields,
 * clamps the sensor readings into fixed ranges, and saves or reloads arrays of records through a
 * content provider at a URI the caller supplies. parse builds a record, logs it through describe
 * before clamping, and then runs checkout_of_range on it. replaceDashboardDatabase clears the URI
 * and bulk-inserts an array. queryDashboardData reads the rows back in ascending Duration order,
 * using the same column names. deRating is filled only by parse and is never written to or read
 * from the provider.
 */
package com.galmetia.smartclient.btservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.google.common.io.LittleEndianDataInputStream;

import java.io.ByteArrayInputStream;

import app.log.AppLog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DashboardTripData {
    public static String TAG = "MountData";
    /**
     * Seconds since the epoch, read as a signed 32-bit int; describe multiplies it by 1000 to
     * build a UTC DateTime.
     */
    public long tripTime;
    public long distance;
    public long duration;
    public long consumptionPower;
    public long regenPower;
    public long powerEfficiency;
    public long rpm;
    public long torque;
    public long motorTemp;
    public long batteryTemp;
    public long throttle;
    public long dashboardSpeed;
    public long avgEfficiency;
    public long maxMotorTemp;
    public long minMotorTemp;
    public long maxBattTemp;
    public long minBattTemp;
    /**
     * Set only when the input is longer than 36 bytes and otherwise stays 0; it is neither clamped
     * nor stored in the provider.
     */
    public long deRating;
    /**
     * Wall-clock milliseconds at the moment parse built the record, not a value from the input;
     * queryDashboardData restores the stored value instead.
     */
    public long updateTime;

    /**
     * Deletes every row at uri because the selection and its arguments are null; failures are only
     * logged, so callers get no sign that the delete failed.
     */
    public static void deleteDashboardDatabase(Uri uri) {
        try {
            AppConfig.getInstance().getContext().getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            AppLog.errorTagged(TAG, "deleteDashBoardDatabase:" + e + "," + Utils.getStackTrace(e));
        }
    }

    /**
     * An instance method that formats the record passed in rather than this, which is why parse
     * calls entry.describe(entry); it includes deRating but leaves out updateTime.
     */
    private String describe(DashboardTripData data) {
        StringBuilder builder = new StringBuilder();
        // tripTime is in seconds, so it is scaled to milliseconds for DateTime, and the raw
        // seconds follow in parentheses for comparison.
        builder.append(" TripTime=").append(new DateTime(data.tripTime * 1000, DateTimeZone.UTC)).append("(").append(data.tripTime).append("), Distance=").append(data.distance).append(", Duration=")
                .append(data.duration).append(", ConsumptionPower=")
                .append(data.consumptionPower).append(", RegenPower=")
                .append(data.regenPower).append(", EnergyEfficiency=")
                .append(data.powerEfficiency).append(", RPM=").append(data.rpm)
                .append(", Torque=").append(data.torque).append(", MotorTemp=")
                .append(data.motorTemp).append(", BatteryTemp=").append(data.batteryTemp)
                .append(", DeRating=").append(data.deRating)
                .append(", Throttle=").append(data.throttle)
                .append(", DashboardSpeed=").append(data.dashboardSpeed).append(", AvgEfficiency=")
                .append(data.avgEfficiency).append(", MaxMotorTemp=")
                .append(data.maxMotorTemp).append(", MinMotorTemp=")
                .append(data.minMotorTemp).append(", MaxBattTemp=")
                .append(data.maxBattTemp).append(", MinBattTemp=")
                .append(data.minBattTemp);
        return builder.toString();
    }

    /**
     * Clamps each reading into a fixed range in place and logs a warning with the raw value
     * whenever it changes one; for example rpm 12000 becomes 10000 and a negative motorTemp
     * becomes 0. tripTime, distance, duration, deRating and updateTime are left as read.
     */
    private static void checkout_of_range(DashboardTripData data) {
        if (data.consumptionPower > 80) {
            AppLog.warnTagged(TAG, "[OutOfRange] power_in=" + data.consumptionPower);
            data.consumptionPower = 80;
        } else if (data.consumptionPower < 0) {
            AppLog.warnTagged(TAG, "[OutOfRange] power_in=" + data.consumptionPower);
            data.consumptionPower = 0;
        }

        if (data.regenPower > 20) {
            AppLog.warnTagged(TAG, "[OutOfRange] regen=" + data.regenPower);
            data.regenPower = 20;
        } else if (data.regenPower < 0) {
            AppLog.warnTagged(TAG, "[OutOfRange] regen=" + data.regenPower);
            data.regenPower = 0;
        }

        // -32768, the smallest 16-bit short, passes through unchanged; any other efficiency is
        // forced into 0..100.
        if (data.powerEfficiency != -32768) {
            if (data.powerEfficiency > 100) {
                AppLog.warnTagged(TAG, "[OutOfRange] efficiency=" + data.powerEfficiency);
                data.powerEfficiency = 100;
            } else if (data.powerEfficiency < 0) {
                AppLog.warnTagged(TAG, "[OutOfRange] efficiency=" + data.powerEfficiency);
                data.powerEfficiency = 0;
            }
        }

        if (data.rpm > 10000) {
            AppLog.warnTagged(TAG, "[OutOfRange] RPM=" + data.rpm);
            data.rpm = 10000;
        } else if (data.rpm < 0) {
            AppLog.warnTagged(TAG, "[OutOfRange] RPM=" + data.rpm);
            data.rpm = 0;
        }

        if (data.torque > 30) {
            AppLog.warnTagged(TAG, "[OutOfRange] torque=" + data.torque);
            data.torque = 30;
        } else if (data.torque < 0) {
            AppLog.warnTagged(TAG, "[OutOfRange] torque=" + data.torque);
            data.torque = 0;
        }

        if (data.motorTemp > 100) {
            AppLog.warnTagged(TAG, "[OutOfRange] motor_temp=" + data.motorTemp);
            data.motorTemp = 100;
        } else if (data.motorTemp < 0) {
            AppLog.warnTagged(TAG, "[OutOfRange] motor_temp=" + data.motorTemp);
            data.motorTemp = 0;
        }

        if (data.batteryTemp > 100) {
            AppLog.warnTagged(TAG, "[OutOfRange] battery_temp=" + data.batteryTemp);
            data.batteryTemp = 100;
        } else if (data.batteryTemp < 0) {
            AppLog.warnTagged(TAG, "[OutOfRange] battery_temp=" + data.batteryTemp);
            data.batteryTemp = 0;
        }

        if (data.throttle > 100) {
            AppLog.warnTagged(TAG, "[OutOfRange] throttle=" + data.throttle);
            data.throttle = 100;
        } else if (data.throttle < 0) {
            AppLog.warnTagged(TAG, "[OutOfRange] throttle=" + data.throttle);
            data.throttle = 0;
        }

        if (data.dashboardSpeed > 130) {
            AppLog.warnTagged(TAG, "[OutOfRange] speed=" + data.dashboardSpeed);
            data.dashboardSpeed = 130;
        } else if (data.dashboardSpeed < 0) {
            AppLog.warnTagged(TAG, "[OutOfRange] speed=" + data.dashboardSpeed);
            data.dashboardSpeed = 0;
        }

        if (data.avgEfficiency > 100) {
            AppLog.warnTagged(TAG, "[OutOfRange] avg efficiency=" + data.avgEfficiency);
            data.avgEfficiency = 100;
        } else if (data.avgEfficiency < 0) {
            AppLog.warnTagged(TAG, "[OutOfRange] avg efficiency=" + data.avgEfficiency);
            data.avgEfficiency = 0;
        }

        if (data.maxMotorTemp > 100) {
            AppLog.warnTagged(TAG, "[OutOfRange] max motor_temp=" + data.maxMotorTemp);
            data.maxMotorTemp = 100;
        } else if (data.maxMotorTemp < 0) {
            AppLog.warnTagged(TAG, "[OutOfRange] max motor_temp=" + data.maxMotorTemp);
            data.maxMotorTemp = 0;
        }

        if (data.minMotorTemp > 100) {
            AppLog.warnTagged(TAG, "[OutOfRange] min motor_temp=" + data.minMotorTemp);
            data.minMotorTemp = 100;
        } else if (data.minMotorTemp < 0) {
            AppLog.warnTagged(TAG, "[OutOfRange] min motor_temp=" + data.minMotorTemp);
            data.minMotorTemp = 0;
        }

        if (data.maxBattTemp > 100) {
            AppLog.warnTagged(TAG, "[OutOfRange] max battery_temp=" + data.maxBattTemp);
            data.maxBattTemp = 100;
        } else if (data.maxBattTemp < 0) {
            AppLog.warnTagged(TAG, "[OutOfRange] max battery_temp=" + data.maxBattTemp);
            data.maxBattTemp = 0;
        }

        if (data.minBattTemp > 100) {
            AppLog.warnTagged(TAG, "[OutOfRange] min battery_temp=" + data.minBattTemp);
            data.minBattTemp = 100;
        } else if (data.minBattTemp < 0) {
            AppLog.warnTagged(TAG, "[OutOfRange] min battery_temp=" + data.minBattTemp);
            data.minBattTemp = 0;
        }
    }

    /**
     * Returns null after logging when data is null or shorter than the 36 bytes read
     * unconditionally, because the stream throws on the missing bytes and the catch swallows the
     * error.
     */
    public static DashboardTripData parse(byte[] data) {
        DashboardTripData entry = null;
        try {
            entry = new DashboardTripData();
            // Fixed layout: int32 tripTime, u16 distance, int32 duration, u16 consumption, u16
            // regen, s16 efficiency, u16 rpm, u16 torque, s16 motor and battery temps, one signed
            // and one unsigned byte, then five s16 values, for a total of 36 bytes.
            LittleEndianDataInputStream is = new LittleEndianDataInputStream(new ByteArrayInputStream(data));
            entry.tripTime = is.readInt();
            entry.distance = is.readUnsignedShort();
            entry.duration = is.readInt();
            entry.consumptionPower = is.readUnsignedShort();
            entry.regenPower = is.readUnsignedShort();
            // A signed read, so the -32768 value that checkout_of_range skips can occur here; the
            // unsigned fields cannot go negative, so only their upper clamps ever apply.
            entry.powerEfficiency = is.readShort();
            entry.rpm = is.readUnsignedShort();
            entry.torque = is.readUnsignedShort();
            entry.motorTemp = is.readShort();
            entry.batteryTemp = is.readShort();
            // The throttle readByte is signed, so raw bytes 0x80..0xFF arrive negative and are then
            // clamped to 0. Speed is read unsigned, so 128..130 keep their value.
            entry.throttle = is.readByte();
            entry.dashboardSpeed = is.readUnsignedByte();
            // The average efficiency and the four temperature extremes are signed shorts and end
            // at byte offset 36.
            entry.avgEfficiency = is.readShort();
            entry.maxMotorTemp = is.readShort();
            entry.minMotorTemp = is.readShort();
            entry.maxBattTemp = is.readShort();
            entry.minBattTemp = is.readShort();
            // An optional 37th byte carries deRating; with a 36-byte record it stays 0 and no read
            // past the end is tried.
            if (data.length > 36) {
                entry.deRating = is.readByte();
            }

            entry.updateTime = System.currentTimeMillis();
            // Logged before clamping, so the debug line shows the raw decoded values.
            AppLog.debug(TAG + entry.describe(entry));
            // Clamping changes entry after it has been logged, so callers only ever receive
            // clamped values.
            checkout_of_range(entry);
            return entry;
        } catch (Exception e) {
            AppLog.errorTagged(TAG, "parse " + e + "," + Utils.getStackTrace(e));
        }

        return null;
    }

    /**
     * Returns null when the provider gives no cursor or anything throws; otherwise it returns one
     * record per row, sorted by Duration ascending, with deRating left at 0.
     */
    public static DashboardTripData[] queryDashboardData(Uri uri, Context context) {
        DashboardTripData[] list = null;
        try {
            String[] projection = new String[]{"TripTime", "Distance",
                    "Duration", "ConsumptionPower", "RegenPower",
                    "PowerEfficiency", "RPM", "Torque",
                    "MotorTemp", "BatteryTemp",
                    "Throttle", "DashboardSpeed",
                    "AvgEfficiency", "MaxMotorTemp",
                    "MinMotorTemp", "MaxBattTemp",
                    "MinBattTemp", "UpdateTime"};
            String order = " Duration asc";
            Cursor cur = context.getContentResolver().query(uri, projection, null, null, order);
            if (cur != null) {
                // Sized from getCount before iterating, so each row fills exactly one slot.
                list = new DashboardTripData[cur.getCount()];
                int index = 0;
                while (cur.moveToNext()) {
                    list[index] = new DashboardTripData();
                    // Column indexes follow the order of the projection array, so any column added
                    // there or moved must be matched here.
                    list[index].tripTime = cur.getLong(0);
                    list[index].distance = cur.getLong(1);
                    list[index].duration = cur.getLong(2);
                    list[index].consumptionPower = cur.getLong(3);
                    list[index].regenPower = cur.getLong(4);
                    list[index].powerEfficiency = cur.getLong(5);
                    list[index].rpm = cur.getLong(6);
                    list[index].torque = cur.getLong(7);
                    list[index].motorTemp = cur.getLong(8);
                    list[index].batteryTemp = cur.getLong(9);
                    list[index].throttle = cur.getLong(10);
                    list[index].dashboardSpeed = cur.getLong(11);
                    list[index].avgEfficiency = cur.getLong(12);
                    list[index].maxMotorTemp = cur.getLong(13);
                    list[index].minMotorTemp = cur.getLong(14);
                    list[index].maxBattTemp = cur.getLong(15);
                    list[index].minBattTemp = cur.getLong(16);
                    list[index].updateTime = cur.getLong(17);
                    index++;
                }
                cur.close();
            }
        } catch (Exception e) {
            AppLog.error(TAG + "queryMountData:" + e + "," + Utils.getStackTrace(e));
        }
        return list;
    }

    /**
     * Replaces the whole table: all rows at uri are deleted first, then results is inserted in one
     * bulkInsert. Errors are only logged, and if results is null the delete has already run,
     * leaving the table empty.
     */
    public static void replaceDashboardDatabase(Uri uri, Context context, DashboardTripData[] results) {
        try {
            AppConfig.getInstance().getContext().getContentResolver().delete(uri, null, null);
            ContentValues[] cvs = new ContentValues[results.length];
            for (int i = 0; i < results.length; i++) {
                ContentValues cv = new ContentValues();
                DashboardTripData entry = results[i];
                // The keys match the projection in queryDashboardData so stored rows read back
                // into the same fields; deRating has no column.
                cv.put("TripTime", entry.tripTime);
                cv.put("Distance", entry.distance);
                cv.put("Duration", entry.duration);
                cv.put("ConsumptionPower", entry.consumptionPower);
                cv.put("RegenPower", entry.regenPower);
                cv.put("PowerEfficiency", entry.powerEfficiency);
                cv.put("RPM", entry.rpm);
                cv.put("Torque", entry.torque);
                cv.put("MotorTemp", entry.motorTemp);
                cv.put("BatteryTemp", entry.batteryTemp);
                cv.put("Throttle", entry.throttle);
                cv.put("DashboardSpeed", entry.dashboardSpeed);
                cv.put("AvgEfficiency", entry.avgEfficiency);
                cv.put("MaxMotorTemp", entry.maxMotorTemp);
                cv.put("MinMotorTemp", entry.minMotorTemp);
                cv.put("MaxBattTemp", entry.maxBattTemp);
                cv.put("MinBattTemp", entry.minBattTemp);
                cv.put("UpdateTime", entry.updateTime);
                cvs[i] = cv;
            }
            AppConfig.getInstance().getContext().getContentResolver().bulkInsert(uri, cvs);
        } catch (Exception e) {
            AppLog.error(TAG + "updateMountDatabase[]:" + e + "," + Utils.getStackTrace(e));
        }
    }
}
