/*
 * Adds left-swipe tracking to a RecyclerView of abnormal items. Constructing it attaches an
 * ItemTouchHelper that allows only LEFT swipes and no dragging. During a swipe the item's root
 * layout follows the finger through translationX, except for warning items, which stay in place.
 * When the gesture ends, clearView puts the root layout back at zero.
 */
package com.galmetia.uilibgtc.view.abnormal2

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class AbnormalSwipeCallback(recyclerView: RecyclerView) : ItemTouchHelper.Callback() {

    init {
        ItemTouchHelper(this).attachToRecyclerView(recyclerView)
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return makeMovementFlags(0, ItemTouchHelper.LEFT)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        (viewHolder as? AbnormalViewHolder)?.let { it.binding.rootLayout.translationX = 0f }
    }

    override fun onChildDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // onChildDraw doesn't call super, so the default translation is never applied, and
        // returning here keeps warning rows fixed.
        if (viewHolder is AbnormalWarningViewHolder) {
            return
        }

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            val root = (viewHolder as AbnormalViewHolder).binding.rootLayout
            root.translationX = dX
        }
    }
}
