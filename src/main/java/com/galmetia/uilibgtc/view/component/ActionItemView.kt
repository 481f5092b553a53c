/*
 * Rounded card base for action items. A subclass supplies the content through inflateLayout. The
 * card keeps a fixed aspect ratio unless its height is exact, and the enabled state sets both
 * background color and clickability.
 */
package com.galmetia.uilibgtc.view.component

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.StyleableIds

abstract class ActionItemView(
        context: Context,
        attrs: AttributeSet?,
        val colorEnabled: Int
) : CardView(context, attrs) {

    init {
        inflateLayout()
        onFinishInflate()

        radius = context.resources.getDimension(R.dimen.actionItemCornerRadius)
        foreground = ContextCompat.getDrawable(context, R.drawable.fg_action_item)
        // Runs setEnabled once, so the enabled color and clickability apply even when attrs is
        // null; the enabled attribute below may then switch it off.
        isEnabled = true
        cardElevation = 0f
        useCompatPadding = true

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.ActionItemView)
            isEnabled = typedArray.getBoolean(StyleableIds.ActionItemView_enabled, true)
            typedArray.recycle()
        }
    }

    abstract fun inflateLayout()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // An exact height from the parent is kept as measured; only the other modes get the ratio.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
            return

        // A measured width of 600 px gives a height of 500 px; toInt truncates, so 601 px also
        // gives 500.
        val widthMeasureSize = MeasureSpec.getSize(measuredWidth)

        // Height follows the width at a 6:5 ratio unless it is fixed.
        setMeasuredDimension(
                widthMeasureSize,
                (widthMeasureSize.toDouble() * (1 / 1.2F)).toInt()
        )
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        when {
            enabled -> {
                setCardBackgroundColor(colorEnabled)
                isClickable = true
                isFocusable = true
            }
            else -> {
                isClickable = false
                isFocusable = false
                setCardBackgroundColor(ContextCompat.getColor(context, R.color.action_item_disabled))
            }
        }
    }
}
