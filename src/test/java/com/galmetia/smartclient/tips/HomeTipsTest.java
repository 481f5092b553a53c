package com.galmetia.smartclient.tips;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.CardListView;
import com.galmetia.smartclient.card.impl.ShortcutCard;
import com.galmetia.smartclient.util.TaskManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import server.ReplacementServer;

/**
 * Pulling the home feed down marks the pull tip seen; once the feed is refreshed the menu tip
 * shows, and tapping it closes it and marks it seen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTipsTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void pullToRefreshShowsTheMenuTipOnce() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();
        AppStart.waitFor(() -> AppStart.cardPosition(AppStart.homeFeed(activity), ShortcutCard.class) >= 0);
        assertFalse(TipsManager.getInstance().isShown(1));

        // The pull gesture ends in the feed's refresh handler; a pull during the start's own refresh is dropped.
        AppStart.waitFor(() -> !TaskManager.getInstance().isTaskRunning(5));
        CardListView.RefreshHandler pull = ReflectionHelpers.getField(AppStart.homeFeed(activity), "refreshHandler");
        pull.onRefresh();
        assertTrue(TipsManager.getInstance().isShown(0));
        AppStart.waitFor(() -> shownTip(activity) == R.layout.tips_home_menu);

        DialogFragment tip = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Tips");
        tip.getView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TipsManager.getInstance().isShown(1));
        assertTrue(shownTip(activity) == 0);
    }

    /** The layout of the tip dialog on show, or 0. */
    private static int shownTip(MainActivity activity) {
        Fragment tip = activity.getSupportFragmentManager().findFragmentByTag("Tips");
        return tip != null && tip.isAdded() ? tip.requireArguments().getInt("layoutId") : 0;
    }
}
