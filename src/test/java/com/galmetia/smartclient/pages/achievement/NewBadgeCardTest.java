/*
 * Marks the replacement server's second badge as unlocked now, launches the signed-in app through
 * AchievementTest's helper so the badge sync has finished, then goes back to Home. The rebuilt
 * home feed should hold one BadgeCard with that single badge. Tapping its name opens
 * AchievementDetailFragment, which shows the name in capitals with its dismiss control visible.
 */
package com.galmetia.smartclient.pages.achievement;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.impl.BadgeCard;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** Badges: a badge unlocked this week shows as a home card; a tap opens its detail as a sheet to dismiss. */
@RunWith(RobolectricTestRunner.class)
public class NewBadgeCardTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void newBadgeCardOpensTheBadgeDetail() throws Exception {
        AppStart.pointAtServer();
        // Index 1 is the badge named Night rider, the one the assertions below look for.
        JsonObject nightRider = ReplacementServer.state().getAsJsonArray("badges").get(1).getAsJsonObject();
        // The unlock time is the current instant, so it falls in the current week whenever the
        // test runs. It is truncated to whole seconds before it is written as ISO text.
        nightRider.addProperty("UnlockTime", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        AppStart.signedIn();
        // Back on the home page after the badges arrived: its feed is built again.
        MainActivity activity = AchievementTest.launchToAchievement();
        viewWithText(activity.findViewById(R.id.menu_items), "Home").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView feed = AppStart.homeFeed(activity);
        BadgeCard card = (BadgeCard) feed.getItemAtPosition(AppStart.scrollToCard(feed, BadgeCard.class));
        // Only the badge unlocked now qualifies, so the card holds a single badge.
        assertEquals(1, card.getInfos().length);
        AppStart.tapText(feed, "Night rider");

        AchievementDetailFragment detail = find(activity, AchievementDetailFragment.class);
        assertTrue(detail != null && detail.isResumed());
        assertNotNull(viewWithText(detail.getView(), "NIGHT RIDER"));
        // The visible dismiss control shows that the detail opened as a sheet.
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.dismiss).getVisibility());
    }
}
