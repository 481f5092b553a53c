/*
 * Overrides createViewFinderView to supply a SquareQRScanner, and that scanner switches on a
 * square viewfinder as soon as it is constructed.
 */
package com.galmetia.scanners.ui

import android.content.Context
import android.util.AttributeSet
import me.dm7.barcodescanner.core.IViewFinder
import me.dm7.barcodescanner.core.ViewFinderView
import me.dm7.barcodescanner.zxing.ZXingScannerView

class CustomizeQRScannerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet
) : ZXingScannerView(context, attributeSet) {

    override fun createViewFinderView(context: Context): IViewFinder {
        return SquareQRScanner(context)
    }

    inner class SquareQRScanner(context: Context) : ViewFinderView(context) {
        init {
            setSquareViewFinder(true)
        }
    }
}
