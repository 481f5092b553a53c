package com.galmetia.smartclient.control;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.data.repository.MsgServiceDataProvider;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.task.LoginTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.uilibgtc.message.MsgServiceEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import server.ReplacementServer;

/**
 * The new-message bell of the action bar opens the message centre: its service tab lists the
 * messages that the app's message repository fetches for the signed-in rider, its scooter tab the
 * scooter messages, a tap on one opens its detail dialog, and closing the centre marks all read.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    private Object loginResult;

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    /** Idles the main looper until the condition holds (work arrives from the IO threads). */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** The view showing the text, or (text null) the first TabLayout. */
    private static View find(View view, String text) {
        if (text == null ? view instanceof TabLayout
                : view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bellOpensMessageCentreWithServiceAndScooterMessages() throws Exception {
        ReplacementServer.start();
        ReplacementServer.reset();
        ReplacementServer.trustServerCertificate();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putString("Debug_service_host", ReplacementServer.serviceHost())
                .putString("Debug_gtu_host", ReplacementServer.gtuHost())
                .commit();
        AppStart.bindScooterService();
        new LoginTask(App.getDIComponent(), LoginTask.LoginParams.of("rider@example.com",
                Utils.sha512("ride-safe-2020".getBytes(StandardCharsets.UTF_8))), new WebApiTask2.Callback() {
            @Override public void onFail(ErrorData errorData) { loginResult = errorData; }
            @Override public void onSuccess(Object response) { loginResult = response; }
        }).executeWithoutToken();
        waitFor(() -> loginResult != null);
        AppConfig.getInstance().setOAuth2Data2(((LoginTask.LoginResult) loginResult).tokenData.toJson());
        ScooterData scooter = new ScooterData();
        scooter.setId(UUID.fromString("a3b1c2d4-1111-4a5b-8c9d-0e1f2a3b4c5d"));
        AppConfig.getInstance().setDefScooter(scooter);

        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.message_bell).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("MessageCenterDialog");
        assertNotNull(dialog);
        waitFor(() -> shows(dialog.getView(), "Station upgrade") && shows(dialog.getView(), "Holiday hours"));

        ((TabLayout) find(dialog.getView(), null)).getTabAt(1).select();
        waitFor(() -> shows(dialog.getView(), "Tow alert"));
        View row = find(dialog.getView(), "Tow alert");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment detail = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("MsgScooterFragment");
        assertNotNull(detail);
        assertTrue(shows(detail.getView(), activity.getString(com.galmetia.uilibgtc.R.string.category_scooter_event)));

        detail.dismiss();
        dialog.dismiss();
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
    }
}
