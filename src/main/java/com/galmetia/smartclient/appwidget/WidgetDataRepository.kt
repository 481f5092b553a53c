/*
 * Stores widget-facing state (login, battery, riding usage, connection and last sync time) in a
 * Preferences DataStore and exposes each one as a lazily built Flow of app-level types. initialize
 * must supply the DataStore before any flow property or update method is touched, because all of
 * them dereference it with !!. Each update method logs, then launches a GlobalScope coroutine that
 * writes one or more keys in a single edit. Readers see the change through dataStore.data, which
 * emits the whole Preferences on every write, so every flow here re-emits when any key changes.
 * The sentinel -1 encodes an absent battery level, usage value and sync time.
 */
package com.galmetia.smartclient.appwidget

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import app.maintenance.BatteryCharge
import app.maintenance.BatteryInfo
import app.maintenance.Usage
import app.maintenance.UsageUnit
import app.log.AppLog
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.joda.time.DateTime

object WidgetDataRepository {

    /**
     * These key names are the stored identifiers, so renaming one leaves values written earlier
     * unreadable under the new name.
     */
    private object PreferenceKeys {
        val loginStatusKey = booleanPreferencesKey("login_status")

        val batteryLevelKey = intPreferencesKey("battery_level")
        val chargingStateKey = booleanPreferencesKey("charging_state")
        val fullChargedKey = booleanPreferencesKey("full_charged")

        val ridingHistoryValueKey = longPreferencesKey("riding_history_value")
        val ridingHistoryUnitKey = stringPreferencesKey("riding_history_unit")

        val connectStatusKey = booleanPreferencesKey("connect_status")
        val lastUpdateTimeKey = longPreferencesKey("last_update_time")
    }

    private val TAG  = "WidgetDataRepository"

    /**
     * Set only by initialize, and only when still null, so a later call with another context
     * leaves it unchanged.
     */
    var dataStore: DataStore<Preferences>? = null
        private set

    fun initialize(context: Context) {
        if (dataStore == null) {
            dataStore = context.dataStore
        }
    }

    /**
     * The lazy block runs on first access. If dataStore is still null it throws, and Kotlin's lazy
     * runs the initializer again on the next access. A missing key reads as logged out.
     */
    val loginStatusFlow by lazy {
        dataStore!!.data
            .catch { exception ->
                // dataStore.data throws an IOException when an error is encountered when reading data
                if (exception is IOException) {
                    AppLog.errorTagged(
                        TAG,
                        "Error reading preferences. $exception"
                    )
                    // Substituting empty preferences after a read failure lets the flow carry on
                    // with default values instead of ending.
                    emit(emptyPreferences())
                } else {
                    // Any other exception propagates to the collector and ends collection.
                    throw exception
                }
            }
            .map { preferences ->
                LoginPreferences(
                    isLogin = preferences[PreferenceKeys.loginStatusKey] ?: false
                )
            }
            .flowOn(Dispatchers.Default)
    }

    val batteryStatusFlow by lazy {
        dataStore!!.data
            .catch { exception ->
                // dataStore.data throws an IOException when an error is encountered when reading data
                if (exception is IOException) {
                    AppLog.errorTagged(
                        TAG,
                        "Error reading preferences. $exception"
                    )
                    emit(emptyPreferences())
                } else {
                    throw exception
                }
            }
            .map { preferences ->

                val batteryPreferences = BatteryPreferences(
                    level = preferences[PreferenceKeys.batteryLevelKey] ?: -1,
                    isCharging = preferences[PreferenceKeys.chargingStateKey] ?: false,
                    isFullCharged = preferences[PreferenceKeys.fullChargedKey] ?: false,
                )

                // Branch order matters here. The -1 level check wins over the charging flags, and
                // isFullCharged is consulted only while charging. For example, level 80 with
                // isCharging false and isFullCharged true yields BatteryLevel(80).
                when {
                    // -1 is what updateBatteryStatus stores for a null BatteryInfo, and it is also
                    // the default when the key was never written.
                    batteryPreferences.level==-1 -> BatteryInfo.NoBatteryData(true)
                    batteryPreferences.isCharging -> {
                        if(batteryPreferences.isFullCharged){
                            // The riding mileage is not persisted, so every battery state read here reports 0.0.
                            BatteryCharge.FullCharged(
                                capacity = batteryPreferences.level,
                                estimatedRidingMileage = 0.0,
                            )
                        }else{
                            BatteryCharge.Charging(
                                capacity = batteryPreferences.level,
                                estimatedRidingMileage = 0.0,
                            )
                        }
                    }
                    else -> {
                        BatteryInfo.BatteryLevel(
                            capacity = batteryPreferences.level,
                            estimatedRidingMileage = 0.0
                        )
                    }
                }
            }.flowOn(Dispatchers.Default)
    }

    /**
     * The stored unit string is parsed with UsageUnit.valueOf, so it must match a constant name
     * exactly, or the map step throws. A stored -1 value, which comes from a null usage value,
     * reads back as -1f in the stored unit, e.g. AHUsage(-1f). A missing value key gives
     * KMUsage(-1f) whatever the unit.
     */
    val ridingHistoryFlow by lazy {
        dataStore!!.data
            .catch { exception ->
                // dataStore.data throws an IOException when an error is encountered when reading data
                if (exception is IOException) {
                    AppLog.errorTagged(
                        TAG,
                        "Error reading preferences. $exception"
                    )
                    emit(emptyPreferences())
                } else {
                    throw exception
                }
            }
            .map { preferences ->
                val unit  = preferences[PreferenceKeys.ridingHistoryUnitKey]?.let {  UsageUnit.valueOf(it) } ?: UsageUnit.KM
                // A missing value is reported as an unknown km usage
                preferences[PreferenceKeys.ridingHistoryValueKey]?.toFloat()?.let { value ->
                    if (unit == UsageUnit.AH) Usage.AHUsage(value) else Usage.KMUsage(value)
                } ?: Usage.KMUsage(-1f)
            }.flowOn(Dispatchers.Default)
    }

    val connectStatusFlow by lazy {
        dataStore!!.data
            .catch { exception ->
                // dataStore.data throws an IOException when an error is encountered when reading data
                if (exception is IOException) {
                    // Unlike the login, battery and riding flows, this handler emits nothing after
                    // an IOException, so the flow completes without producing a value.
                    AppLog.errorTagged(
                        TAG,
                        "Error reading preferences. $exception"
                    )
                } else {
                    throw exception
                }
            }
            .map { preferences ->
                ConnectedPreferences(
                    isConnected =  preferences[PreferenceKeys.connectStatusKey] ?: false
                )

            }.flowOn(Dispatchers.Default)
    }


    val lastUpdateTimeFlow by lazy {
        dataStore!!.data
            .catch { exception ->
                // dataStore.data throws an IOException when an error is encountered when reading data
                if (exception is IOException) {
                    // As in connectStatusFlow, an IOException is only logged and the flow then
                    // completes without a value.
                    AppLog.errorTagged(
                        TAG,
                        "Error reading preferences. $exception"
                    )
                } else {
                    throw exception
                }
            }.map { preferences ->
                preferences[PreferenceKeys.lastUpdateTimeKey]?.takeIf { it != -1L }?.let {
                    // A null sync time is written as -1, which reads back as null, as does a key
                    // that was never written.
                    DateTime(it)
                }
            }.flowOn(Dispatchers.Default)
    }


    fun updateLoginStatus(login: Boolean) {
        AppLog.debugTagged(
            TAG,
            "updateLoginStatus $login"
        )
        // The write runs asynchronously, so this returns before the value is stored, and separate
        // update calls are not ordered against each other.
        GlobalScope.launch {
            dataStore!!.edit { preferences ->
                preferences[PreferenceKeys.loginStatusKey] = login
            }
        }
    }

    fun updateBatteryStatus(batteryInfo: BatteryInfo?) {
        AppLog.debugTagged(
            TAG,
            "updateBatteryStatus Battery : $batteryInfo"
        )
        // Converts the info into flags. A null gives level -1, any BatteryCharge sets isCharging,
        // and FullCharged sets isFullCharged. batteryStatusFlow later turns these flags back into
        // the same categories, with mileage 0.0.
        updateBatteryStatus(
            batteryLevel = batteryInfo?.capacity ?: -1,
            isCharging = batteryInfo is BatteryCharge,
            isFullCharged = batteryInfo is BatteryCharge.FullCharged
        )
    }

    fun updateBatteryStatus(
        batteryLevel: Int,
        isCharging: Boolean,
        isFullCharged: Boolean
    ) {
        AppLog.debugTagged(
            TAG,
            "updateBatteryStatus batteryLevel : $batteryLevel, isCharging : $isCharging"
        )
        GlobalScope.launch {
            // All three keys are written in one edit, so a reader never sees a new level paired
            // with old charging flags.
            dataStore!!.edit { preferences ->
                preferences[PreferenceKeys.batteryLevelKey] = batteryLevel
                preferences[PreferenceKeys.chargingStateKey] = isCharging
                preferences[PreferenceKeys.fullChargedKey] = isFullCharged
            }
        }
    }

    fun updateConnectedStatus(connected: Boolean) {
        AppLog.debugTagged(
            TAG,
            "updateConnectedStatus $connected"
        )
        GlobalScope.launch {
            dataStore!!.edit { preferences ->
                preferences[PreferenceKeys.connectStatusKey ] = connected
            }
        }
    }

    fun updateLastSyncTime(time: DateTime?) {
        AppLog.debugTagged(
            TAG,
            "updateLastSyncTime $time"
        )
        GlobalScope.launch {
            // A null time is stored as -1 rather than by removing the key.
            dataStore!!.edit { preferences ->
                preferences[PreferenceKeys.lastUpdateTimeKey ] = time?.millis ?: -1L
            }
        }
    }

    fun updateRidingHistory(usage: Usage) {
        AppLog.debugTagged(
            TAG,
            "updateRidingHistory $usage "
        )
        GlobalScope.launch {
            // toLong drops any fraction, so a value of 12.7 is stored as 12 and reads back as
            // 12.0f. A null value is stored as -1.
            dataStore!!.edit { preferences ->
                preferences[PreferenceKeys.ridingHistoryValueKey] = usage.value?.toLong() ?: -1L
                // The unit is written via toString and read back via UsageUnit.valueOf in
                // ridingHistoryFlow, so the two must produce and accept the same text.
                preferences[PreferenceKeys.ridingHistoryUnitKey] = usage.unit.toString()
            }
        }
    }

}
