package com.galmetia.smartclient.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.task.RefreshScooterTask;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.PlateData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Base64;
import java.util.Collections;

import server.ReplacementServer;

/**
 * The scooter firmware notification: the home page's refresh on the started app finds the server's
 * newer release for the linked stand-in (a phone update) and posts the firmware notification; its
 * tap brings the app to the firmware update page.
 */
@RunWith(RobolectricTestRunner.class)
public class FotaNotificationTest extends UnlockedScooterTest {

    @Test
    public void newerFirmwareFoundAtTheHomeRefreshIsNotifiedAndItsTapOpensTheUpdate() throws Exception {
        signInWithBx(WebServiceTestSupport.BX_SCOOTER);
        AppConfig.getInstance().setEmail2(WebServiceTestSupport.EMAIL);
        // the account's plates and the default scooter's plate, as the login page stores them
        WebServiceTestSupport.Outcome plates = new WebServiceTestSupport.Outcome();
        new RefreshScooterTask(App.getDIComponent(), plates).execute();
        AppConfig.getInstance().setPlates((PlateData[]) plates.await().succeeded().data);
        ScooterData data = AppConfig.getInstance().getDefScooter();
        data.setPlate("EAA-1234");
        AppConfig.getInstance().setDefScooter(data);
        // the server knows the scooter as the stand-in paired with this phone: its address
        // (00:01:02:03:04:09), its app features (BLE-only) and this phone's pair id, which the home
        // refresh takes over into the default scooter
        JsonObject known = ReplacementServer.state().getAsJsonArray("scooters").get(0).getAsJsonObject();
        known.addProperty("BtMac", "AAECAwQJ");
        known.addProperty("AppFeatures", Base64.getEncoder().encodeToString(
                (byte[]) ReflectionHelpers.getField(data, "AppFeatures")));
        known.addProperty("PairId", Utils.getDeviceInfo());
        AppConfig.getInstance().setInitialized(true);
        AppConfig.getInstance().setLandingPageIntroShown(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(link.getDevice()));
        AppConfig.getInstance().setBtPaired(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppStart.waitFor(() -> shadowOf(notifications).getNotification(11) != null);

        Notification firmware = shadowOf(notifications).getNotification(11);
        Intent tap = shadowOf(firmware.contentIntent).getSavedIntent();
        main.pause().newIntent(tap).resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FotaScooterPage.class, NaviUtils.getActivePage().getClass());
    }
}
