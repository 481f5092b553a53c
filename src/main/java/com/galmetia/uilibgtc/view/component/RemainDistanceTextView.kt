/*
 * Open AppCompatTextView subclass; its single constructor forwards context and attributes and adds
 * nothing else.
 */
package com.galmetia.uilibgtc.view.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class RemainDistanceTextView : AppCompatTextView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
