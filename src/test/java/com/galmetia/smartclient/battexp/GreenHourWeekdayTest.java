/*
 * Opens a station's detail sheet through MapDetailFragmentTest and waits for today's green-hour
 * chart image. It checks that the weekday button is labelled with today and that the button opens
 * the weekday overlay. It then picks a day three places later in the week list and confirms with
 * done. The overlay must close, the button must take that day's name, and the chart drawable must
 * be replaced.
 */
package com.galmetia.smartclient.battexp;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetia.common.ui.weekday.Weekday;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * A station's detail sheet (handed on as a pin tap does, see MapDetailFragmentTest) draws the
 * station's green hours of today from the server; its weekday button opens the weekday sheet, and
 * the day picked there (done) becomes the button's label and loads that day's chart.
 */
@RunWith(RobolectricTestRunner.class)
public class GreenHourWeekdayTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void theWeekdaySheetPicksTheDayOfTheGreenHourChart() throws Exception {
        MainActivity activity = MapDetailFragmentTest.openXinyiSheet();
        View sheet = find(activity, MapDetailFragment.class).getView();
        ImageView chart = sheet.findViewById(R.id.green_hour_image);
        // The chart loads asynchronously. Once its image is set, the lottie view is expected to be
        // gone.
        waitFor(() -> chart.getDrawable() != null);
        assertEquals(View.GONE, sheet.findViewById(R.id.green_hour_lottie_view).getVisibility());
        // Kept to compare by identity later, since a new day's chart is a different drawable
        // object.
        Drawable today = chart.getDrawable();

        TextView dayButton = sheet.findViewById(R.id.btn_green_select_weekday);
        assertEquals(Weekday.getToday().getDisplayName(), dayButton.getText().toString());
        dayButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.weekday_overlay).getVisibility());

        // Picks the day three after today, wrapping around the week. For example, with today at
        // index 5, (5 + 3) % 7 = 1. The result never equals today's index, so the chart has to
        // change.
        int picked = (Weekday.Lookup.getWeek().indexOf(Weekday.getToday()) + 3) % 7;
        ListView days = sheet.findViewById(R.id.weekday_list);
        // Clicks the row with a view built by the adapter, passing the same number as position and
        // id.
        days.performItemClick(days.getAdapter().getView(picked, null, days), picked, picked);
        // Only the done button applies the pick and closes the overlay; the list click alone does
        // not.
        sheet.findViewById(R.id.tv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, sheet.findViewById(R.id.weekday_overlay).getVisibility());
        assertEquals(Weekday.Lookup.getWeek().get(picked).getDisplayName(), dayButton.getText().toString());
        // Waits for the new day's chart to replace today's drawable.
        waitFor(() -> chart.getDrawable() != today);
    }
}
