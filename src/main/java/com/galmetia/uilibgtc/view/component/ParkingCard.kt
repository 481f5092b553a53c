/*
 * Open CardView subclass that forwards context and attributes and adds nothing.
 */
package com.galmetia.uilibgtc.view.component

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView

open class ParkingCard(context: Context, attrs: AttributeSet?) : CardView(context, attrs)
