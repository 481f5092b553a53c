/*
 * Nested scroll view that reports each scroll change to an optional listener as a fraction of its
 * scroll range.
 */
package com.galmetia.uilibgtc.view.component

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

class PositionCallbackScrollView(
        context: Context,
        attrs: AttributeSet?
) : NestedScrollView(context, attrs, 0) {

    /**
     * Child height minus this view's own height, refreshed after every layout; 0 when there is no
     * child.
     */
    private var maxScrollY: Int = 0

    interface PositionListener {
        fun onPositionChanged(position: Float)
    }

    var positionListener: PositionListener? = null

    private fun updateMaxScroll() {
        maxScrollY = getChildAt(0)?.let {
            it.measuredHeight - measuredHeight
        } ?: 0
    }

    private fun getCurrentContentPosition(): Float {
        // Content that fits gives a range of 0 or less, which is reported as 0 instead of
        // dividing; otherwise scrollY 300 over a range of 1200 gives 0.25.
        if (maxScrollY <= 0) return 0f
        return scrollY.toFloat() / maxScrollY
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        updateMaxScroll()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Takes the full size the parent offers in each direction, even under wrap_content.
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
        )
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        positionListener?.onPositionChanged(getCurrentContentPosition())
    }
}
