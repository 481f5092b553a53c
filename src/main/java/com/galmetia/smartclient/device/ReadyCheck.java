/*
 * Reports through one method whether a connection is currently established.
 */
package com.galmetia.smartclient.device;

public interface ReadyCheck {
    boolean isConnected();
}
