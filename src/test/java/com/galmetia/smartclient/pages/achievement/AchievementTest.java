package com.galmetia.smartclient.pages.achievement;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.viewWithText;
import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.util.TaskManager;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** Achievements: the home feed syncs the rider's badges, the side menu's page lists them, a tap shows one. */
@RunWith(RobolectricTestRunner.class)
public class AchievementTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    /** Starts the signed-in app, waits for the badge sync and opens the Achievement page from the menu. */
    static MainActivity launchToAchievement() throws Exception {
        MainActivity activity = AppStart.launch();
        // The home feed's adapter starts the badge sync (task 2): list, icons and their MD5, table rows.
        waitFor(() -> !TaskManager.getInstance().isTaskRunning(2));
        viewWithText(activity.findViewById(R.id.menu_items), "Achievement").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void syncedBadgesAreListedAndOpenTheirDetail() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        MainActivity activity = launchToAchievement();
        Achievement page = find(activity, Achievement.class);
        GridView grid = page.getView().findViewById(R.id.badge_list);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Newest unlock first.
        BadgeInfo newest = (BadgeInfo) grid.getAdapter().getItem(0);
        assertEquals("Night rider", newest.getName());
        assertTrue(new File(BadgesManager.getBadgeFilePath(newest, true)).exists());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AchievementDetailFragment detail = find(activity, AchievementDetailFragment.class);
        assertTrue(detail != null && detail.isResumed());
        assertNotNull(viewWithText(detail.getView(), "NIGHT RIDER"));
    }
}
