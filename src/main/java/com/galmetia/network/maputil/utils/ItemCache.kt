/*
 * Memoizes items built from input values: each input is mapped to a string key and looked up in an
 * LRU cache, and on a miss the creator builds the item and stores it. Subclasses change keying by
 * overriding iTransItemName.
 */
package com.galmetia.network.maputil.utils

import android.content.Context
import android.util.LruCache

open class ItemCache<T, V>(val context: Context, private val itemCreator : ItemCreator<T, V>, val sizeOfInterface: ItemSizeOf? = null) {

    interface ItemSizeOf {

        fun sizeOf() : Int
    }

    interface ITransItemName<V> {

        fun getItemName(item: V): String
    }


    interface ItemCreator<T, V> {

        fun createItem(infoData: V) : T
    }

    /**
     * Capacity is a quarter of max heap in KiB, e.g. a 256 MiB heap gives 65536; with no
     * sizeOfInterface each entry counts 1, so this caps entries instead.
     */
    private val lruCache : LruCache<String, T> = object : LruCache<String, T>((Runtime.getRuntime() .maxMemory() / 1024).toInt() / 4) {


        override fun sizeOf(key: String, value: T): Int {
            return sizeOfInterface?.sizeOf() ?: super.sizeOf(key, value)
        }
    }

    open var iTransItemName : ITransItemName<V> = object : ITransItemName<V> {


        override fun getItemName(item: V): String {

            return item.toString()
        }
    }

    private fun createAndPutToCache(item : V) : T {

        val markIcon = itemCreator.createItem(item)

        lruCache.put(iTransItemName.getItemName(item), markIcon)

        return markIcon
    }

    fun clearAll() {
        lruCache.evictAll()
    }

    fun getItem(item: V) : T {

        return lruCache.get(iTransItemName.getItemName(item)) ?: createAndPutToCache(item)
    }
}
