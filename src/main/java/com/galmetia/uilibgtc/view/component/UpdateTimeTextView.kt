/*
 * Text view that gives its left compound drawable fixed bounds once, at construction.
 */
package com.galmetia.uilibgtc.view.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.util.dpToPx

/**
 * Setting drawable for the update moment.
 */
open class UpdateTimeTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        // Bounds from 0,3dp to 16dp,19dp make a 16dp square shifted 3dp down; with no left
        // drawable nothing changes.
        compoundDrawables[0]?.run {
            setBounds(0, dpToPx(3), dpToPx(16), dpToPx(19))
            setCompoundDrawables(this, null, null, null)
        }
    }
}
