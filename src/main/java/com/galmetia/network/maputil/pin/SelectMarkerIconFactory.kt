/*
 * Maps pin data to bitmaps through two IGenerator instances. Unlike MarkerIconFactory, normal,
 * recommended and outside pins choose the mega or the general generator by battery count, with
 * counts above 100 going to mega, whatever their subclass. Charging, loading and unavailable pins
 * still follow their subclass. The when has no else, so every new MapPinData subclass needs a
 * branch.
 */
package com.galmetia.network.maputil.pin

import android.content.Context
import android.graphics.Bitmap

internal class SelectMarkerIconFactory(
    private val general: IGenerator,
    private val mega: IGenerator
) {
    /**
     * Default wiring with SelectMarkerIconGenerator and SelectMegaMarkerIconGenerator.
     */
    constructor(context: Context) : this(
        general = SelectMarkerIconGenerator(context),
        mega = SelectMegaMarkerIconGenerator(context)
    )

    fun makeIcon(mapPinData: MapPinData): Bitmap {
        val battery = mapPinData.batteryCount

        return when (mapPinData) {
            //Recommended
            is RecommendedMapPinData,
            is MegaRecommendedMapPinData -> {
                when {
                    // Example: MegaRecommendedMapPinData with count 40 uses general, while
                    // RecommendedMapPinData with count 120 uses mega.
                    battery > 100 -> {
                        mega.getRecommendedIcon(battery)
                    }
                    else -> {
                        general.getRecommendedIcon(battery)
                    }
                }
            }
            //Normal
            is NormalMapPinData,
            is MegaNormalMapPinData -> {
                when {
                    battery > 100 -> {
                        mega.getNormalIcon(battery)
                    }
                    else -> {
                        general.getNormalIcon(battery)
                    }
                }
            }
            //Outside
            is OutsideMapPinData,
            is MegaOutsideMapPinData -> {
                when {
                    //no enough BC
                    battery <= CHARGE_BATTERY_COUNT -> {
                        general.getChargingIcon()
                    }
                    (mapPinData.isDiscounting) and (battery > 100) -> {
                        mega.getRecommendedIcon(battery)
                    }
                    mapPinData.isDiscounting -> {
                        general.getRecommendedIcon(battery)
                    }
                    (battery > 100) -> {
                        mega.getNormalIcon(battery)
                    }
                    else -> {
                        general.getNormalIcon(battery)
                    }
                }
            }
            //Charging & Loading
            is ChargingMapPinData,
            is LoadingMapPinData -> {
                // Loading pins get the charging icon here, while MarkerIconFactory gives them the
                // standard icon.
                general.getChargingIcon()
            }
            is MegaChargingMapPinData,
            is MegaLoadingMapPinData -> {
                mega.getChargingIcon()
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
