/*
 * Moves a swiped or dragged item view by translating it to the given offsets and resets both
 * translations to zero on clear. The draw-over and selection hooks do nothing, so subclasses can
 * add behaviour there.
 */
package com.galmetia.uilibgtc.view.abnormal2

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.ItemTouchUIUtil
import androidx.recyclerview.widget.RecyclerView

open class DefaultSwipeUiUtil : ItemTouchUIUtil {
    override fun clearView(v: View) {
        v.translationX = 0F
        v.translationY = 0F
    }

    override fun onDraw(c: Canvas, v: RecyclerView, rv: View, x: Float, y: Float, actionState: Int, isCurrentlyActive: Boolean) {
        rv.translationX = x
        rv.translationY = y
    }

    override fun onDrawOver(c: Canvas, v: RecyclerView, rv: View, x: Float, y: Float, actionState: Int, isCurrentlyActive: Boolean) {
    }

    override fun onSelected(v: View) {
    }
}
