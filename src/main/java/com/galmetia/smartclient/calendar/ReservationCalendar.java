/*
 * Adds or removes one reservation event in the device calendar once calendar permissions are held.
 * Each public method asks Utils.requestPermissions for read and write access. If that returns true
 * the work starts at once; otherwise the PermissionCallback runs it on grant, or sends the
 * permission names to MainActivity on denial. The add and remove tasks run on new threads and
 * share state through AppConfig: a successful add saves the new event id there, and a remove
 * deletes the event with that saved id and then resets it to -1.
 */
package com.galmetia.smartclient.calendar;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.calendar2.CalendarHelper.AddEventCallback;
import com.galmetia.smartclient.calendar2.CalendarHelper.AddEventTask;
import com.galmetia.smartclient.calendar2.CalendarHelper.RemoveEventCallback;
import com.galmetia.smartclient.calendar2.CalendarHelper.RemoveEventTask;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

public class ReservationCalendar {
    /**
     * Only a successful add records an id, so a failed add leaves whatever id was saved before.
     */
    private static void addBookingSilently(FragmentActivity activity, BookingInfo booking, String calAccountName) {
        AppLog.debugTagged("Reservation", "addBookingToCalendarSilently: " + calAccountName);

        // A fresh thread keeps calendar work off the caller's thread, so the method returns before
        // the event exists.
        new Thread(new AddEventTask(activity, booking, calAccountName, new AddEventCallback() {
            @Override
            public void onError(int resultId, String message) {
                AppLog.debugTagged("Reservation", "addBookingToCalendarSilently: onFailed: ");
            }

            @Override
            public void onAdded(long eventId) {
                AppLog.debugTagged("Reservation", "addBookingToCalendarSilently: onSuccess: " + eventId);
                AppConfig.getInstance().setReservationDbEventId(eventId);
            }
        })).start();
    }

    /**
     * calAccountName picks which calendar account receives the event; ServiceReservationPage
     * passes the account chosen in its account picker.
     */
    public static void addBookingWithPermission(final FragmentActivity activity,
                                                final BookingInfo booking,
                                                final String calAccountName) {
        Utils.PermissionCallback permissionCallback = new Utils.PermissionCallback() {
            @Override
            public void onPermissionDenied() {
                try {
                    AppLog.debug("addBookingToCalendarSilentlyWithPermissionCheck.Fail: tid="
                            + Thread.currentThread().getId());

                    // Both names are joined with " & " into one message, e.g.
                    // android.permission.READ_CALENDAR & android.permission.WRITE_CALENDAR.
                    String permissionStr = Manifest.permission.READ_CALENDAR + " & "
                            + Manifest.permission.WRITE_CALENDAR;

                    Utils.sendToMainActivity(permissionStr);

                } catch (Exception e) {
                    AppLog.error("addBookingToCalendarSilentlyWithPermissionCheck.Fail:" + e + "," + Utils.getStackTrace(e));
                }
            }

            @Override
            public void onPermissionGranted() {
                try {
                    addBookingSilently(activity, booking, calAccountName);
                } catch (Exception e) {
                    AppLog.error("addBookingToCalendarSilentlyWithPermissionCheck.Success:" + e + "," + Utils.getStackTrace(e));
                }
            }
        };

        try {
            String[] permissionList = {
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR
            };

            // Request code 1002 is shared by add and remove. On a true result the add starts here
            // directly; on false it is left to the callback.
            if (Utils.requestPermissions(activity, permissionList, permissionCallback, 1002)) {
                addBookingSilently(activity, booking, calAccountName);
            }
        } catch (Exception e) {
            // Failures in this block are only logged, so callers see no exception from it.
            AppLog.error("addBookingToCalendarSilentlyWithPermissionCheck:" + e + "," + Utils.getStackTrace(e));
        }
    }

    private static void removeBookingSilently(FragmentActivity activity) {
        // After an earlier remove has succeeded, the stored id is -1, and that value is what
        // RemoveEventTask receives.
        long eventId = AppConfig.getInstance().getReservationDbEventId();
        new Thread(new RemoveEventTask(activity, eventId, new RemoveEventCallback() {
            @Override
            public void onError(int resultId, String message) {
                AppLog.debugTagged("Reservation", "removeBookingFromCalendarSilently: onFailed: ");
            }

            @Override
            public void onRemoved(long eventId, int removed) {
                AppLog.debugTagged("Reservation", "removeBookingFromCalendarSilently: onSuccess: " + eventId + ":" + removed);
                // Resetting to -1 marks that no saved event remains, so a later remove will not
                // target this id again.
                AppConfig.getInstance().setReservationDbEventId(-1L);
            }
        })).start();
    }

    public static void removeBookingWithPermission(final FragmentActivity activity) {

        Utils.PermissionCallback permissionCallback = new Utils.PermissionCallback() {
            @Override
            public void onPermissionDenied() {
                try {
                    AppLog.debug("removeBookingFromCalendarWithPermissionCheck.Fail: tid="
                            + Thread.currentThread().getId());

                    String permissionStr = Manifest.permission.WRITE_CALENDAR;

                    Utils.sendToMainActivity(permissionStr);
                } catch (Exception e) {
                    AppLog.error("removeBookingFromCalendarWithPermissionCheck.Fail:" + e + "," + Utils.getStackTrace(e));
                }
            }

            @Override
            public void onPermissionGranted() {
                try {
                    removeBookingSilently(activity);
                } catch (Exception e) {
                    AppLog.error("removeBookingFromCalendarWithPermissionCheck.Success:" + e + "," + Utils.getStackTrace(e));
                }
            }
        };

        try {
            String[] permissionList = {
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR
            };

            // Same permission pair and request code as the add path; a true result starts the
            // removal at once.
            if (Utils.requestPermissions(activity, permissionList, permissionCallback, 1002)) {
                removeBookingSilently(activity);
            }
        } catch (Exception e) {
            AppLog.error("removeBookingFromCalendarWithPermissionCheck:" + e + "," + Utils.getStackTrace(e));
        }
    }
}
