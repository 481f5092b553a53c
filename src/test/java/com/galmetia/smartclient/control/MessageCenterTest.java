package com.galmetia.smartclient.control;

import static com.galmetia.smartclient.AppStart.viewWithText;
import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.data.repository.MsgServiceDataProvider;
import com.galmetia.smartclient.diagnostic.DiagnosticPage;
import com.galmetia.uilibgtc.message.MsgServiceEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ReplacementServer;

/**
 * The new-message bell of the action bar opens the message centre: its service tab lists the
 * messages that the app's message repository fetches for the signed-in rider (the bell shows
 * that some are unread until the centre has closed), its scooter tab the
 * scooter messages, a tap on one opens its detail dialog, whose primary action opens the
 * scooter's diagnostics and closes the centre, and closing the centre marks all read.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    private static boolean shows(View view, String text) {
        return viewWithText(view, text) != null;
    }

    @Test
    public void bellOpensMessageCentreWithServiceAndScooterMessages() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();

        ActivityController<? extends Activity> screen =
                AppStart.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        FragmentActivity activity = (FragmentActivity) screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        // the bell refreshes the repositories on each resume and shows whether the stored ones hold
        // unread messages: the first resume stores them, the next one shows them unread
        waitFor(() -> MsgServiceDataProvider.getInstance().queryAll().size() == 2);
        screen.pause().resume();
        ImageView bell = activity.findViewById(R.id.message_bell);
        waitFor(() -> shadowOf(bell.getDrawable()).getCreatedFromResId() == com.galmetia.common.ui.R.drawable.ic_message_new);
        bell.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("MessageCenterDialog");
        assertNotNull(dialog);
        waitFor(() -> shows(dialog.getView(), "Station upgrade") && shows(dialog.getView(), "Holiday hours"));

        AppStart.shownView(dialog.getView(), TabLayout.class).getTabAt(1).select();
        waitFor(() -> shows(dialog.getView(), "Maintenance due"));
        View row = viewWithText(dialog.getView(), "Maintenance due");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment detail = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("MsgScooterFragment");
        assertNotNull(detail);
        assertTrue(shows(detail.getView(), activity.getString(com.galmetia.uilibgtc.R.string.category_scooter_event)));

        // its primary action opens the scooter's diagnostics and closes the detail and the centre
        AppStart.tapText(detail.getView(), "View scooter");
        assertTrue(AppStart.shown(activity, DiagnosticPage.class));
        assertTrue(detail.isRemoving() || !detail.isAdded());
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
        waitFor(() -> {
            if (MsgServiceDataProvider.getInstance().queryAll().size() != 2) {
                return false;
            }
            for (MsgServiceEntity message : MsgServiceDataProvider.getInstance().queryAll()) {
                if (!message.isRead()) {
                    return false;
                }
            }
            return true;
        });
        screen.pause().resume();
        waitFor(() -> shadowOf(bell.getDrawable()).getCreatedFromResId() == com.galmetia.common.ui.R.drawable.ic_message);
    }

    // the open centre survives a rotation (it closes itself) and the bell opens it again afterwards
    @Test
    public void openMessageCentreSurvivesRecreationAndBellReopensIt() throws Exception {
        WebServiceTestSupport.pointAppAtServer(); // the app bound to this test's application
        AppStart.signedIn();

        ActivityController<? extends Activity> screen =
                AppStart.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(R.id.message_bell).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        FragmentActivity activity = (FragmentActivity) screen.get();
        assertTrue(!activity.isFinishing() && !activity.isDestroyed());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MessageCenterDialog"));
        activity.findViewById(R.id.message_bell).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("MessageCenterDialog");
        assertNotNull(dialog);
        assertEquals(2, AppStart.shownView(dialog.getView(), TabLayout.class).getTabCount());
        // its pager gets a new page fragment each time it makes a page again
        FragmentStateAdapter pages = (FragmentStateAdapter)
                AppStart.shownView(dialog.getView(), ViewPager2.class).getAdapter();
        assertNotSame(pages.createFragment(0), pages.createFragment(0));
    }
}
