/*
 * Exercises the ride status page on a MainActivity built directly by Robolectric, with billing
 * statistics stored in the config before the page is opened as menu item 3. One test reads the
 * usage tab's values in km and Ah, and the CO2 tab's total, level and share intent. One checks
 * that the unit radio button and a text view get the same typeface under a Chinese locale. One
 * checks that the page's tab fragments survive a page pushed over it and go once another menu page
 * replaces it. The main looper is idled after each step so queued UI work has run before the next
 * check.
 */
package com.galmetia.smartclient.pairwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galmetia.common.ui.component.FontRadioButton;
import com.galmetia.common.ui.component.FontTextView;
import com.galmetia.common.ui.typeface.TypefaceCache;
import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.databinding.RideUsageBinding;
import com.galmetia.smartclient.databinding.VehicleInfoBinding;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.myride.GetBillingStatistics;
import com.google.android.material.tabs.TabLayout;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.UUID;

import server.ReplacementServer;

/**
 * The ride status page as the side menu opens it (menu item 3): the stored billing statistics
 * show as this month's usage and CO2, the past months' average, and the km/Ah toggle; the CO2 tab
 * shows the saved total at its level and shares its card as an image.
 */
@RunWith(RobolectricTestRunner.class)
public class RideStatusPageTest {

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    /**
     * Builds one month entry as JSON. The start is in epoch seconds (millis divided by 1000), the
     * end is one day (86400 s) later, and km, Ah and CO2 follow.
     */
    private static String month(DateTime start, float km, float ah, float co2) {
        long seconds = start.getMillis() / 1000;
        return "{\"CycleStartTime\":" + seconds + ",\"CycleEndTime\":" + (seconds + 86400)
                + ",\"CycleKm\":" + km + ",\"CycleAh\":" + ah + ",\"CarbonDioxide\":" + co2 + "}";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuItemThreeShowsStoredUsageAndTogglesKmAndAh() throws Exception {
        // The US locale keeps decimal output as "7.5" rather than with a comma, which the string
        // assertions below compare against.
        Locale.setDefault(Locale.US);
        AppStart.pointAtServer();
        AppStart.bindScooterService();
        ScooterData scooter = new ScooterData();
        scooter.setId(UUID.randomUUID());
        AppConfig.getInstance().setDefScooter(scooter);
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        // First day of this month at midnight. plusDays(2) keeps an entry inside its month, so the
        // three entries fall two months back, this month and last month.
        DateTime now = DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay();
        // The entries are out of date order. This month's figures (7.5 km, 3.5 Ah, 1.5 CO2) can
        // pass only if the page matches the month by its start time rather than taking the first
        // or last entry.
        AppConfig.getInstance().saveJsonObject(GetBillingStatistics.fromJson(
                "{\"TotalCarbonDioxide\":12.5,\"MonthlyStatistics\":["
                        + month(now.minusMonths(2), 200, 60, 20) + ","
                        + month(now.plusDays(2), 7.5f, 3.5f, 1.5f) + ","
                        + month(now.minusMonths(1).plusDays(2), 100, 40, 10) + "]}"));

        NaviUtils.openPage(activity, 3);
        idle();

        RideUsageBinding usage = DataBindingUtil.findBinding(activity.findViewById(R.id.rg_toggle_unit));
        assertEquals("km", usage.tvUnitSymbol.getText().toString());
        assertEquals(View.VISIBLE, usage.kmUsageChart.getVisibility());
        assertEquals("7.5", usage.tvCycleUsage.getText().toString());
        // This is the average of the past months only: (200 + 100) / 2 = 150.0 km. Including this
        // month's 7.5 would give 102.5.
        assertEquals("150.0", usage.tvAverageValue.getText().toString());
        assertEquals("1.5", usage.tvCo2Reduction.getText().toString());

        usage.rbToggleUnitAh.performClick();
        idle();
        assertEquals("Ah", usage.tvUnitSymbol.getText().toString());
        assertEquals(View.GONE, usage.kmUsageChart.getVisibility());
        assertEquals("3.5", usage.tvCycleUsage.getText().toString());
        // The same two past months in Ah: (60 + 40) / 2 = 50.0.
        assertEquals("50.0", usage.tvAverageValue.getText().toString());

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        VehicleInfoBinding co2 = DataBindingUtil.findBinding(activity.findViewById(R.id.tv_saved_co2_share));
        // The CO2 tab shows TotalCarbonDioxide, 12.5, not a sum of the monthly values (20 + 1.5 +
        // 10).
        assertEquals("12.5", co2.titleText.getText().toString());
        assertEquals(activity.getString(RideLevel.Newbie.textRes), co2.valueText.getText().toString());
        co2.actionButton.performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share goes out as a chooser whose wrapped intent carries the card image as a JPEG
        // stream.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // the page's unit buttons and its texts take the same of their two fonts in a Chinese locale
    @Test
    public void fontRadioButtonTakesTheTextViewsFontInChinese() {
        // The default locale is process-wide, so it is saved here and put back in finally for the
        // tests that follow.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        try {
            Context context = RuntimeEnvironment.getApplication();
            AttributeSet fonts = Robolectric.buildAttributeSet()
                    .addAttribute(com.galmetia.common.ui.R.attr.fontOne, "Graphik-Bold.otf")
                    .addAttribute(com.galmetia.common.ui.R.attr.fontTwo, "SourceHanSansTW-Medium.otf").build();
            // Confirms that the fontTwo file loads from fonts/ before comparing the two views that
            // name it.
            assertNotNull(TypefaceCache.Loader.loadTypeface(context, "SourceHanSansTW-Medium.otf", "fonts/"));
            // assertSame needs the identical Typeface object from both views, not just an equal
            // one.
            assertSame(new FontTextView(context, fonts).getTypeface(), new FontRadioButton(context, fonts).getTypeface());
        } finally {
            Locale.setDefault(before);
        }
    }

    // the tab pages belong to the page: back from a page opened over it shows them again, and
    // leaving the page for another menu item removes them
    @Test
    public void tabPagesEndWithThePage() throws Exception {
        AppStart.pointAtServer();
        AppStart.bindScooterService();
        AppConfig.getInstance().setDefScooter(new ScooterData());
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        NaviUtils.openPage(activity, 3);
        idle();
        // Keeps the usage tab's fragment, found from its toggle view, to check after the page is
        // left.
        Fragment usage = FragmentManager.findFragment(activity.findViewById(R.id.rg_toggle_unit));

        NaviUtils.openEula(activity);
        idle();
        activity.onBackPressed();
        idle();
        // After going back from the EULA, the toggle is in the view tree again, so the tab pages
        // came back with the page.
        assertNotNull(activity.findViewById(R.id.rg_toggle_unit));

        NaviUtils.openPage(activity, 0); // home
        idle();
        // Switching to another menu page must leave the earlier tab fragment no longer added.
        assertFalse(usage.isAdded());
    }
}
