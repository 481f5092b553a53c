package com.galmetia.smartclient.btservice;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.galmetia.smartclient.model.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * The receivers the scooter service registers while it runs: Bluetooth turned off stops its
 * threads and turned on starts them again, and a network that comes up while the unlocked link is
 * up retries a failed key change (and only a failed one).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceReceiversTest extends UnlockedScooterTest {
    /** Hands the service the next start the receivers asked for, as the system would. */
    private Intent nextStart(String extra) {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (extra == null || started.hasExtra(extra)) return started;
        }
        return null;
    }

    @Test
    public void bluetoothTurnedOffStopsTheLinkAndTurnedOnStartsItAgain() {
        bluetoothState(BluetoothAdapter.STATE_TURNING_OFF);
        Intent[] start = new Intent[1];
        await(() -> (start[0] = nextStart("thread_stop")) != null);
        controller.withIntent(start[0]).startCommand(0, 2);
        await(() -> !binder.isScooterUnlockedConnect() && controller.get().getConnectState() == 0);

        ScooterLink.ShadowLinkedGattServer stopped = ScooterLink.ShadowLinkedGattServer.current;
        bluetoothState(BluetoothAdapter.STATE_ON);
        await(() -> (start[0] = nextStart(null)) != null);
        controller.withIntent(start[0]).startCommand(0, 3);
        await(() -> ScooterLink.ShadowLinkedGattServer.current != stopped && link.isServerUp());
        scooterLinksAgain();
        // The scooter was left unlocked: the link comes back unlocked.
        await(() -> binder.isScooterUnlockedConnect());
    }

    private static void bluetoothState(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    @Test
    public void networkUpRetriesOnlyAFailedKeyChange() {
        UUID id = AppConfig.getInstance().getDefScooter().getId();
        // The scooter's firmware answer stores its own key change support; it is set over after.
        await(() -> AppConfig.getInstance().getEcuSupportChangeKey(id) != 0);
        AppConfig.getInstance().setChangeKeyEcuSupport(id, 1);
        AppConfig.getInstance().setChangeKeyResult(id, 1);
        nextStart("never");
        networkUp();
        assertNull(nextStart("doChangekey"));

        AppConfig.getInstance().setChangeKeyResult(id, 0);
        networkUp();
        await(() -> nextStart("doChangekey") != null);
    }

    private void networkUp() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_MOBILE));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
