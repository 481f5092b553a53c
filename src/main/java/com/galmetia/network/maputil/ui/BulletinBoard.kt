/*
 * Wraps the inflated notice layout in the card and exposes its text, text color and root paddings
 * as properties. These properties read and write the bound views directly and hold no state of
 * their own. When XML attributes are present, the constructor reads them with
 * MaintenanceNoticeCardStyle as the default style and pushes them through those same setters.
 * Paddings apply to the inflated root, not to the card.
 */
package com.galmetia.network.maputil.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.cardview.widget.CardView
import com.galmetia.network.maputil.R
import com.galmetia.network.maputil.databinding.LayoutBulletinBoardBinding
import com.galmetia.network.maputil.dpToPx

/**
 * A [CardView] that shows a notice text, with text, text color and paddings
 * configurable from XML attributes.
 */
class BulletinBoard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CardView(context, attrs, defStyleAttr) {
    /**
     * Because attachToParent is true, the layout root becomes a child of this card. Kotlin runs
     * initializers in declaration order, so this binding is ready before the init block uses it.
     */
    private val layoutBulletinBoardBinding =
        LayoutBulletinBoardBinding.inflate(LayoutInflater.from(context), this, true)

    /** Text of the notice. */
    var text: CharSequence?
        get() = layoutBulletinBoardBinding.noticeText.text
        set(value) {
            layoutBulletinBoardBinding.noticeText.text = value
        }

    /** Color of the notice text. */
    var mTextColor: ColorStateList
        get() = layoutBulletinBoardBinding.noticeText.textColors
        set(value) {
            layoutBulletinBoardBinding.noticeText.setTextColor(value)
        }


    /** Getter for horizontal padding, or -1 if left and right paddings differ. */
    var paddingHorizontal: Int
        get() {
            val layout = layoutBulletinBoardBinding.root
            if (layout.paddingLeft == layout.paddingRight) {
                return layout.paddingLeft
            }
            return -1
        }
        set(value) {
            val layout = layoutBulletinBoardBinding.root
            // Left and right get the same value while top and bottom are kept, so afterwards the
            // getter returns that value rather than -1.
            layout.setPadding(value, layout.paddingTop, value, layout.paddingBottom)
        }

    /** Getter for vertical padding, or -1 if top and bottom paddings differ. */
    var paddingVertical: Int
        get() {
            val layout = layoutBulletinBoardBinding.root
            if (layout.paddingTop == layout.paddingBottom) {
                return layout.paddingTop
            }
            return -1
        }
        set(value) {
            val layout = layoutBulletinBoardBinding.root
            layout.setPadding(layout.paddingLeft, value, layout.paddingRight, value)
        }

    init {
        // A board built in code without attrs gets no defaults, so its paddings stay as the layout
        // defines them.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.BulletinBoard, defStyleAttr, R.style.MaintenanceNoticeCardStyle
            )
            try {
                typedArray.getText(R.styleable.BulletinBoard_android_text)?.let { text = it }
                typedArray.getColorStateList(R.styleable.BulletinBoard_android_textColor)?.let { mTextColor = it }
                // A padding attribute that is not set falls back to 16dp converted to pixels, so a
                // board created from XML always has both paddings written.
                paddingVertical = typedArray.getDimension(
                    R.styleable.BulletinBoard_android_paddingVertical,
                    dpToPx(DEFAULT_DP_PADDING_VERTICAL.toInt()).toFloat()
                ).toInt()
                paddingHorizontal = typedArray.getDimension(
                    R.styleable.BulletinBoard_android_paddingHorizontal,
                    dpToPx(DEFAULT_DP_PADDING_HORIZONTAL.toInt()).toFloat()
                ).toInt()
            } finally {
                // Recycled in finally, so the TypedArray is released even if a read or a setter
                // throws.
                typedArray.recycle()
            }
        }
    }

    companion object {
        const val DEFAULT_DP_PADDING_VERTICAL = 16f
        const val DEFAULT_DP_PADDING_HORIZONTAL = 16f
    }
}
