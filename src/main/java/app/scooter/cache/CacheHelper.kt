/*
 * Caches objects in memory per scooter, keyed by the scooter id joined to the object's class
 * simple name. Each scooter keeps one object per class name, and put overwrites it. get returns
 * the entry, or null when it is absent.
 */
package app.scooter.cache

import android.content.Context
import app.log.AppLog

abstract class CacheHelper(context: Context) {
    private val cache = HashMap<String, Any>()

    companion object {
        private const val TAG = "CacheHelper"
    }

    fun clear() {
        AppLog.debugTagged(TAG, "clear cache")
        cache.clear()
    }

    fun <T> get(scooterId: String, dataClass: Class<T>): T? {
        val name = dataClass.simpleName
        val key = "$scooterId$name"

        return if (cache.containsKey(key)) {
            AppLog.debugTagged(TAG, "fetch data name: $name, cacheMap.size :${cache.size}")

            @Suppress("UNCHECKED_CAST")
            cache[key] as? T
        } else {
            AppLog.debugTagged(TAG, "fetch data name: $name not found")
            null
        }
    }

    fun put(scooterId: String, data: Any) {
        // The key uses the runtime class, so get must pass that exact class and not a supertype.
        val name = data::class.java.simpleName
        val key = "$scooterId$name"
        cache[key] = data
        AppLog.debugTagged(TAG, "put cache data: $name, cache size:${cache.size}")
    }
}
