/*
 * Draws the circle pin drawable, then fills it with one color. Bounds go to that wrapped drawable.
 * mColor is read at draw time, so a change shows on the next draw.
 */
package com.galmetia.network.maputil.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.galmetia.network.maputil.R

class CircleDrawable(context: Context) : Drawable() {
    private val backgroundDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.icon_map_circle_pin)
    var mColor: Int = Color.WHITE
    /**
     * Alpha and color-filter requests are ignored; only mColor changes the output.
     */
    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun draw(canvas: Canvas) {
        // Drawn first, because the SRC_IN fill that follows keeps the alpha already on the canvas
        // and replaces the color with mColor.
        backgroundDrawable?.draw(canvas)

        // Tint the drawn pin with mColor
        canvas.drawColor(mColor, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Bounds are forwarded only to the wrapped drawable, which is the one that draws.
     */
    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        backgroundDrawable?.setBounds(left, top, right, bottom)
    }

    override fun setBounds(bounds: Rect) {
        backgroundDrawable?.setBounds(bounds)
    }
}
