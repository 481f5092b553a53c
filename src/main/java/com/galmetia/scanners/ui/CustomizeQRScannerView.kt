/*
 * Overrides a to supply a SquareQRScanner, and that scanner switches on a square viewfinder as
 * soon as it is constructed.
 */
package com.galmetia.scanners.ui

import android.content.Context
import android.util.AttributeSet
import td.g_2
import td.k_2
import ud.a_2

class CustomizeQRScannerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet
) : a_2(context, attributeSet) {

    override fun a(context: Context): g_2 {
        return SquareQRScanner(context)
    }

    inner class SquareQRScanner(context: Context) : k_2(context) {
        init {
            setSquareViewFinder(true)
        }
    }
}
