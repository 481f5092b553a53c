package com.galmetia.smartclient.browser;

import static com.galmetia.smartclient.AppStart.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.data.firmwares.FirmwareFactory;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.uilibgtc.databinding.MainPanelBinding;
import com.galmetia.uilibgtc.view.component.FindScooterItemView;
import com.galmetia.uilibgtc.view.component.LockItemView;
import com.galmetia.uilibgtc.view.component.TrunkItemView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;
import standin.scooter.ScooterStandIn;

/**
 * The IQ landing page's remote control over Bluetooth, from a signed-in start: the IQ tab's click
 * loads the page, its find-scooter control and its control grid's trunk reach the scooter stand-in;
 * its lock control locks the handlebar too when the rider chose the handlebar lock, and goes
 * through the cloud (GTU) when the scooter refuses it over Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingFragmentTest extends UnlockedScooterTest {

    /** Also the remote key (15): without it (nor cloud link or security boost) the grid stays hidden. */
    @Override
    protected int[] appFeatures() {
        return new int[]{15, 17, 23, 28, 101};
    }

    @Test
    public void findScooterAndOpenTheTrunkFromTheIqTabOverBluetooth() throws Exception {
        signInLinked();
        MainActivity activity = openIqTab();
        View page = find(activity, LandingFragment.class).getView();
        AppStart.shownView(page, FindScooterItemView.class).performClick();
        await(() -> scooter.getLastFindCode() != -1);

        // the control grid (trunk, lock, unlock) of a Bluetooth-linked scooter; the service takes
        // one user command in 3 s
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.shownView(page, TrunkItemView.class).performClick();
        await(() -> scooter.getTrunk() == 1);
    }

    @Test
    public void lockFromTheIqTabLocksTheHandlebarWhenTheRiderChoseIt() throws Exception {
        signInLinked();
        // the handlebar lock as the enhanced-security page stores it
        AppConfig.getInstance().setSpecificHandleLock(1);
        MainActivity activity = openIqTab();
        // the firmware the unlocked scooter reported (ECU 7.1) has the handlebar lock
        await(() -> FirmwareFactory.getFirmware().isSpecificHandleLockSupported());

        // one user command in 3 s: the unlock of the set-up came first
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.shownView(find(activity, LandingFragment.class).getView(), LockItemView.class).performClick();
        await(() -> scooter.getEngine() == ScooterStandIn.LOCKED);
        assertTrue(scooter.isHandleLocked());
        await(() -> activity.getString(R.string.scooter_handlebar_locked_toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLockTheScooterRefusesOverBluetoothGoesThroughTheCloud() throws Exception {
        // the stand-in as the account's Bx, which the telematics API knows, linked as pairing leaves
        // it; the cloud link as the debug settings page forces it (the scooter data never reports it)
        signInAsThePairedBx();
        AppConfig.getInstance().setChangeKeyResult(WebServiceTestSupport.BX_SCOOTER, 1);
        AppConfig.getInstance().setForceAppFeatureGtu(true);
        scooter.refuseRemoteControl(true);
        MainActivity activity = openIqTab();

        // one user command in 3 s: the unlock of the set-up came first
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.shownView(find(activity, LandingFragment.class).getView(), LockItemView.class).performClick();
        // the scooter's state does not change, so the Bluetooth lock times out (10 s) and the
        // telematics API gets the lock
        JsonObject gtu = ReplacementServer.state().getAsJsonArray("scooters").get(0).getAsJsonObject().getAsJsonObject("Gtu");
        await(() -> gtu.get("GtuScooterState").getAsInt() == 2);
        // asked over Bluetooth first (0xB4 lock), the scooter refused
        assertTrue(scooter.getReceived().stream().anyMatch(frame -> (frame[1] & 0xff) == 0xB4 && frame[6] == 0));
        assertEquals(ScooterStandIn.ENGINE_OFF, scooter.getEngine());
        // the cloud's success ends the command: no failure notice
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Dialog"));
    }

    @Test
    public void theParkingCardShowsHowFarTheScooterIsAndItsLastSync() throws Exception {
        signInLinked();
        MainActivity activity = openIqTab();
        MainPanelBinding page = DataBindingUtil.getBinding(find(activity, LandingFragment.class).getView());

        // parked at Xinyi; the phone's next fix, about 2 km away at Songshan, refreshes the
        // Bluetooth status store (its battery reading is the last sync) once the start's sync has ended
        awaitStatusSyncEnd();
        AppConfig.getInstance().setLastRidingLocation(location(25.0339, 121.5645));
        AppConfig.getInstance().setLastKnownLocation(location(25.0495, 121.5777));
        String distance = "2" + activity.getString(com.galmetia.uilibgtc.R.string.kilometerUnit) + " " + activity.getString(com.galmetia.uilibgtc.R.string.distanceSuffix);
        await(() -> distance.equals(page.footer.titleText.getText().toString())
                && activity.getString(com.galmetia.uilibgtc.R.string.justNowText).equals(page.header.updateTimeText.getText().toString()));

        // the card routes to the scooter with Google Maps; Robolectric has none, so the app's toast shows
        page.footer.parkingCard.performClick();
        assertEquals(activity.getString(R.string.map_direction_client_error_toast), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Signed in keeping the stand-in, with the key change that pairing leaves done: only then does
     * the page count the link as connected.
     */
    private void signInLinked() {
        signInKeepingTheStandIn();
        AppConfig.getInstance().setChangeKeyResult(AppConfig.getInstance().getDefScooter().getId(), 1);
    }

    /** Starts the app and taps the IQ tab; waits until it has loaded the landing page. */
    private MainActivity openIqTab() {
        MainActivity activity = launchMain();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tab_show_hide_item1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> find(activity, LandingFragment.class) != null && find(activity, LandingFragment.class).getView() != null);
        return activity;
    }

    private static Location location(double latitude, double longitude) {
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }
}
