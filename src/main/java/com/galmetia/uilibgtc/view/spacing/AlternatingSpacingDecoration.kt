package com.galmetia.uilibgtc.view.spacing

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for a two-column list: items at even positions get the gap on their right, items at odd
 * positions get it on their left. Every item gets `spacing` above and below.
 */
class AlternatingSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        // Parity of the layout position picks the column: position 4 gets the gap on its right,
        // position 5 on its left. A view with no position (-1) gives -1 % 2 == -1, so it counts as
        // odd.
        val isStart = (parent.getChildLayoutPosition(view) % 2) == 0

        outRect.set(if (isStart) 0 else spacing, spacing, if (isStart) spacing else 0, spacing)
    }
}
