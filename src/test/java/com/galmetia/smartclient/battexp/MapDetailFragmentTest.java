package com.galmetia.smartclient.battexp;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.viewWithText;
import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.galmetia.network.maputil.ui.ImagesSliderView;
import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.auth.GoogleSignInFragment;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.customize.MapDetailManager;
import com.galmetia.smartclient.model.r.MapLocation;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.ReplacementServer;

/**
 * A GoStation's detail sheet over the map page, from a signed-in start. Robolectric has no Google
 * Play services, so no pin can be tapped: the station is read by the page's own loader
 * (MapPage.loadVmList, from the stations the app stored from the server) and handed on as the pin
 * tap does (MapDetailManager, then its show broadcast). The sheet's image slider shows the
 * station's pictures from the server; the hide broadcast takes the sheet away; its sign-in tip
 * opens the Google sign-in overlay.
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

        // The hide broadcast (a map tap, a tab change) takes the sheet away.
        MapDetailManager.hideDetailPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(activity, MapDetailFragment.class));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottom_sheet_group).getVisibility());
    }

    @Test
    public void theSheetsSignInTipOpensTheGoogleSignInOverlay() throws Exception {
        MainActivity activity = openXinyiSheet();
        find(activity, MapDetailFragment.class).getView().findViewById(R.id.google_sign_in_tip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStart.shown(activity, GoogleSignInFragment.class));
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

        MapDetailManager.create(station("Xinyi Station"));
        MapDetailManager.showDetailPage();
        waitFor(() -> find(activity, MapDetailFragment.class) != null
                && find(activity, MapDetailFragment.class).getView() != null);
        return activity;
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
