package com.galmetia.smartclient.battexp;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.viewWithText;
import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.model.SmartClientContract;

import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * The GoStation map from a signed-in start, opened from the side menu. Robolectric has no Google
 * Play services: the Maps library shows its own fallback in the map frame and no GoogleMap comes,
 * so no pin is placed and no pin tap opens a station's detail sheet (MapDetailFragmentTest hands a
 * station on as the tap does); the stations the page would pin are the ones the app stored from the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPageTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void sideMenuOpensTheMapOverTheServersStations() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();
        viewWithText(activity.findViewById(R.id.menu_items), "GoStation map").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MapPage map = find(activity, MapPage.class);
        assertTrue(map != null && map.isResumed() && map.getView().isShown());
        assertNotNull(viewWithText(map.getView().findViewById(R.id.map),
                "SmartClient won't run without Google Play services, which are not supported by your device."));
        Set<String> expected = new TreeSet<>(Set.of("Songshan Station", "Xinyi Station"));
        waitFor(() -> expected.equals(storedStations(activity)));
    }

    /** The stations in service that the page's loader reads (MapPage.loadVmList). */
    private static Set<String> storedStations(MainActivity activity) {
        Set<String> names = new TreeSet<>();
        try (Cursor cursor = activity.getContentResolver().query(SmartClientContract.VmContract.VM_URI,
                new String[] {"LocName"}, "State=?", new String[] {"1"}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }
}
