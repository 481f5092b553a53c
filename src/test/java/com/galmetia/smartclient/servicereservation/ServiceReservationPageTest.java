/*
 * Signs in with the Bx as default, grants calendar permissions and registers the Calendars
 * provider under the calendar authority. It then opens menu page 11 on a built MainActivity and
 * calls the page's WebView JavaScript interface by reflection. A reported booking starts an
 * account picker. Returning the rider's account lets the app insert an event into the provider's
 * only calendar and store the event id in the config, which the test polls for. A reported
 * deletion then removes that event and sets the stored id back to -1.
 */
package com.galmetia.smartclient.servicereservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The service-reservation web page opened from the side menu (page 11) on the started
 * MainActivity: the page reports a booking through its JS bridge, the rider picks the Google
 * account, and the booking is written to that account's calendar; a cancelled booking is taken out
 * of it again.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceReservationPageTest {

    /** The device's calendar: one Google calendar of the rider; inserted rows and deleted addresses are kept. */
    public static class Calendars extends ContentProvider {
        /**
         * Filled by the app's calendar calls; the test reads these lists once the stored event id
         * has changed.
         */
        final List<ContentValues> inserted = new ArrayList<>();
        final List<Uri> deleted = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query, whatever its selection, with the same single calendar: id 7, owned
         * by the rider's email. MatrixCursor.addRow throws unless the projection has exactly five
         * columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor calendars = new MatrixCursor(projection);
            calendars.addRow(new Object[]{7L, "com.google", WebServiceTestSupport.EMAIL, "Rider", WebServiceTestSupport.EMAIL});
            return calendars;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // Returns the address with the count after adding as its id, so the first event gets
            // id 1.
            return ContentUris.withAppendedId(uri, inserted.size());
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) {
            deleted.add(uri);
            // Reports one row deleted for any address, and keeps the address to compare with the
            // event's address.
            return 1;
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void bookingFromThePageIsAddedToThePickedCalendar() throws Exception {
        WebServiceTestSupport.loginWithTheBxAsDefault();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.bindScooterService();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Registering under CalendarContract.AUTHORITY sends the app's calendar resolver calls to
        // this provider.
        Calendars calendar = Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NaviUtils.openPage(activity, 11);
        shadowOf(Looper.getMainLooper()).idle();
        ServiceReservationPage page = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ServiceReservationPage) page = (ServiceReservationPage) fragment;
        }
        // The booking bridge is fetched from the shown WebView under the name the page registers
        // it with, "WebViewInterface".
        Object bridge = shadowOf(AppStart.shownView(page.getView(), WebView.class)).getJavascriptInterface("WebViewInterface");
        java.lang.reflect.Method complete = bridge.getClass().getMethod("onReservationComplete", String.class);
        // setAccessible lets the reflective call go through even if the bridge class itself is not
        // public.
        complete.setAccessible(true);
        // The booking times carry a +08:00 offset; only the title and calendar id are checked
        // below.
        complete.invoke(bridge, "{\"title\":\"Maintenance\",\"startDate\":\"2031-05-01T10:00:00+08:00\","
                + "\"endDate\":\"2031-05-01T11:00:00+08:00\"}");

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The account picker is expected to have been started for a result with request code 1024.
        assertEquals(1024, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, WebServiceTestSupport.EMAIL));

        // Waits for the write: the loop idles the main looper and sleeps 10 ms until the stored id
        // turns non-negative or 10 s pass.
        long end = System.currentTimeMillis() + 10000;
        while (AppConfig.getInstance().getReservationDbEventId() < 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(AppConfig.getInstance().getReservationDbEventId() >= 0);
        ContentValues event = calendar.inserted.get(0);
        assertEquals("Maintenance", event.getAsString(CalendarContract.Events.TITLE));
        // 7 is the calendar id in the provider's only row, so the event went to the rider's
        // calendar.
        assertEquals(7L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));

        long eventId = AppConfig.getInstance().getReservationDbEventId();
        java.lang.reflect.Method deleted = bridge.getClass().getMethod("onReservationDeleted", String.class);
        deleted.setAccessible(true);
        // The deletion message carries no event data; the assertions below tie the removed event
        // to the stored id.
        deleted.invoke(bridge, "{}");
        end = System.currentTimeMillis() + 10000;
        while (AppConfig.getInstance().getReservationDbEventId() >= 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // -1 is the stored value once the reservation event has been removed.
        assertEquals(-1L, AppConfig.getInstance().getReservationDbEventId());
        // The delete must target the Events address ending in the id that was stored for the
        // booking.
        assertTrue(calendar.deleted.contains(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId)));
    }
}
