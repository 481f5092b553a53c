/*
 * Open FrameLayout subclass that forwards context and attributes and adds no behavior.
 */
package com.galmetia.uilibgtc.view.component

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class FindScooterFrame(
        context: Context,
        attrs: AttributeSet?
) : FrameLayout(context, attrs)
