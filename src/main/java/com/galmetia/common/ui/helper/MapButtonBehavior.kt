/*
 * Positions a child of a CoordinatorLayout next to the view it depends on, using a gap and a side
 * read once from XML attributes in the constructor. onDependentViewChanged then moves the child
 * whenever that view changes.
 */
package com.galmetia.common.ui.helper

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import logging.Logger
import resources.R

class MapButtonBehavior(
    context: Context,
    attributeSet: AttributeSet
) : CoordinatorLayout.Behavior<View>(context, attributeSet) {
    // 由 XML 屬性取得：與依附 View 的間距及對齊方向

    private val gapDistance: Float

    private val gapGravity: Int

    init {
        val attributes = context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.MapButtonBehavior,
            0,
            0
        )

        try {
            gapDistance = attributes.getDimension(
                R.styleable.MapButtonBehavior_gapDistance,
                0f
            )
            gapGravity = attributes.getInt(
                R.styleable.MapButtonBehavior_gapGravity,
                Gravity.BOTTOM
            )
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            attributes.recycle()
        }

        Logger.log(
            "MapButtonBehavior",
            "init gapDistance $gapDistance, gapGravity $gapGravity"
        )
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        if (gapGravity == Gravity.TOP) {
            child.y = dependency.bottom + gapDistance
        } else {
            // Any value other than TOP places the child above the dependency: dependency top 800,
            // child height 100 and gap 16 give y = 684.
            child.y = dependency.top - child.height - gapDistance
        }
        return true
    }
}
