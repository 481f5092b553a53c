package com.galmetia.uilibgtc.view.spacing

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.dpToPx
import app.util.getTag
import app.log.AppLog

/**
 * The first item gets no gap on its left, the last item none on its right, and the items in
 * between share the horizontal gap on both sides.
 */
class EdgeSpacingDecoration(
    private val horizontalSpacing: Int = 0,
    private val verticalSpacing: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Without an adapter the count falls back to 1, so only position 0 is treated as an edge.
        val itemCount = parent.adapter?.itemCount ?: 1

        AppLog.debugTagged(getTag(this), "pos $position, count $itemCount, rect $outRect")

        // Branch order matters: a lone item is position 0 and takes the first branch, keeping a
        // right gap. Middle items split the gap with integer division, so 9 px gives 4 on each
        // side.
        when (position) {
            0 -> outRect.set(0, verticalSpacing, horizontalSpacing / 2, verticalSpacing)
            itemCount - 1 -> outRect.set(horizontalSpacing / 2, verticalSpacing, 0, verticalSpacing)
            else -> outRect.set(
                horizontalSpacing / 2,
                verticalSpacing,
                horizontalSpacing / 2,
                verticalSpacing
            )
        }
    }

    companion object {

        /**
         * Lets Java callers use it without going through Companion.
         */
        @JvmStatic
        fun toPixels(dp: Int): Int = dpToPx(dp)
    }
}
