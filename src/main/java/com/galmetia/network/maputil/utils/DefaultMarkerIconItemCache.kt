/*
 * Specializes the generic item cache for map pins by replacing how a pin becomes a cache key, so
 * pins that should look alike share one icon. The creator passed in builds an icon for a pin only
 * when its key is not yet cached.
 */
package com.galmetia.network.maputil.utils

import android.annotation.SuppressLint
import android.content.Context
import com.galmetia.network.maputil.pin.ChargingMapPinData
import com.galmetia.network.maputil.pin.LoadingMapPinData
import com.galmetia.network.maputil.pin.MapPinData
import com.galmetia.network.maputil.pin.MegaChargingMapPinData
import com.galmetia.network.maputil.pin.MegaLoadingMapPinData
import com.galmetia.network.maputil.pin.MegaNormalMapPinData
import com.galmetia.network.maputil.pin.MegaOutsideMapPinData
import com.galmetia.network.maputil.pin.MegaRecommendedMapPinData
import com.galmetia.network.maputil.pin.MegaUnavailableMapPinData
import com.galmetia.network.maputil.pin.NormalMapPinData
import com.galmetia.network.maputil.pin.OutsideMapPinData
import com.galmetia.network.maputil.pin.RecommendedMapPinData
import com.galmetia.network.maputil.pin.UnavailableMapPinData

class DefaultMarkerIconItemCache<T>(
    context: Context,
    itemCreator: ItemCache.ItemCreator<T, MapPinData>,
    sizeOfInterface: ItemCache.ItemSizeOf? = null
) : ItemCache<T, MapPinData>(context, itemCreator, sizeOfInterface) {


    override var iTransItemName: ItemCache.ITransItemName<MapPinData> = object : ItemCache.ITransItemName<MapPinData> {

        @SuppressLint("LongLogTag")
        override fun getItemName(item: MapPinData): String {

            // Recommended and normal pins, mega or not, key on class plus battery count, e.g. a
            // NormalMapPinData with batteryCount 3 becomes NormalMapPinData_3; every other kind
            // keys on class name alone, so all its pins share one icon. Because this is a when
            // expression without else, any new pin type needs a branch here.
            return when (item) {

                is RecommendedMapPinData,
                is MegaRecommendedMapPinData,
                is NormalMapPinData,
                is MegaNormalMapPinData
                -> "${item::class.java.simpleName}_${item.batteryCount}"

                is ChargingMapPinData,
                is MegaChargingMapPinData,
                is OutsideMapPinData,
                is MegaOutsideMapPinData,
                is UnavailableMapPinData,
                is MegaUnavailableMapPinData,
                is LoadingMapPinData,
                is MegaLoadingMapPinData
                -> item::class.java.simpleName
            }
        }
    }
}
