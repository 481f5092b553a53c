/*
 * A ConstraintLayout that shows a RecyclerView of messages inside a margined container, with a
 * toggle image, a divider and a bottom shadow, and a dimming scrim behind the container. When
 * collapsed, the list is cut to collapsedRowCount rows of one measured row height and cannot
 * scroll. Tapping the toggle animates it open to at most 0.67 of the drawer's height and fades the
 * scrim in. Tapping the toggle or the scrim animates it closed again. Row height and the maximum
 * height are only learned in onLayout. setAdapter must be called so that refreshDrawer runs on the
 * adapter's onChanged notifications.
 */
package com.galmetia.uilibgtc.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.log.AppLog
import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.StyleableIds

@SuppressLint("CustomViewStyleable")
internal class MessageDrawer(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    companion object {
        /**
         * Default scrim color, used when the styled attribute is absent.
         */
        private val scrimColor = Color.parseColor("#99000000")
    }

    /**
     * Starts collapsed. The layout manager, the shadow and the toggle all read this value.
     */
    private var state = DrawerState.Collapse

    /**
     * Set in init from the styled attribute, with a default of 1.
     */
    private var collapsedRowCount = 0

    /**
     * Zero until onLayout has measured a row. For example, itemHeight 120 with 2 rows gives 240.
     */
    private fun getCollapseHeight() =
        itemHeight * collapsedRowCount

    /**
     * All rows' height, capped at expandMaxHeight. For example, 10 items of 120 with a cap of 800
     * gives 800, and 3 items gives 360. It returns 0 when no adapter is set.
     */
    private fun getExpandHeight() =
        recycleView.adapter?.itemCount?.let { itemCount ->
            expandMaxHeight.coerceAtMost(itemCount * itemHeight)
        } ?: 0

    /**
     * Height of the first row, taken in onLayout. It is 0 before then.
     */
    private var itemHeight = 0
    private var expandMaxHeight = 0

    /**
     * Counts how many collapse-height blocks fit in expandMaxHeight, not how many single rows fit.
     * For example, 800 / 240 gives 3.
     */
    private fun getItemMaxShowNumber(): Int {
        return expandMaxHeight / getCollapseHeight()
    }

    /**
     * Public so callers can reach the list. Set the adapter through setAdapter so the drawer gets
     * refreshed.
     */
    val recycleView: RecyclerView

    private lateinit var toggleImage: AppCompatImageView

    @SuppressLint("UseCompatLoadingForDrawables")
    private val divider: View
    private val bottomShadow: View
    /**
     * Full-size dimming layer. It is added before the container, so it draws beneath it.
     */
    private val scrim: View

    /**
     * Picks a layout by item count: hidden when there are no items, one fixed row with no toggle
     * or divider for a single item, and otherwise the expand or collapse height for the current
     * state, scrolled to the top. A missing adapter leaves everything unchanged.
     */
    private fun refreshDrawer() {
        recycleView.adapter?.itemCount?.let { itemCont ->
            when {
                itemCont <= 0 -> {
                    visibility = View.GONE
                }
                itemCont == 1 -> {
                    visibility = View.VISIBLE
                    divider.visibility = View.GONE
                    toggleImage.visibility = View.GONE
                    recycleView.layoutParams.height = getCollapseHeight()
                }
                else -> {
                    visibility = View.VISIBLE
                    divider.visibility = View.VISIBLE
                    toggleImage.visibility = View.VISIBLE

                    if (state == DrawerState.Expand) {
                        recycleView.layoutParams.height = getExpandHeight()
                        toggleImage.setImageResource(R.drawable.ic_expand)
                    } else {
                        recycleView.layoutParams.height = getCollapseHeight()
                        toggleImage.setImageResource(R.drawable.ic_collapse)
                    }

                    recycleView.scrollToPosition(0)
                }
            }

            // Until a row has been measured, the list wraps its content so onLayout can measure one.
            if (itemHeight == 0) recycleView.layoutParams.height = LayoutParams.WRAP_CONTENT

            updateBottomShadow()
        }
    }

    /**
     * Shrinks the list from its current measured height to the collapse height while fading the
     * scrim out. The scrim is hidden only on the final frame.
     */
    private fun animateCollapse() {
        val starHeight = recycleView.measuredHeight
        val dist = starHeight - getCollapseHeight()

        val a = object : Animation() {
            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation
            ) {
                if (interpolatedTime == 1f) {
                    recycleView.layoutParams.height = getCollapseHeight()
                    scrim.visibility = View.GONE
                } else {
                    // For example, starting at 800 with a collapse height of 240 gives dist 560,
                    // so at t = 0.5 the height is 800 − 280 = 520.
                    recycleView.layoutParams.height = starHeight - (dist * interpolatedTime).toInt()
                }

                recycleView.requestLayout()
                scrim.alpha = 1 - interpolatedTime
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        // Runs for one millisecond per dp travelled. For example, 560 px at density 2 lasts 280
        // ms.
        a.duration = (dist / context.resources.displayMetrics.density).toLong()
        startAnimation(a)
        animation = a
    }

    /**
     * Grows the list from the collapse height to targetHeight. The scrim is shown at once and its
     * alpha rises from 0 to 1.
     */
    private fun animateExpand(targetHeight: Int) {
        val dist = targetHeight - getCollapseHeight()
        scrim.visibility = View.VISIBLE
        recycleView.visibility = View.VISIBLE

        val a = object : Animation() {
            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation
            ) {
                // The last frame sets the exact target, so truncation in the formula leaves no
                // gap.
                recycleView.layoutParams.height = if (interpolatedTime == 1f) {
                    targetHeight
                } else {
                    getCollapseHeight() + (dist * interpolatedTime).toInt()
                }

                recycleView.requestLayout()
                scrim.alpha = interpolatedTime
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        // Unlike the collapse, the duration here uses the full target height rather than the
        // distance travelled.
        a.duration = (targetHeight / context.resources.displayMetrics.density).toLong()
        startAnimation(a)
    }

    /**
     * Flips the state before starting the animation, so the layout manager's canScrollVertically
     * already reflects the new state during it.
     */
    private fun toggleExpanded() {
        // Taps are ignored while an expand or collapse is running. startAnimation makes the
        // running animation this view's animation.
        if (animation != null && !animation.hasEnded()) {
            return
        }

        if (state == DrawerState.Collapse) {
            state = DrawerState.Expand
            toggleImage.setImageResource(R.drawable.ic_expand)

            // While expanded, nested scrolling is on for the drawer and off for the list.
            // Collapsing swaps them back.
            isNestedScrollingEnabled = true
            recycleView.isNestedScrollingEnabled = false
            animateExpand(getExpandHeight())
        } else {
            state = DrawerState.Collapse
            // Returns to the top first, so the rows left visible after collapsing are the first
            // ones.
            recycleView.scrollToPosition(0)
            toggleImage.setImageResource(R.drawable.ic_collapse)

            isNestedScrollingEnabled = false
            recycleView.isNestedScrollingEnabled = true
            animateCollapse()
        }

        // After a collapse this hides the shadow at once. After an expand it is judged against the
        // pre-animation list.
        updateBottomShadow()
    }

    /**
     * Builds the box that holds the list, pinned to the parent's top with the layoutMargin
     * dimension on all four sides.
     */
    private fun createContainer(): ConstraintLayout {
        val container = ConstraintLayout(context)
        container.id = generateViewId()
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams.topToTop = LayoutParams.PARENT_ID
        val margin = container.resources.getDimension(R.dimen.layoutMargin).toInt()
        layoutParams.setMargins(margin, margin, margin, margin)
        container.layoutParams = layoutParams
        container.setBackgroundResource(R.drawable.bg_message_drawer)
        return container
    }

    /**
     * Shows the shadow only while expanded, the list can still scroll down, and there are more
     * items than getItemMaxShowNumber. For example, 10 items against a value of 3 shows it until
     * the end of the list is reached.
     */
    private fun updateBottomShadow() {
        if (state == DrawerState.Collapse) {
            bottomShadow.visibility = GONE
            return
        }

        recycleView.adapter?.let { adapter ->
            val cont = adapter.itemCount
            bottomShadow.visibility = if (recycleView.canScrollVertically(1) && cont > getItemMaxShowNumber()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Builds the children, reads the styled attributes, then adds the scrim before the container
     * so the container draws on top.
     */
    init {
        recycleView = RecyclerView(context).apply {
            id = generateViewId()
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).also {
                it.topToTop = LayoutParams.PARENT_ID
            }
            // Scrolling is allowed only while expanded. When collapsed, the list stays at its
            // clipped top rows.
            this.layoutManager = object : LinearLayoutManager(context) {
                override fun canScrollVertically() =
                    state == DrawerState.Expand
            }
            // The shadow is rechecked on every scroll-state change, for example when a fling
            // settles at the end.
            this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    updateBottomShadow()
                }
            })
        }

        toggleImage = AppCompatImageView(context).apply {
            id = generateViewId()
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).also {
                it.height = resources.getDimension(R.dimen.toggleHeight).toInt()
                // The toggle sits below the list. The divider, whose top is tied to the toggle's
                // top, lines its upper edge.
                it.topToBottom = recycleView.id
            }
            scaleType = ImageView.ScaleType.CENTER
            setImageResource(R.drawable.ic_collapse)
            setOnClickListener {
                toggleExpanded()
            }
        }

        divider = View(context).apply {
            id = generateViewId()
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).also {
                it.height = resources.getDimension(R.dimen.dividerHeight).toInt()
                it.topToTop = toggleImage.id
            }
            background = resources.getDrawable(R.drawable.bg_divider, context.theme)
        }

        // Pinned to the container's bottom edge. It starts hidden because the drawer starts
        // collapsed.
        bottomShadow = View(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).also {
                it.height = resources.getDimension(R.dimen.bottomShadowHeight).toInt()
                it.bottomToBottom = LayoutParams.PARENT_ID
            }
            visibility = GONE
            background = resources.getDrawable(R.drawable.bg_bottom_shadow, context.theme)
        }

        scrim = View(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            visibility = GONE
            // Clickable so that taps don't reach the views behind it. A tap collapses the drawer
            // only when it is expanded.
            isClickable = true
            setBackgroundColor(scrimColor)
            setOnClickListener {
                if (state == DrawerState.Expand) {
                    toggleExpanded()
                }
            }
        }

        // Overrides the row count and the scrim color from the layout's attributes, then recycles
        // the TypedArray.
        val a = context.obtainStyledAttributes(attrs, StyleableIds.MessageDrawer)
        collapsedRowCount =
            a.getInt(StyleableIds.collapsedRowCount, 1)
        scrim.setBackgroundColor(a.getInt(StyleableIds.scrimColor, scrimColor))
        a.recycle()

        addView(scrim)
        val container = createContainer().also {
            it.addView(recycleView)
            it.addView(bottomShadow)
            it.addView(toggleImage)
            it.addView(divider)
        }
        addView(container)
    }

    /**
     * Learns row and maximum heights after the children are laid out. When the first row's height
     * changes, the list height is recomputed and a new layout is requested.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Only position 0 is measured, and all rows are assumed to match it. No holder exists when
        // the list is empty or has not been laid out yet.
        val holder = recycleView.findViewHolderForAdapterPosition(0)
        val item = holder?.itemView
        item?.let {
            if (it.measuredHeight != itemHeight) {
                itemHeight = it.measuredHeight
                recycleView.layoutParams.height = if (state == DrawerState.Expand) {
                    getExpandHeight()
                } else {
                    getCollapseHeight()
                }

                recycleView.requestLayout()
            }
        }

        // Updated after the row check, so a height set in the same pass still uses the previous
        // value. For example, a drawer measured at 1200 gives 804.
        expandMaxHeight = (measuredHeight * 0.67).toInt()
    }

    /**
     * Only onChanged is overridden, so only whole-data-set notifications refresh the drawer. Each
     * call registers a new observer on the adapter it is given.
     */
    fun <VH : RecyclerView.ViewHolder> setAdapter(adapter: RecyclerView.Adapter<VH>) {
        recycleView.adapter = adapter

        recycleView.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                AppLog.debugTagged("MessageDrawer", "setAdapter item count: ${recycleView.adapter?.itemCount}")
                refreshDrawer()
            }
        })
    }

}
