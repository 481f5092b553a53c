/*
 * Declares a read-only bitmap used as the outbound icon.
 */
package com.galmetia.network.maputil.pin

import android.graphics.Bitmap

interface IOutboundIconGenerator {
  val outboundIcon: Bitmap
}
