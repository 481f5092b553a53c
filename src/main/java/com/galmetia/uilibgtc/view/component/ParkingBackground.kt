/*
 * Open image view that forwards context and attributes to AppCompatImageView unchanged.
 */
package com.galmetia.uilibgtc.view.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class ParkingBackground(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
