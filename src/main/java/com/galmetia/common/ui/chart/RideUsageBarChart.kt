/*
 * Draws a bar chart as a ConstraintLayout. At construction, a transparent base line and 3 to 9
 * grid lines are stacked in a vertical chain. Each setData call replaces the bar views in a
 * horizontal chain and selects the last bar. Bar heights and y-axis labels are set in onMeasure
 * rather than in setData, scaling the largest value to the measured space above the bar names.
 * Selection restyles every bar, stores selectedIndex and reports the chosen bar to the listener,
 * and it is applied again whenever the view becomes visible.
 */
package com.galmetia.common.ui.chart

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.galmetia.common.ui.R
import kotlin.math.ceil

/**
 * Bar chart with y-axis grid lines and selectable bars.
 */
class RideUsageBarChart @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attributeSet, defStyle) {

    /**
     * Passed to addBars as reserveEmpty, where it pads the row to BAR_MAX_COUNT bars with
     * placeholders.
     */
    private var limitBars = false
    private var gridLineCount = 3 // 3 ~ 9
    private var selectedBarBackground = R.drawable.bg_daily_mileage_bar_selected
    private var unselectedBarBackground = R.drawable.bg_daily_mileage_bar_not_selected
    private var unselectedTextColor = Color.parseColor("#b9bcbf")
    private var selectedTextColor = Color.parseColor("#007bf7")
    /**
     * Grid line views run from the bottom (index 0, label 0) to the top (largest label);
     * collectLineIds reverses them for the chain.
     */
    private val lineViews = ArrayList<View>()
    /**
     * Anchors the bottom of the grid line chain; because it is lateinit, addBaseLine must run
     * before setGradientLine.
     */
    private lateinit var baseLine: View
    /**
     * Bar items from left to right; positions in this list are the indices used by selectBar and
     * the listener, not indices into the data list.
     */
    private val bars = ArrayList<BarItem>()
    /**
     * Pixels per data unit, set in updateAxis.
     */
    private var barScale = 1f
    private var barClickListener: BarClickListener? = null
    /**
     * Stays -1 until the first selection, then holds whatever index selectBar last received, even
     * one outside bars.
     */
    var selectedIndex: Int = -1
        private set

    /**
     * Keeps the newest data at the right, because diff shifts the window so the last bar shows the
     * last item. With reserveEmpty and 5 items, diff is -8 and maxCount 13, so bars 0..7 get
     * negative indices and become placeholders while bars 8..12 show items 0..4. Without it and
     * with 20 items, diff is 7 and the bars show items 7..19.
     */
    private fun addBars(barWrapData: List<BarWrapData>, reserveEmpty: Boolean) {
        var diff = 0
        var maxCount = 0
        if (reserveEmpty || barWrapData.size > BAR_MAX_COUNT) {
            diff = barWrapData.size - BAR_MAX_COUNT
        }
        if (reserveEmpty) {
            maxCount = BAR_MAX_COUNT

        } else {
            maxCount = barWrapData.size.coerceAtMost(BAR_MAX_COUNT)
        }
        for (i in 0 until maxCount) {
            val barIndex = i + diff
            // A width of 0 lets the horizontal chain built in setData share the width among the
            // bars; only the last bar gets a right margin.
            val barItem = inflate(context, R.layout.layout_ride_bar, null).apply {
                id = generateViewId()
                val params = LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                if (i == maxCount - 1) {
                    params.rightMargin = resources.getDimension(R.dimen.space_7).toInt()
                }
                params.bottomToBottom = 0
                layoutParams = params
            }
            if (barIndex >= 0) { // 有資料
                barItem.findViewById<TextView>(R.id.tv_bar_name).apply {
                    text = barWrapData[barIndex].name
                }
                // Selects by bar position i, which differs from barIndex whenever diff is
                // non-zero.
                barItem.setOnClickListener {
                    selectBar(i)
                }
                bars.add(BarItem(barWrapData[barIndex], barItem))
            } else { //補空 資料
                barItem.findViewById<TextView>(R.id.tv_bar_name).apply {
                    text = "-"
                }
                barItem.findViewById<View>(R.id.v_bar_value).apply {
                    visibility = View.GONE
                }
                // Placeholders get no click listener, and their value of 0 makes updateAxis later
                // set the value view to INVISIBLE, replacing the GONE set above.
                bars.add(BarItem(BarWrapData("-", 0f), barItem))
            }

            addView(barItem)
        }
    }

    private fun collectBarIds(bars: ArrayList<BarItem>): IntArray {
        val ids = IntArray(bars.size) { bars[it].barView.id }
        return ids
    }

    private fun collectLineIds(lines: ArrayList<View>): IntArray {
        // Reversed so the chain runs from the top line (last index) down to the bottom line next
        // to baseLine.
        val ids = IntArray(lines.size) { lines[lines.lastIndex - it].id }
        return ids
    }

    /**
     * Detaches every bar view and empties the list, so setData always starts from no bars.
     */
    @Suppress("SameParameterValue")
    private fun removeBars(bars: ArrayList<BarItem>) {
        bars.forEach { barItem ->
            removeView(barItem.barView)
        }
        bars.clear()
    }


    /**
     * Called from onMeasure before super.onMeasure, so the heights written into the value views'
     * layout params take effect in the same measure pass. maxY is the pixel height that the
     * largest value reaches.
     */
    private fun updateAxis(maxY: Float) {
        var max = 0f
        bars.forEach {
            if (it.data != null && it.data.value > max) {
                max = it.data.value
            }
        }
        // gridLineCount is at least 3, so the divisor is at least 2. Labels step from 0 on the
        // bottom line to max on the top line; for example, max 12 with 3 lines gives delta 6 and
        // labels 0, 6, 12.
        val delta = max / (lineViews.size - 1)

        // Above 10, labels are truncated to integers; otherwise they show one decimal, so max 5
        // with 3 lines reads 0.0, 2.5, 5.0.
        if (max > 10) {
            lineViews.forEachIndexed { index, view ->
                view.findViewById<TextView>(R.id.tv_axis_y_label).apply {
                    text = (delta * index).toInt().toString()
                }
            }
        } else {
            lineViews.forEachIndexed { index, view ->
                view.findViewById<TextView>(R.id.tv_axis_y_label).apply {
                    text = "%.1f".format(delta * index)
                }
            }
        }
        // All-zero data falls back to 1 to avoid dividing by zero, and every bar is then 0 high.
        barScale = if (max == 0f) {
            1f
        } else {
            maxY / max
        }
        bars.forEach {
            if (it.data == null) {
                return@forEach
            }
            val hintView = it.barView.findViewById<View>(R.id.v_bar_value)
            if (hintView != null) {
                val params = hintView.layoutParams
                // Rounding up gives any positive value at least 1 pixel: value 3 with scale 40 is
                // 120 px, and 0.01 with scale 40 becomes 1 px.
                params.height = ceil(it.data.value * barScale).toInt()
                hintView.visibility = if (it.data.value == 0f) View.INVISIBLE else View.VISIBLE
            }
        }
    }

    /**
     * Adds a line with a transparent stroke and an empty label, pinned to the bottom and raised by
     * bar_name_height minus half of axis_line_height (the division binds first); a z of -1 draws
     * it behind the bars.
     */
    private fun addBaseLine() {
        val grayLine = inflate(context, R.layout.layout_ride_line, null).apply {
            id = ViewGroup.generateViewId()
            z = -1f
            val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            params.bottomMargin =
                (resources.getDimension(R.dimen.bar_name_height) - resources.getDimension(
                    R.dimen.axis_line_height
                ) / 2).toInt()
            layoutParams = params

            findViewById<TextView>(R.id.tv_axis_y_label).apply {
                text = ""
            }
            findViewById<View>(R.id.viewLine).apply {
                setBackgroundColor(0x00000000)
            }
        }
        addView(grayLine)
        // Stored for setGradientLine, which ends the vertical chain at this view's bottom.
        baseLine = grayLine
    }

    /**
     * Replaces any previous grid lines with value new ones, each drawn behind the bars; their
     * labels start as 1..value and are rewritten by updateAxis on the next measure.
     */
    private fun setGradientLine(value: Int) {
        lineViews.forEach {
            removeView(it)
        }
        lineViews.clear()
        for (i in 1..value) {
            val lineView = inflate(context, R.layout.layout_ride_line, null).apply {
                id = ViewGroup.generateViewId()
                z = -1f
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                // The first line sits at the bottom next to baseLine, and its stroke is
                // transparent so only its label shows.
                if (i == 1) {
                    findViewById<View>(R.id.viewLine).apply {
                        setBackgroundColor(0x00000000)
                    }
                }
                findViewById<TextView>(R.id.tv_axis_y_label).apply {
                    text = i.toString()
                }
            }
            addView(lineView)
            lineViews.add(lineView)
        }

        // Spread-inside places the top line at the parent's top and the bottom line at baseLine's
        // bottom, spacing the rest evenly between them.
        ConstraintSet().let {
            it.clone(this)
            it.createVerticalChain(
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                baseLine.id,
                ConstraintSet.BOTTOM,
                collectLineIds(lineViews),
                null,
                ConstraintSet.CHAIN_SPREAD_INSIDE
            )
            it.applyTo(this)
        }
    }

    /**
     * Restyles every bar, so an index outside bars deselects all of them and calls no listener.
     * The listener fires only for the matching bar, with its position and data, and it fires on
     * every call, including repeats of the current index.
     */
    fun selectBar(index: Int) {
        for (i in bars.indices) {
            val hintView = bars[i].barView.findViewById<View>(R.id.v_bar_value)
            val textView = bars[i].barView.findViewById<TextView>(R.id.tv_bar_name)

            if (i == index) {
                hintView.background = context.getDrawable(selectedBarBackground)
                textView.setTextColor(selectedTextColor)
                textView.setTypeface(null, Typeface.BOLD)
                barClickListener?.onBarClick(i, bars[i].data)
            } else {
                hintView.background = context.getDrawable(unselectedBarBackground)
                textView.setTextColor(unselectedTextColor)
                textView.setTypeface(null, Typeface.NORMAL)
            }
        }
        selectedIndex = index
    }


    /**
     * Old bars are removed first, so null or an empty list leaves only the grid, and selectedIndex
     * is then left unchanged.
     */
    fun setData(barWrapData: List<BarWrapData>?) {
        removeBars(bars)
        if (barWrapData.isNullOrEmpty()) {
            return
        }
        addBars(barWrapData, limitBars)
        // The horizontal chain needs the ids generated in addBars, so it is built after the bars
        // are added.
        ConstraintSet().let {
            it.clone(this)
            it.createHorizontalChain(
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                collectBarIds(bars),
                null,
                ConstraintSet.CHAIN_SPREAD
            )
            it.applyTo(this)
        }
        // Selecting the last, newest bar also calls the listener.
        selectBar(bars.lastIndex)
        invalidate()
    }

    /**
     * Bar heights depend on the measured height, so they are recomputed on every measure. maxY
     * subtracts the name area and half the axis line height; for example, 300 px with 40 px names
     * and a 2 px line gives 259.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (bars.isNotEmpty()) {
            val maxY = MeasureSpec.getSize(heightMeasureSpec) - resources.getDimension(
                R.dimen.bar_name_height
            ) - resources.getDimension(R.dimen.axis_line_height) / 2
            updateAxis(maxY)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setBarClickListener(listener: BarClickListener) {
        barClickListener = listener
    }


    /**
     * Reapplying the selection when the view becomes visible restyles the bars and calls the
     * listener again.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == VISIBLE && selectedIndex >= 0) {
            selectBar(selectedIndex)
        }
    }

    /**
     * data is non-null for every item addBars creates, though updateAxis still skips null.
     */
    inner class BarItem(val data: BarWrapData?, val barView: View)

    companion object {
        /**
         * Caps the row at 13 bars; with limitBars it is also the fixed bar count.
         */
        private const val BAR_MAX_COUNT = 13
    }

    /**
     * Runs after the field initializers above, so lineViews already exists. Attributes left unset
     * keep the field defaults, and color strings go through Color.parseColor, which throws on an
     * unparseable value.
     */
    init {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RideUsageBarChart)

        typedArray?.getInt(R.styleable.RideUsageBarChart_gridLineCount, 3)?.let { value ->
            gridLineCount = coerceLineCount(value)
        }

        typedArray?.getResourceId(R.styleable.RideUsageBarChart_selectedBarBackground, R.drawable.bg_daily_mileage_bar_selected)?.let { value ->
            selectedBarBackground = value
        }
        typedArray?.getResourceId(R.styleable.RideUsageBarChart_unselectedBarBackground, R.drawable.bg_daily_mileage_bar_not_selected)?.let { value ->
            unselectedBarBackground = value
        }
        typedArray?.getString(R.styleable.RideUsageBarChart_unselectedTextColor)?.let {
            unselectedTextColor = Color.parseColor(it)
        }
        typedArray?.getString(R.styleable.RideUsageBarChart_selectedTextColor)?.let {
            selectedTextColor = Color.parseColor(it)
        }
        typedArray?.getBoolean(R.styleable.RideUsageBarChart_limitBars, false)?.let {
            limitBars = it
        }
        typedArray?.recycle()
        // The base line must exist before the grid lines, because their chain ends at it.
        addBaseLine()
        setGradientLine(gridLineCount)
    }

    /**
     * Clamps the attribute to 3..9, so 1 becomes 3 and 12 becomes 9.
     */
    private fun coerceLineCount(value: Int): Int {
        return when {
            value < 3 -> 3
            value > 9 -> 9
            else -> value
        }
    }
}
