/*
 * Supplies SubtitleItemView with the RIDESTATUS type, an icon and title and subtitle strings read
 * from context during construction; clicks reach onRideStatusClick through
 * ActionItemClickListener.
 */
package com.galmetia.uilibgtc.view.component

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.view.component.ActionItemBaseView.ItemType

@SuppressLint("ViewConstructor")
class RideStatusItemView(
    context: Context,
    attrs: AttributeSet? = null
) : SubtitleItemView(
    context,
    attrs,
    ItemType.RIDESTATUS,
    R.drawable.ic_item_ride_status,
    context.getString(R.string.i_ride_title),
    context.getString(R.string.i_ride_subtitle)
)
