/*
 * Shows each dialog on a plain FragmentActivity through the show helper, which commits the
 * fragment, drains pending transactions and idles the looper so the dialog's view exists. Tests
 * then read texts by view id and click buttons. The two recreation tests build their own
 * ActivityController, recreate the activity and look the dialog up by its tag afterwards.
 */
package com.galmetia.smartclient.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.R;
import com.galmetia.uilibgtc.message.MsgScooterEntity;
import com.galmetia.uilibgtc.view.MsgScooterFragment;

import java.util.UUID;

import org.joda.time.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's dialogs (info, yes/no) as the dialog helper opens them: shown on an activity, their
 * texts come from the arguments and their buttons reach the listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * A fresh host activity for each test, built in setUp and used by show().
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private View show(DialogFragment dialog) {
        // show() only commits the fragment; without the executePendingTransactions call that
        // follows, getView would still return null.
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        // Runs work posted to the main looper while the dialog builds its content.
        ShadowLooper.idleMainLooper();
        return dialog.getView();
    }

    /**
     * An id missing from the dialog's layout makes this fail with a NullPointerException rather
     * than return an empty text.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void infoDialogShowsItsTextsAndBothButtonsReachTheirListeners() {
        // Arguments are title, message, left button text, right button text and an image id of 0.
        InfoDialog dialog = InfoDialog.withIconAndButtons("Charger", "Plug it in", "Later", "Go", 0);
        // An array lets the lambdas change the counts: index 0 counts the left button and index 1
        // the right.
        final int[] clicks = new int[2];
        dialog.setButtonClickListener(v -> clicks[0]++);
        dialog.setRightClickListener(v -> clicks[1]++);
        View root = show(dialog);

        assertEquals("Charger", text(root, R.id.title));
        assertEquals("Plug it in", text(root, R.id.message));
        assertEquals("Later", text(root, R.id.button));
        View right = root.findViewById(R.id.button_right);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("Go", text(root, R.id.button_right));
        // An image id of 0 hides the icon.
        assertEquals(View.GONE, root.findViewById(R.id.icon).getVisibility());

        root.findViewById(R.id.button).performClick();
        right.performClick();
        assertEquals(1, clicks[0]);
        assertEquals(1, clicks[1]);
        // The dialog cannot be dismissed by back or by an outside tap, so the rider has to choose
        // a button.
        assertTrue(!dialog.isCancelable());
    }

    @Test
    public void infoDialogWithoutTitleOrButtonTextFallsBackToCautionAndOk() {
        // withMessage supplies only the message, so the title and the button come from string
        // resources.
        View root = show(InfoDialog.withMessage("No scooter link"));

        assertEquals(activity.getString(R.string.caution), text(root, R.id.title));
        assertEquals(activity.getString(android.R.string.ok), text(root, R.id.button));
        assertEquals("No scooter link", text(root, R.id.message));
    }

    @Test
    public void yesNoDialogSendsEachButtonToItsListener() {
        // Arguments are title, message, positive text and negative text.
        YesNoDialog dialog = YesNoDialog.newInstance("Delete", "Remove the charger?", "Yes", "No");
        final StringBuilder pressed = new StringBuilder();
        dialog.setPositiveListener(v -> pressed.append("pos "));
        dialog.setNegativeListener(v -> pressed.append("neg"));
        View root = show(dialog);

        assertEquals("Delete", text(root, R.id.title));
        assertEquals("Remove the charger?", text(root, R.id.message));
        assertEquals("Yes", text(root, R.id.pos_button));
        assertEquals("No", text(root, R.id.neg_button));
        root.findViewById(R.id.pos_button).performClick();
        root.findViewById(R.id.neg_button).performClick();
        // The order in the builder shows the positive button fired first, and each button reached
        // only its own listener.
        assertEquals("pos neg", pressed.toString());
    }

    /** A recreated yes/no dialog has lost its listeners, so it closes rather than block the screen. */
    @Test
    public void yesNoDialogClosesWhenRecreated() {
        // recreate() needs the controller, so this test builds its own activity instead of using
        // the one from setUp.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // This dialog is shown with no button texts and no listeners.
        YesNoDialog.newInstance("Delete", "Remove the charger?").show(screen.get().getSupportFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper();
        screen.recreate();
        ShadowLooper.idleMainLooper();
        // A null lookup after recreation shows the restored dialog removed itself.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /** A scooter message's detail is rebuilt from its arguments when the activity is recreated. */
    @Test
    public void scooterMessageDetailSurvivesRecreation() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The entity gets a random id, the values 1 and 1, a title, a text, an empty string, three
        // timestamps and false. The two nulls after it are passed to newInstance in place of its
        // last two arguments.
        MsgScooterFragment.Factory.newInstance(new MsgScooterEntity(UUID.randomUUID(), 1, 1, "Maintenance due",
                "Service soon", "", DateTime.now(), DateTime.now(), DateTime.now(), false), null, null)
                .show(screen.get().getSupportFragmentManager(), "MsgScooterFragment");
        ShadowLooper.idleMainLooper();
        screen.recreate();
        ShadowLooper.idleMainLooper();
        // A non-null view shows the restored dialog built its content again after recreation.
        assertNotNull(((DialogFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag("MsgScooterFragment")).getView());
    }
}
