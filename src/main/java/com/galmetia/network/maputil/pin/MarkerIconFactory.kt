/*
 * Maps each pin subclass to one bitmap, sending mega subclasses to the mega generator and all
 * others to the general one. Only normal and recommended pins pass their battery count on; outside
 * and loading pins share the standard icon. The when has no else, so every new MapPinData subclass
 * needs a branch here.
 */
package com.galmetia.network.maputil.pin

import android.content.Context
import android.graphics.Bitmap

internal class MarkerIconFactory(
    private val general: RangeIconGenerator,
    private val mega: RangeIconGenerator
) {
    /**
     * Default wiring with MarkerIconGenerator and MegaMarkerIconGenerator; the primary constructor
     * accepts any RangeIconGenerator pair.
     */
    constructor(context: Context) : this(
        general = MarkerIconGenerator(context),
        mega = MegaMarkerIconGenerator(context)
    )

    fun makeIcon(mapPinData: MapPinData): Bitmap {
        val battery = mapPinData.batteryCount

        return when (mapPinData) {
            //Recommended
            is RecommendedMapPinData -> {
                general.getRecommendedIcon(battery)
            }
            is MegaRecommendedMapPinData -> {
                mega.getRecommendedIcon(battery)
            }
            //Normal
            is NormalMapPinData -> {
                general.getNormalIcon(battery)
            }
            is MegaNormalMapPinData -> {
                mega.getNormalIcon(battery)
            }
            //Charging
            is ChargingMapPinData -> {
                general.getChargingIcon()
            }
            is MegaChargingMapPinData -> {
                mega.getChargingIcon()
            }
            //Outside
            is OutsideMapPinData -> {
                general.getStandardIcon()
            }
            is MegaOutsideMapPinData -> {
                mega.getStandardIcon()
            }
            //Loading
            is LoadingMapPinData -> {
                general.getStandardIcon()
            }
            is MegaLoadingMapPinData -> {
                mega.getStandardIcon()
            }
            //Unavailable
            is UnavailableMapPinData -> {
                general.getUnavailableIcon()
            }
            is MegaUnavailableMapPinData -> {
                mega.getUnavailableIcon()
            }
        }
    }
}
