/*
 * Passes SubtitleItemView the TIREPRESSURE type, an icon and two strings resolved from context
 * before the superclass constructor runs; ActionItemClickListener sends its clicks to
 * onTirePressureClick.
 */
package com.galmetia.uilibgtc.view.component

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.view.component.ActionItemBaseView.ItemType

@SuppressLint("ViewConstructor")
class TirePressureItemView(
	context: Context,
	attrs: AttributeSet? = null
) : SubtitleItemView(
	context,
	attrs,
	ItemType.TIREPRESSURE,
	R.drawable.ic_item_tire_pressure,
	context.getString(R.string.i_tire_title),
	context.getString(R.string.i_tire_subtitle)
)
