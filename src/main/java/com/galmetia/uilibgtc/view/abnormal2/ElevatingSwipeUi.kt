/*
 * Extends the translating swipe UI so that the active item is drawn above its siblings. On the
 * first active onDraw it stores the view's own elevation in a view tag and raises the view one
 * unit above the highest sibling. clearView restores the saved value, clears the tag and then
 * resets the translation.
 */
package com.galmetia.uilibgtc.view.abnormal2

import android.graphics.Canvas
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.galmetia.uilibgtc.R

class ElevatingSwipeUi : DefaultSwipeUiUtil() {

    // Highest elevation among the children other than the given view
    private fun findMaxElevation(rv: RecyclerView, v: View): Float {
        var max = 0F
        for (i in 0 until rv.childCount) {
            val child = rv.getChildAt(i)
            if (child != v) {
                val elevation = ViewCompat.getElevation(child)
                if (elevation > max) {
                    max = elevation
                }
            }
        }
        return max
    }

    override fun clearView(v: View) {
        val tagElevation = v.getTag(R.id.elevation)
        if (tagElevation is Float) {
            ViewCompat.setElevation(v, tagElevation)
        }
        // Clearing the tag lets the next gesture lift the view again, because onDraw only lifts
        // the view while the tag is null.
        v.setTag(R.id.elevation, null)
        super.clearView(v)
    }

    override fun onDraw(c: Canvas, v: RecyclerView, rv: View, x: Float, y: Float, actionState: Int, isCurrentlyActive: Boolean) {
        // Lift the active view above its siblings and remember its original elevation
        if (isCurrentlyActive && rv.getTag(R.id.elevation) == null) {
            val elevation = ViewCompat.getElevation(rv)
            // If the siblings sit at elevations 2 and 4, the active view is raised to 5.
            ViewCompat.setElevation(rv, findMaxElevation(v, rv) + 1F)
            rv.setTag(R.id.elevation, elevation)
        }
        super.onDraw(c, v, rv, x, y, actionState, isCurrentlyActive)
    }
}
