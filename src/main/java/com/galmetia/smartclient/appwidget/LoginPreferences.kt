/*
 * Holds a single login flag used by the app widget package.
 */
package com.galmetia.smartclient.appwidget

data class LoginPreferences(val isLogin: Boolean)
