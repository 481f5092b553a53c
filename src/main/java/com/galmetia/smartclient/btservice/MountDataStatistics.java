/*
 * Holds one set of ride statistics decoded from a little-endian binary record, and converts it to
 * and from JSON. parsePhoneMountStatistics reads the fields in a fixed order from a
 * LittleEndianDataInputStream, logs the decoded values, and returns the object, or null on any
 * failure. toJson and fromJson delegate to JsonUtils, and the @Expose annotations mark the fields
 * for Gson. createFakeData builds an instance from constants instead of reading a stream.
 */
package com.galmetia.smartclient.btservice;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.util.Utils;
import com.google.common.io.LittleEndianDataInputStream;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import app.log.AppLog;

public class MountDataStatistics {
    public static final String TAG = "MountDataStatistics ";
    /**
     * seconds since epoch (UTC)
     */
    @Expose
    public int startTime;
    /**
     * 0 ~ 65535
     */
    @Expose
    public int distance;
    /**
     * seconds
     */
    @Expose
    public int duration;
    /**
     * 0 ~ 65535
     */
    @Expose
    public int maxOutPower;
    /**
     * 0 ~ 65535
     */
    @Expose
    public int maxRegenPower;
    /**
     * 0 ~ 65535
     */
    @Expose
    public int avgEnergyEfficiency;
    /**
     * 0 ~ 65535
     */
    @Expose
    public int maxRPM;
    /**
     * 0 ~ 65535
     */
    @Expose
    public int maxTorque;
    /**
     * 0 ~ 65535
     */
    @Expose
    public int avgMotorTemp;
    /**
     * 0 ~ 65535
     */
    @Expose
    public int avgBatteryTemp;
    /**
     * 0 ~ 255
     */
    @Expose
    public int maxSpeed;
    /**
     * 0 ~ 255
     */
    @Expose
    public int avgSpeed;

    /**
     * Every field gets a constant except startTime, which is the current time in whole seconds, so
     * two calls differ only in that field.
     */
    public static MountDataStatistics createFakeData() {
        MountDataStatistics mountDataStatistics = new MountDataStatistics();
        // The millisecond count is divided by 1000 before the cast, since the millisecond value
        // itself is far beyond int range.
        mountDataStatistics.startTime = (int)(System.currentTimeMillis()/1000);
        mountDataStatistics.distance = 100;
        mountDataStatistics.duration = 3600;
        mountDataStatistics.maxOutPower = 100;
        mountDataStatistics.maxRegenPower = 200;
        mountDataStatistics.avgEnergyEfficiency = 50;
        mountDataStatistics.maxRPM = 1000;
        mountDataStatistics.maxTorque = 20;
        mountDataStatistics.avgMotorTemp = 20;
        mountDataStatistics.avgBatteryTemp = 30;
        mountDataStatistics.maxSpeed = 90;
        mountDataStatistics.avgSpeed = 30;

        return mountDataStatistics;
    }
    /**
     * The record is 26 bytes: a 4-byte start time, a 2-byte distance, a 4-byte duration, seven
     * 2-byte values and two 1-byte speeds. They are read in exactly the order of the statements
     * below, so reordering them or changing a read width shifts every later field. Running out of
     * bytes, like any other exception, is logged and turns into a null return, so callers must
     * check for null.
     */
    public static MountDataStatistics parsePhoneMountStatistics(LittleEndianDataInputStream dis) {
        try {
            MountDataStatistics statistics = new MountDataStatistics();
            // startTime and duration use the signed readInt, so a value with the top bit set
            // becomes negative. The unsigned short reads always give 0 to 65535, and the unsigned
            // byte reads 0 to 255.
            statistics.startTime = dis.readInt();
            statistics.distance = dis.readUnsignedShort();
            statistics.duration = dis.readInt();
            statistics.maxOutPower = dis.readUnsignedShort();
            statistics.maxRegenPower = dis.readUnsignedShort();
            statistics.avgEnergyEfficiency = dis.readUnsignedShort();
            statistics.maxRPM = dis.readUnsignedShort();
            statistics.maxTorque = dis.readUnsignedShort();
            statistics.avgMotorTemp = dis.readUnsignedShort();
            statistics.avgBatteryTemp = dis.readUnsignedShort();
            statistics.maxSpeed = dis.readUnsignedByte();
            statistics.avgSpeed = dis.readUnsignedByte();
            // The start time is widened to long before multiplying by 1000; in int arithmetic any
            // value above 2,147,483 seconds would overflow.
            AppLog.debug(TAG + " startTime="+new DateTime(((long)statistics.startTime*1000), DateTimeZone.UTC) +"("+statistics.startTime +
                    "), distance="+statistics.distance+", duration="+statistics.duration+", maxOutPower="+statistics.maxOutPower+
                    ", maxRegenPower="+statistics.maxRegenPower+", avgEnergyEfficiency="+statistics.avgEnergyEfficiency+", maxRPM="+statistics.maxRPM+
                    ", maxTorque="+statistics.maxTorque+", avgMotorTemp="+statistics.avgMotorTemp+", avgBatteryTemp="+statistics.avgBatteryTemp+
                    ", maxSpeed="+statistics.maxSpeed+", avgSpeed="+statistics.avgSpeed);
            return statistics;
        } catch (Exception ex) {
            AppLog.error(TAG+"ex:"+ex+","+ Utils.getStackTrace(ex));
        } catch (Error er) {
            AppLog.error(TAG+"er:"+er+","+Utils.getStackTrace(er));
        }
        return null;
    }
    /**
     * Values are listed in field order, but only some carry a name. The five unnamed ones between
     * duration and avgMotorTemp are, by position, maxOutPower, maxRegenPower, avgEnergyEfficiency,
     * maxRPM and maxTorque.
     */
    public String getString() {
        return "" + startTime + ", distance=" + distance + ", duration=" + duration + ", " + maxOutPower + ", " +
                maxRegenPower + ", " + avgEnergyEfficiency + ", " + maxRPM + ", " + maxTorque + ", avgMotorTemp=" +
                avgMotorTemp + ", avgBatteryTemp=" + avgBatteryTemp + ", maxSpeed=" + maxSpeed + ", avgSpeed=" + avgSpeed;
    }
    public String toJson(){
        return JsonUtils.toJson(this);
    }

    /**
     * The parameter is JSON text, such as toJson produces, which JsonUtils turns back into an
     * instance.
     */
    public static MountDataStatistics fromJson(String shareLocation){
        return JsonUtils.fromJson( shareLocation, MountDataStatistics.class);
    }
}
