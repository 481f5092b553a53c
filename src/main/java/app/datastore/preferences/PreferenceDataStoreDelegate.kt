/*
 * Lazily creates one preferences DataStore per delegate and caches it, using double-checked
 * locking so that concurrent first reads build it only once; the Context that reads it first
 * decides the file and migrations.
 */
package app.datastore.preferences

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope

class PreferenceDataStoreDelegate(
    private val name: String,
    private val serializer: ReplaceFileCorruptionHandler<Preferences>?,
    private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
    private val scope: CoroutineScope
) : ReadOnlyProperty<Context, DataStore<Preferences>> {
    /**
     * Volatile lets the unlocked fast-path read see an instance published by another thread.
     */
    @Volatile
    private var instance: DataStore<Preferences>? = null
    private val lock = Any()

    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> {
        return instance ?: synchronized(lock) {
            // Checked again under the lock because another thread may have created the instance
            // while this one waited.
            if (instance == null) {
                instance = PreferenceDataStoreFactory.create(
                    serializer,
                    produceMigrations(thisRef.applicationContext),
                    scope
                ) {
                    // Resolves to filesDir/datastore/<name>.preferences_pb, so "settings" gives
                    // datastore/settings.preferences_pb.
                    thisRef.preferencesDataStoreFile(name)
                }
            }
            return instance!!
        }
    }
}
