/*
 * Mutable holder for one booking's title and its start and end times; ServiceReservationPage fills
 * it from a finished reservation and ReservationCalendar hands it to AddEventTask.
 */
package com.galmetia.smartclient.calendar;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class BookingInfo {
    private DateTime startDate;
    private DateTime endDate;
    private String title;

    public BookingInfo() {
        new ArrayList<>();
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public String getTitle() {
        return title;
    }

    public void setDates(DateTime startDate, DateTime endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
