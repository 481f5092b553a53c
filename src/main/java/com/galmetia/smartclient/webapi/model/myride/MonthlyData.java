/*
 * One billing cycle of ride statistics, with start and end times in epoch seconds. The getters
 * turn these into display text: times are multiplied by 1000 into Joda DateTime values in the
 * default time zone, and speeds pass through checkValid so a negative value shows as a
 * placeholder.
 */
package com.galmetia.smartclient.webapi.model.myride;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.util.Utils;
import com.google.gson.annotations.Expose;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MonthlyData {

    @Expose
    public long CycleStartTime = 0L;     // UTC
    @Expose
    public long CycleEndTime = 0L;       // UTC
    @Expose
    public float AvgSpeed = 0;
    @Expose
    public float MaxSpeed = 0;
    @Expose
    public float CycleKm = 0;
    @Expose
    public float CycleAh = 0;
    @Expose
    public float Odometer = 0;
    @Expose
    public float CarbonDioxide = 0;

    public MonthlyData() {
        CycleStartTime = 0L;
        CycleEndTime = 0L;
    }

    /**
     * Negative values show as "--"; anything else gets one decimal in the default locale, e.g.
     * 12.345 gives "12.3", or "12,3" where the comma is the decimal separator.
     */
    private String checkValid(float value) {
        if (value < 0) {
            return "--";
        } else {
            return String.format(Locale.getDefault(), "%.1f", value);
        }
    }

    public static MonthlyData fromJson(String json) {
        return JsonUtils.fromJson(json, MonthlyData.class);
    }

    /**
     * A zero start time means no cycle and yields an empty string; only the start time is checked.
     * The pattern has no zero padding, so the fifth of March prints its month and day as 3/5.
     */
    public String getDatePeriod() {
        if (0 == this.CycleStartTime) {
            return "";
        }

        String pattern = "yyyy/M/d";

        DateTimeFormatter format = DateTimeFormat.forPattern(pattern);
        DateTime startDate = new DateTime((this.CycleStartTime * 1000));
        DateTime endDate = new DateTime((this.CycleEndTime * 1000));
        return startDate.toString(format) + " - " + endDate.toString(format);
    }

    /**
     * Unpadded month number, 1 to 12, from the start time in the default zone; zero is not
     * special-cased here.
     */
    public String getMonth() {
        DateTimeFormatter format = DateTimeFormat.forPattern("M");
        return new DateTime((this.CycleStartTime * 1000)).toString(format);
    }

    public String getTxtAvgSpeed() {
        return this.checkValid(this.AvgSpeed);
    }

    public String getTxtMaxSpeed() {
        return this.checkValid(this.MaxSpeed);
    }

    /**
     * Only the cycle start time is compared, through Utils.isSameMonth.
     */
    public Boolean isSameYearMonth(DateTime dateToCheck) {
        return Utils.isSameMonth(new DateTime((this.CycleStartTime * 1000)), dateToCheck);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
