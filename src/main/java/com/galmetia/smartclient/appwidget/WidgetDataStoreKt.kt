/*
 * Declares a Preferences DataStore on Context named appwidget_data_storage; the delegate keeps one
 * instance per process for that name.
 */
package com.galmetia.smartclient.appwidget

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "appwidget_data_storage")
