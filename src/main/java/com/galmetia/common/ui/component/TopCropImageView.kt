/*
 * Image view that scales its drawable uniformly to cover the padded area; with no translation the
 * top-left corner stays fixed and overflow is cut at the bottom or right.
 */
package com.galmetia.common.ui.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class TopCropImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private fun updateImageMatrix() {
        drawable?.run {
            val matrix = imageMatrix
            val width = width - paddingLeft - paddingRight
            val height = height - paddingTop - paddingBottom
            val factor: Float = kotlin.run {
                // E.g. a 100x200 drawable in 300x300 compares 30000 > 60000, which is false, so it
                // scales by width to 3 and gives 300x600.
                if (intrinsicWidth * height > width * intrinsicHeight) {
                    height.toFloat() / intrinsicHeight.toFloat()
                } else {
                    width.toFloat() / intrinsicWidth.toFloat()
                }
            }
            matrix.setScale(factor, factor)
            imageMatrix = matrix
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateImageMatrix()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        // Runs before super.setFrame and so uses the old size; onLayout recomputes afterwards.
        updateImageMatrix()
        return super.setFrame(l, t, r, b)
    }
}
