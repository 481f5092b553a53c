/*
 * Helpers that convert dp to pixels, read the screen width, report a list's one-based position and
 * render a view into a bitmap.
 */
package com.galmetia.network.maputil

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

inline fun View.dpToPx(dp : Int) : Int {
    // Uses the system display density and truncates toward zero: 10 dp at density 2.75 gives 27.
    return (dp * Resources.getSystem().displayMetrics.density).toInt()
}

inline fun RecyclerView.findCurrentItemPosition(): Int {
    // Zero-based first visible index plus one, so no visible item gives 0; -1 if the layout
    // manager is not a LinearLayoutManager.
    return (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()?.plus(1) ?: -1
}

inline fun View.getDeviceWidth () : Int {
    return Resources.getSystem().displayMetrics.widthPixels
}

inline fun View.toBitmap(width: Int, height: Int): Bitmap{
    measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    layout(0, 0, width, height)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    this.draw(canvas)
    return bitmap
}
