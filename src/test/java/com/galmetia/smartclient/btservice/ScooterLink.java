package com.galmetia.smartclient.btservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.scooter.ScooterStandIn;

/**
 * Test wiring: the radio between the scooter stand-in and the app's GATT server and RFCOMM server
 * socket. Robolectric's Bluetooth shadows carry the scooter's writes to the app's server callback;
 * the app's notifications reach the stand-in through ShadowLinkedGattServer, and the classic link
 * is the socket pair that ShadowLinkedBluetoothAdapter's listening socket hands out. Everything
 * the link delivers runs on its own thread, as radio events do.
 */
public final class ScooterLink {
    static final UUID RX = UUID.fromString("4C6ADB3F-D59E-4205-B691-C915B8274B46");

    /**
     * The app's GATT server with notifications delivered to the linked scooter.
     */
    @Implements(BluetoothGattServer.class)
    public static class ShadowLinkedGattServer extends ShadowBluetoothGattServer {
        static volatile ShadowLinkedGattServer current;
        static volatile ScooterLink link;

        @Override
        public void setGattServerCallback(android.bluetooth.BluetoothGattServerCallback callback) {
            super.setGattServerCallback(callback);
            current = this;
        }

        /** The app's BLE thread adds services while the test reads them, so both hold this shadow. */
        @Implementation
        @Override
        protected synchronized boolean addService(BluetoothGattService service) {
            return super.addService(service);
        }

        synchronized List<BluetoothGattService> services() {
            return getServices();
        }

        /** The phone's own connect back to the scooter (BLE-only mode) always succeeds. */
        @Implementation
        protected boolean connect(BluetoothDevice device, boolean autoConnect) {
            return true;
        }

        @Implementation
        protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean confirm) {
            ScooterLink l = link;
            byte[] value = characteristic.getValue();
            if (l != null && value != null) {
                l.fromApp(device, value.clone());
            }
            return true;
        }
    }

    /**
     * The adapter with the app's listening RFCOMM socket kept, so the scooter can connect to it.
     */
    @Implements(BluetoothAdapter.class)
    public static class ShadowLinkedBluetoothAdapter extends ShadowBluetoothAdapter {
        static volatile BluetoothServerSocket listening;

        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            BluetoothServerSocket socket = super.listenUsingRfcommWithServiceRecord(name, uuid);
            listening = socket;
            return socket;
        }
    }

    private final ScooterStandIn scooter;
    private final BluetoothDevice device;
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private int requestId = 0;
    private Thread classic;

    public ScooterLink(ScooterStandIn scooter) {
        this.scooter = scooter;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(scooter.getBtMac());
        ShadowLinkedGattServer.link = this;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** True once the app has opened its GATT server with the scooter's service. */
    public boolean isServerUp() {
        ShadowLinkedGattServer server = ShadowLinkedGattServer.current;
        return server != null && !server.services().isEmpty();
    }

    /** The scooter connects to the app's GATT server. */
    public void connect() {
        radio.execute(() -> ShadowLinkedGattServer.current.notifyConnection(device));
    }

    public void disconnect() {
        radio.execute(() -> ShadowLinkedGattServer.current.notifyDisconnection(device));
    }

    /** The scooter writes one frame to the app's RX characteristic. */
    public void send(byte[] frame) {
        radio.execute(() -> write(frame));
    }

    private void write(byte[] frame) {
        ShadowLinkedGattServer server = ShadowLinkedGattServer.current;
        BluetoothGattService service = server.services().get(0);
        BluetoothGattCharacteristic rx = service.getCharacteristic(RX);
        server.notifyOnCharacteristicWriteRequest(device, ++requestId, rx, false, true, 0, frame);
    }

    private void fromApp(BluetoothDevice target, byte[] chunk) {
        radio.execute(() -> {
            ShadowLinkedGattServer server = ShadowLinkedGattServer.current;
            List<byte[]> replies = scooter.receive(chunk);
            server.getGattServerCallback().onNotificationSent(target, BluetoothGatt.GATT_SUCCESS);
            for (byte[] reply : replies) {
                write(reply);
            }
        });
    }

    /** True once the app listens for the scooter's classic connection. */
    public boolean isClassicListening() {
        return ShadowLinkedBluetoothAdapter.listening != null;
    }

    /**
     * The scooter opens the classic link to the app's RFCOMM server; the app's writes on it go to
     * the stand-in and its replies come back on the same socket.
     */
    public void connectClassic() {
        ShadowBluetoothServerSocket server = Shadow.extract(ShadowLinkedBluetoothAdapter.listening);
        BluetoothSocket socket = server.deviceConnected(device);
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        OutputStream toApp = shadow.getInputStreamFeeder();
        InputStream fromApp = shadow.getOutputStreamSink();
        classic = new Thread(() -> {
            byte[] buffer = new byte[2048];
            try {
                int count;
                while ((count = fromApp.read(buffer)) > 0) {
                    for (byte[] reply : scooter.receive(Arrays.copyOf(buffer, count))) {
                        toApp.write(reply);
                        toApp.flush();
                    }
                }
            } catch (IOException e) {
                // the app closed the link
            }
        }, "scooter-classic");
        classic.setDaemon(true);
        classic.start();
    }

    public void close() {
        ShadowLinkedGattServer.link = null;
        ShadowLinkedGattServer.current = null;
        ShadowLinkedBluetoothAdapter.listening = null;
        if (classic != null) classic.interrupt();
        radio.shutdownNow();
    }
}
