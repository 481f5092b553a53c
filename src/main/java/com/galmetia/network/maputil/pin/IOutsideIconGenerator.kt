/*
 * Supplies the count-free icon that MarkerIconFactory uses for outside and loading pins.
 */
package com.galmetia.network.maputil.pin

import android.graphics.Bitmap

internal interface IOutsideIconGenerator {
    fun getStandardIcon(): Bitmap
}
