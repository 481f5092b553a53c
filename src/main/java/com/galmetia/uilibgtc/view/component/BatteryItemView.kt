/*
 * Battery action item: passes the BATTERY type to ActionItemBaseView and fills itself by attaching
 * the battery item layout to this view.
 */
package com.galmetia.uilibgtc.view.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.galmetia.uilibgtc.R

@Suppress("unused")
class BatteryItemView(context: Context, attrs: AttributeSet? = null) :
        ActionItemBaseView(context, attrs, ActionItemBaseView.ItemType.BATTERY) {

    override fun inflateLayout() {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.layout_item_battery, this, true)

        onFinishInflate()
    }
}
