/*
 * Supplies the scooter connection that callers use to reach the device.
 */
package com.galmetia.smartclient.device;

public interface DeviceProvider {
    ScooterConnection getConnection();
}
