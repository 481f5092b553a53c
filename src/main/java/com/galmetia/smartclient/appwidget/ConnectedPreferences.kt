/*
 * Holds a single connection flag used by the app widget package.
 */
package com.galmetia.smartclient.appwidget

data class ConnectedPreferences(val isConnected: Boolean)
