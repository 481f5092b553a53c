/*
 * Puts booking events into the device calendar through CalendarContract and takes them out again.
 * addToCalendar looks for a "com.google" calendar whose account name and owner both match the
 * given name, ignoring case. If none matches, it uses the first "LOCAL" calendar, inserts the
 * event and adds alert reminders based on how far off the start is. removeFromCalendar deletes the
 * event and its reminders by event id. AddEventTask and RemoveEventTask wrap these calls as
 * Runnables that hold the activity weakly and post the result to a callback on the main looper.
 * Failures are logged and turned into -1 or a zero count rather than thrown.
 */
package com.galmetia.smartclient.calendar2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import androidx.fragment.app.FragmentActivity;

import app.log.AppLog;

import com.galmetia.smartclient.calendar.BookingInfo;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Hours;

public class CalendarHelper {
    /**
     * Holds the three calendar columns used later: the row id, plus the account name and owner
     * that are matched against the requested calendar name.
     */
    private static class CalendarInfo {

        private long id;
        private String accountName;
        private String ownerAccount;

        public String getOwnerAccount() {
            return ownerAccount;
        }

        public String getAccountName() {
            return accountName;
        }

        public long getId() {
            return id;
        }

        // The account type is accepted but not stored.
        public CalendarInfo(long id, String accountType, String accountName, String ownerAccount) {
            this.id = id;
            this.accountName = accountName;
            this.ownerAccount = ownerAccount;
        }
    }

    /**
     * Returns every calendar row of the given account type. Columns are read by projection index:
     * 0 id, 1 type, 2 account name and 4 owner; the display name at index 3 is fetched but never
     * read. Any exception from the query or the cursor is logged, and the list gathered up to that
     * point is returned, so the caller can get an empty list.
     */
    private List<CalendarInfo> queryCalendars(final ContentResolver resolver, final String accountType) {
        final String[] PROJECTION = new String[] {
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.ACCOUNT_TYPE,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.OWNER_ACCOUNT
        };
        // The account type is bound through the "?" placeholder from SELECTION_ARGS, not
        // concatenated into the selection.
        final String SELECTION = CalendarContract.Calendars.ACCOUNT_TYPE + " =?";
        final String[] SELECTION_ARGS = new String[] {accountType};

        List<CalendarInfo> infoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                    PROJECTION, SELECTION, SELECTION_ARGS, null);
            cursor.moveToFirst();
            do {
                long id = cursor.getLong(0);
                String type = cursor.getString(1);
                String name = cursor.getString(2);
                String owner = cursor.getString(4);
                CalendarInfo info = new CalendarInfo(id, type, name, owner);
                infoList.add(info);
                AppLog.debugTagged("Reservation", "getDeviceCalendars: match: "+id+" : "+type+" : "+name);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            String errorMessage = "getDeviceCalendars("+accountType+"): "+e.getMessage();
            AppLog.errorTagged("Reservation", errorMessage);
        } finally {
            // Closing in finally frees the cursor even when a read in the loop has thrown.
            if (null != cursor) {
                cursor.close();
            }
        }
        return infoList;
    }

    /**
     * Inserts one alert reminder that fires the given number of minutes before the event. It then
     * re-reads all reminders of that event, only to log their minutes. Errors are logged and
     * swallowed, so a failed reminder never changes the event id that addToCalendar returns.
     */
    private void addReminder(final ContentResolver resolver, final long eventId, final int minutes) {
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.MINUTES, minutes);
            values.put(CalendarContract.Reminders.EVENT_ID, eventId);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, values);

            final String[] REMINDERS_PROJECTION = new String[] {
                    CalendarContract.Reminders.MINUTES
            };
            cursor = CalendarContract.Reminders.query(resolver, eventId, REMINDERS_PROJECTION);
            if (cursor.moveToFirst()) {
                do {
                    int reminderMinutes = cursor.getInt(cursor.getColumnIndex(CalendarContract.Reminders.MINUTES));
                    AppLog.debugTagged("Reservation", "reminders: "+reminderMinutes);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            String errorMessage = "setReminder: "+e.getMessage();
            AppLog.errorTagged("Reservation", errorMessage);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the id of the inserted event, or -1 if any step up to parsing the insert result
     * throws. The Calendar round trip does not change the epoch milliseconds: startTime and
     * endTime equal the booking's start and end millis, and setting the zone only affects field
     * views.
     */
    public long addToCalendar(final FragmentActivity activity, final BookingInfo event, final String defaultCalendar) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTimeInMillis(event.getStartDate().getMillis());
        final long startTime = calendar.getTimeInMillis();

        calendar.setTimeInMillis(event.getEndDate().getMillis());
        final long endTime = calendar.getTimeInMillis();

        // Stays -1 whenever the try block fails before the id is parsed; AddEventTask treats any
        // negative value as failure.
        long eventId = -1;
        try {
            final ContentResolver resolver = activity.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, startTime);
            values.put(CalendarContract.Events.DTEND, endTime);

            final List<CalendarInfo> googleCalendars = queryCalendars(resolver, "com.google");
            long calendarId = -1;
            for (CalendarInfo calendarInfo : googleCalendars) {
                // A calendar is chosen only when defaultCalendar equals both its account name and
                // its owner account. The loop stops at the first such row.
                if (defaultCalendar.equalsIgnoreCase(calendarInfo.getAccountName())
                    && defaultCalendar.equalsIgnoreCase(calendarInfo.getOwnerAccount())) {
                    calendarId = calendarInfo.getId();
                    break;
                }
            }
            // With no matching Google calendar, the first LOCAL calendar is used. If there is
            // none, get(0) throws, the catch logs it, no event is inserted and -1 is returned.
            if (-1 == calendarId) {
                final List<CalendarInfo> localCalendars = queryCalendars(resolver, "LOCAL");
                final CalendarInfo localCalendar = localCalendars.get(0);
                calendarId = localCalendar.getId();
            }
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            // The event zone is the device default, the same zone set on the Calendar above.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
            values.put(CalendarContract.Events.TITLE, event.getTitle());

            final Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
            // The insert returns the new event's URI, and its last path segment is the row id.
            // That id links the reminders below and is what removeFromCalendar later needs. A null
            // URI throws here and leaves eventId at -1.
            eventId = Long.parseLong(uri.getLastPathSegment());

            DateTime todayUTC = DateTime.now(DateTimeZone.UTC);
            // The thresholds below are measured from now to the start of the booking.
            DateTime bookingUTC = new DateTime(startTime, DateTimeZone.UTC);
            // hoursBetween truncates to whole hours. For example, 48h59m counts as 48 and gets
            // only the two-hour reminder. A start time in the past gives a negative count and the
            // one-hour reminder.
            if (Hours.hoursBetween(todayUTC, bookingUTC).getHours() > 48) {
                addReminder(resolver, eventId, 1440);   // one day  before
                addReminder(resolver, eventId, 120);    // two hours before
            } else if (Hours.hoursBetween(todayUTC, bookingUTC).getHours() >= 12){
                addReminder(resolver, eventId, 120);    // two hours before
            } else {
                addReminder(resolver, eventId, 60);     // one hour before
            }
        } catch (Exception e) {
            String errorMessage = "addToCalendar: "+e.getMessage();
            AppLog.errorTagged("Reservation", errorMessage);
        }
        return eventId;
    }

    /**
     * Deletes the event row through its id URI, then every reminder row with that EVENT_ID. It
     * returns the sum of both counts, so a positive result means at least one row of either kind
     * was removed. If the first delete throws, 0 is returned. If the second throws, only the event
     * count is returned.
     */
    public int removeFromCalendar(final FragmentActivity activity, final long eventId) {
        int deleted = 0;
        try {
            final ContentResolver resolver = activity.getContentResolver();
            final Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            deleted = resolver.delete(eventUri, null, null);
            AppLog.debugTagged("Reservation", "removeFromCalendar: event deleted: "+deleted);

            final String SELECTION_ARGS[] = new String[] {Long.toString(eventId)};
            deleted += resolver.delete(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID +" =?", SELECTION_ARGS);
            AppLog.debugTagged("Reservation", "removeFromCalendar: reminder deleted: "+deleted);
        } catch (Exception e) {
            String errorMessage = "removeFromCalendar: "+e.getMessage();
            AppLog.errorTagged("Reservation", errorMessage);
        }
        return deleted;
    }

    /**
     * RemoveEventTask calls these on the main looper; onError always gets code 0 and "unknown".
     */
    public interface RemoveEventCallback {
        void onRemoved(final long id, final int count);
        void onError(final int code, final String message);
    }

    /**
     * The activity is held weakly so a queued task does not keep it alive. If the activity has
     * been collected by the time run starts, the task returns without calling either callback
     * method.
     */
    public static class RemoveEventTask implements Runnable {
        private RemoveEventCallback callback;
        private WeakReference<FragmentActivity> activityRef;
        private long eventId;

        public RemoveEventTask(final FragmentActivity activity, final long eventId,
                               final RemoveEventCallback callback) {
            this.activityRef = new WeakReference<>(activity);
            this.eventId = eventId;
            this.callback = callback;
        }

        @Override
        public void run() {
            final FragmentActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            final CalendarHelper helper = new CalendarHelper();
            final int removedCount = helper.removeFromCalendar(activity, eventId);
            // Any positive count counts as removed, even if only reminder rows were deleted.
            // Posting through a Handler on the main looper delivers the callback on the main
            // thread, whatever thread runs this task.
            if (0 < removedCount) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onRemoved(eventId, removedCount);
                        }
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onError(0, "unknown");
                        }
                    }
                });
            }
        }
    }

    public interface AddEventCallback {
        void onAdded(final long id);
        void onError(final int code, final String message);
    }

    /**
     * Same weak-reference and main-looper pattern as RemoveEventTask, around addToCalendar. A
     * collected activity means no insert and no callback.
     */
    public static class AddEventTask implements Runnable {
        private AddEventCallback callback;
        private WeakReference<FragmentActivity> activityRef;
        private BookingInfo calendarEvent;
        private String calendarName;

        public AddEventTask(final FragmentActivity activity, final BookingInfo calendarEvent,
                            final String defaultCalendar, final AddEventCallback callback) {
            this.activityRef = new WeakReference<>(activity);
            this.calendarEvent = calendarEvent;
            this.calendarName = defaultCalendar;
            this.callback = callback;
        }

        @Override
        public void run() {
            final FragmentActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            final CalendarHelper helper = new CalendarHelper();
            final long addedId = helper.addToCalendar(activity, calendarEvent, calendarName);
            // Ids of 0 and above count as success; addToCalendar reports every failure as -1.
            if (-1 < addedId) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onAdded(addedId);
                        }
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onError(0, "unknown");
                        }
                    }
                });
            }
        }
    }
}
