/*
 * One maintenance entry for a VM, read from JSON with times in epoch seconds. The time getters
 * build a new Joda DateTime on every call, and the nested classes list the int codes found in
 * status and ReasonType.
 */
package com.galmetia.smartclient.webapi.model.vm;

import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class VmMaintenance {

    @Expose
    private String SuspendRequestId;
    @Expose
    private long UpdateTime;

    @Expose
    private String VmHashId;
    @Expose
    private String VmGuid;
    @Expose
    private int status;
    @Expose
    private long StartTime;
    @Expose
    private long EndTime;
    @Expose
    private int ReasonType;

    /**
     * Multiplies seconds by 1000 for the millisecond constructor; a time of 0 becomes the epoch,
     * not null.
     */
    public DateTime getEndTime() {
        return new DateTime(EndTime * 1000);
    }

    public int getReasonType() {
        return ReasonType;
    }

    public DateTime getStartTime() {
        return new DateTime(StartTime * 1000);
    }

    public int getStatus() {
        return status;
    }

    public DateTime getUpdateTime() {
        return new DateTime(UpdateTime * 1000);
    }

    public String getVmGuid() {
        return VmGuid;
    }

    public String getVmHashId() {
        return VmHashId;
    }

    /**
     * Codes for the status field returned by getStatus.
     */
    static public class Status {
        public static final int OPEN = 0;
        public static final int PENDING_APPROVAL = 1;
        public static final int EFFECTED = 2;
        public static final int CLOSED = 3;
        public static final int REJECTED = 4;
    }

    /**
     * Codes for the ReasonType field returned by getReasonType.
     */
    static public class ReasonType {
        public static final int POWER_MAINTENANCE = 0;
        public static final int REPAIR_TASK = 1;
        public static final int REGULAR_MAINTENANCE = 2;
        public static final int LANDLORD_ISSUE = 3;
        public static final int OTHER = 4;
    }
}
