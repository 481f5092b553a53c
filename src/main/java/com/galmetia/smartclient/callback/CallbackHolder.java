/*
 * Declares a class whose constructor accepts a connection type and keeps no state.
 */
package com.galmetia.smartclient.callback;

import scooter.state.ConnectionType;

public class CallbackHolder {

    public CallbackHolder(ConnectionType connectionType) {
    }
}
