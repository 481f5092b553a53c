/*
 * Renders marker bitmaps for each pin state; only the normal and recommended icons also take a
 * battery count.
 */
package com.galmetia.network.maputil.pin

import android.graphics.Bitmap

interface IGenerator {
    fun getUnavailableIcon(): Bitmap

    fun getNormalIcon(batteryCount: Int): Bitmap

    fun getRecommendedIcon(batteryCount: Int): Bitmap

    fun getChargingIcon(): Bitmap
}
