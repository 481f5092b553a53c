/*
 * Turns an inflated view into a bitmap. A subclass supplies the view through initContainer, fills
 * its contents, and then calls makeIcon, which measures, lays out and draws the view onto a new
 * ARGB_8888 bitmap. Each call returns a fresh bitmap sized to the view's content.
 */
package com.galmetia.network.maputil.pin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/**
 * [container]为显示Marker Icon 的控件
 * [makeIcon]为将[container]转换成Bitmap
 */
abstract class IconGenerator(context: Context) {
    /*** 显示marker icon的控件  */
    var container: View = initContainer(context)

    /***
     * 设置layout内容后需要实际测量、布局
     */
    open fun makeIcon(): Bitmap {
        // UNSPECIFIED with size 0 sets no limit, so the view takes whatever size its content asks
        // for. A view that measures zero in either axis makes createBitmap throw.
        container.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        container.layout(0, 0, container.measuredWidth, container.measuredHeight)

        val icon =
            Bitmap.createBitmap(container.measuredWidth, container.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(icon)
        container.draw(canvas)

        return icon
    }

    /**
     * Runs from this class's constructor, before any subclass property is set, so implementations
     * must use only the passed context.
     */
    abstract fun initContainer(context: Context): View
}
