package com.galmetia.smartclient.battexp;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.viewWithText;
import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmetia.network.maputil.ui.BulletinBoard;
import com.galmetia.network.maputil.ui.ImagesSliderView;
import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.auth.GoogleSignInFragment;
import com.galmetia.smartclient.cache.WebApiCache;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.customize.MapDetailManager;
import com.galmetia.smartclient.model.r.MapLocation;
import com.galmetia.smartclient.util.LocationHelper;
import com.galmetia.smartclient.webapi.model.vm.GetVmMaintenanceOutData;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.ReplacementServer;

/**
 * A GoStation's detail sheet over the map page, from a signed-in start. Robolectric has no Google
 * Play services, so no pin can be tapped: the station is read by the page's own loader
 * (MapPage.loadVmList, from the stations the app stored from the server) and handed on as the pin
 * tap does (MapDetailManager, then its show broadcast). The sheet's image slider shows the
 * station's pictures from the server; the hide broadcast takes the sheet away; its sign-in tip
 * opens the Google sign-in overlay; a suspended station's sheet shows its notice board.
 */
@RunWith(RobolectricTestRunner.class)
public class MapDetailFragmentTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void aStationsDetailSheetShowsItsPictures() throws Exception {
        MainActivity activity = openXinyiSheet();
        ImagesSliderView slider = find(activity, MapDetailFragment.class).getView().findViewById(R.id.image_slider_view);
        waitFor(() -> slider.getAdapter().getItemCount() == 2);
        // The station is open all day: its hours read once after their title.
        TextView hours = find(activity, MapDetailFragment.class).getView().findViewById(R.id.detail_text_time);
        assertEquals("Hours: Open 24 hours", hours.getText().toString().trim());

        // The hide broadcast (a map tap, a tab change) takes the sheet away.
        MapDetailManager.hideDetailPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(activity, MapDetailFragment.class));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottom_sheet_group).getVisibility());
    }

    @Test
    public void theCounterComesBackAfterAFlingWithoutAutoVisibility() throws Exception {
        MainActivity activity = openXinyiSheet();
        ImagesSliderView slider = find(activity, MapDetailFragment.class).getView().findViewById(R.id.image_slider_view);
        // the page shows the counter itself
        slider.setCounterAutoVisibility(false);
        slider.setCounterTextVisible(View.VISIBLE);
        // a fling: the finger drags, lets go so the list settles, then it rests
        RecyclerView pages = slider.findViewById(R.id.images_recycler_view);
        for (int state : new int[]{RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING, RecyclerView.SCROLL_STATE_IDLE}) {
            ReflectionHelpers.callInstanceMethod(pages, "setScrollState", ClassParameter.from(int.class, state));
        }
        assertEquals(View.VISIBLE, slider.getCounterTextVisible());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void aCounterTextSizeFromTheLayoutIsShownAtThatSize() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "12sp").build();
        ImagesSliderView slider = new ImagesSliderView(RuntimeEnvironment.getApplication(), attrs);
        TextView counter = slider.findViewById(R.id.image_count_textview);
        assertEquals(36f, counter.getTextSize(), 0.01f);
    }

    @Test
    public void theSheetsSignInTipOpensTheGoogleSignInOverlay() throws Exception {
        MainActivity activity = openXinyiSheet();
        find(activity, MapDetailFragment.class).getView().findViewById(R.id.google_sign_in_tip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStart.shown(activity, GoogleSignInFragment.class));
    }

    @Test
    public void aSuspendedStationsSheetShowsItsNoticeBoard() throws Exception {
        MainActivity activity = openXinyiSheet();
        MapLocation xinyi = station("Xinyi Station"); // the refresh below stores the stations again
        // the service publishes a suspension of Xinyi Station (the seed's is of a station out of
        // service) and gives its answers ten minutes of validity (the app drops an answer whose
        // CachedTime has passed); set after openXinyiSheet, whose pointAppAtServer resets the state
        ReplacementServer.state().addProperty("CacheSeconds", 600);
        JsonObject suspension = ReplacementServer.state().getAsJsonArray("vmMaintenance").get(0).getAsJsonObject();
        suspension.addProperty("VmGuid", "d1000000-0000-4000-8000-000000000001");
        // Robolectric has no Play services: the phone's fix, which the fused provider hands to the
        // page's listener, is handed on here. The page then fetches the nearby stations and
        // refreshes its data, the suspensions with it (refreshAllData); the sheet reads them when
        // it is made.
        Location fix = new Location("fused");
        fix.setLatitude(25.0339);
        fix.setLongitude(121.5645);
        LocationHelper.LocationListener page = ReflectionHelpers.getField(LocationHelper.getInstance(), "listener");
        page.onLocationChanged(fix);
        waitFor(() -> WebApiCache.getInstance().getCachedResult(GetVmMaintenanceOutData.class) != null);
        MapDetailManager.hideDetailPage();
        shadowOf(Looper.getMainLooper()).idle();
        showSheet(activity, xinyi);

        BulletinBoard notice = find(activity, MapDetailFragment.class).getView().findViewById(R.id.tv_vm_note);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(activity.getString(R.string.map_notice_gostaion_maintenance,
                        new DateTime(1709251200000L).toString("yyyy/MM/dd HH:mm", Locale.getDefault()),
                        new DateTime(1709337600000L).toString("yyyy/MM/dd HH:mm", Locale.getDefault())),
                notice.getText().toString());
        // the notice card's style gives its text color
        assertEquals(0xFF212121, notice.getMTextColor().getDefaultColor());
    }

    /**
     * From a signed-in start, opens the GoStation map from the side menu and the detail sheet of
     * the server's Xinyi Station; gives the activity, with the sheet's view made.
     */
    static MainActivity openXinyiSheet() throws Exception {
        // also rebinds AppConfig to this method's Application (a second method's login needs it)
        WebServiceTestSupport.pointAppAtServer();
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();
        viewWithText(activity.findViewById(R.id.menu_items), "GoStation map").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> station("Xinyi Station") != null);

        showSheet(activity, station("Xinyi Station"));
        return activity;
    }

    /** Hands the station on as a pin tap does and waits for its sheet's view. */
    private static void showSheet(MainActivity activity, MapLocation station) throws InterruptedException {
        MapDetailManager.create(station);
        MapDetailManager.showDetailPage();
        waitFor(() -> find(activity, MapDetailFragment.class) != null
                && find(activity, MapDetailFragment.class).getView() != null);
    }

    static MapLocation station(String name) {
        ArrayList<MapLocation> stations = new ArrayList<>();
        ReflectionHelpers.callStaticMethod(MapPage.class, "loadVmList",
                ClassParameter.from(ArrayList.class, stations), ClassParameter.from(HashMap.class, new HashMap<>()));
        for (MapLocation location : stations) {
            if (name.equals(location.getName())) {
                return location;
            }
        }
        return null;
    }
}
