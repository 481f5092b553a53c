/*
 * Signs in with the Bx scooter, seeds the stored date, opens the birthday page straight through
 * the navigation and ticks its checkbox. The result is then checked in order in three places.
 * These are AppConfig's stored array, setting 130 on the inherited scooter object, and the Bx
 * entry in ReplacementServer's state, found by id through bxOnServer.
 */
package com.galmetia.smartclient.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * Happy-birthday date as the settings open it: with a stored date (20 May, off), ticking the box
 * writes the date with the flag on (0) to the scooter (setting 130), then uploads it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BirthdayDateFragmentTest extends UnlockedScooterTest {

    @Before
    public void signIn() {
        signInWithBx(WebServiceTestSupport.BX_SCOOTER);
        // The array is {month, day, flag}; its third element starts at 1, so the tick must change
        // only that element to 0.
        AppConfig.getInstance().setBirthdayDate(new int[]{5, 20, 1});
    }

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    /**
     * Scans the server's JSON scooters for the Id equal to BX_SCOOTER's string form. It throws an
     * AssertionError instead of returning null when none matches, so a missing entry fails
     * clearly.
     */
    private static JsonObject bxOnServer() {
        for (JsonElement scooter : ReplacementServer.state().getAsJsonArray("scooters")) {
            if (WebServiceTestSupport.BX_SCOOTER.toString().equals(scooter.getAsJsonObject().get("Id").getAsString())) {
                return scooter.getAsJsonObject();
            }
        }
        throw new AssertionError("no Bx scooter on the server");
    }

    @Test
    public void tickingTheBoxSetsTheScooterAndUploadsTheDate() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NaviUtils.openBirthdayDate(activity, false);
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((Fragment) NaviUtils.getActivePage()).getView();
        page.findViewById(R.id.birthday_date_checkbox).performClick();

        // Only the flag element is polled; the full array and the scooter's bytes are then
        // compared once it has changed.
        await(() -> AppConfig.getInstance().getBirthdayDate()[2] == 0);
        assertArrayEquals(new int[]{5, 20, 0}, AppConfig.getInstance().getBirthdayDate());
        assertArrayEquals(new byte[]{5, 20, 0}, scooter.getSetting(130));
        // The server upload follows the scooter write and is awaited on its own. Only the month of
        // SingDate is compared, as 5, because that field is a full date-time string.
        await(() -> bxOnServer().get("EnableSingDate").getAsBoolean());
        assertEquals(5, DateTime.parse(bxOnServer().get("SingDate").getAsString()).getMonthOfYear());
    }
}
