package com.galmetia.common.ui.chart;

import static com.galmetia.smartclient.AppStart.viewWithText;
import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.galmetia.common.ui.typeface.TypefaceCache;
import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.databinding.RideUsageBinding;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.myride.GetBillingStatistics;
import com.galmetia.smartclient.webapi.model.myride.MonthlyData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * The ride status page from a signed-in start and the side menu: its usage chart holds a bar for
 * this month and each of the twelve before it from the server's billing statistics, and a tap on a
 * bar shows that month's usage. Its numbers and unit toggles are in the fonts of assets/fonts.
 */
@RunWith(RobolectricTestRunner.class)
public class RideUsageBarChartTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void aTapOnLastMonthsBarShowsItsUsageInTheAppsFonts() throws Exception {
        Locale.setDefault(Locale.US);
        AppStart.pointAtServer();
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();
        viewWithText(activity.findViewById(R.id.menu_items), "Ride status").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RideUsageBinding usage = DataBindingUtil.findBinding(activity.findViewById(R.id.rg_toggle_unit));
        waitFor(() -> AppConfig.getInstance().getJsonObject(GetBillingStatistics.class) != null
                && bars(usage.ahUsageChart).size() == 13);
        MonthlyData lastMonth = null;
        for (MonthlyData month : AppConfig.getInstance().getJsonObject(GetBillingStatistics.class).getMonthlyData()) {
            if (month.isSameYearMonth(DateTime.now().minusMonths(1))) {
                lastMonth = month;
            }
        }
        // the server's scooter is billed by Ah: the Ah chart shows
        bars(usage.ahUsageChart).get(11).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.format("%.1f", lastMonth == null ? 0f : lastMonth.CycleAh),
                usage.tvCycleUsage.getText().toString());

        Context context = activity;
        assertNotNull(usage.tvCycleUsage.getTypeface());
        assertSame(TypefaceCache.Loader.loadTypeface(context, "Graphik-Bold.otf", "fonts/"),
                usage.tvCycleUsage.getTypeface());
        assertSame(TypefaceCache.Loader.loadTypeface(context, "SourceHanSansTW-Medium.otf", "fonts/"),
                usage.rbToggleUnitAh.getTypeface());
        assertSame(TypefaceCache.Loader.loadTypeface(context, "SourceHanSansTW-Light.otf", "fonts/"),
                usage.rbToggleUnitKm.getTypeface());
        usage.rbToggleUnitKm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(TypefaceCache.Loader.loadTypeface(context, "SourceHanSansTW-Medium.otf", "fonts/"),
                usage.rbToggleUnitKm.getTypeface());
        assertSame(TypefaceCache.Loader.loadTypeface(context, "SourceHanSansTW-Light.otf", "fonts/"),
                usage.rbToggleUnitAh.getTypeface());
    }

    /** The chart's bars, left to right (each a bar layout with its name). */
    private static List<View> bars(ViewGroup chart) {
        List<View> bars = new ArrayList<>();
        for (int i = 0; i < chart.getChildCount(); i++) {
            if (chart.getChildAt(i).findViewById(R.id.tv_bar_name) != null) {
                bars.add(chart.getChildAt(i));
            }
        }
        return bars;
    }
}
