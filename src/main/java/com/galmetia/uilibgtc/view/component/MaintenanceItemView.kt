/*
 * Feeds SubtitleItemView the MAINTENANCE type, an icon and two strings resolved from context
 * before the superclass runs; ActionItemClickListener routes its clicks to onMaintenanceClick.
 */
package com.galmetia.uilibgtc.view.component

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.view.component.ActionItemBaseView.ItemType

@SuppressLint("ViewConstructor")
class MaintenanceItemView(
    context: Context,
    attrs: AttributeSet? = null
) : SubtitleItemView(
    context,
    attrs,
    ItemType.MAINTENANCE,
    R.drawable.ic_item_maintenance,
    context.getString(R.string.i_maintenance_title),
    context.getString(R.string.i_maintenance_subtitle_default)
)
