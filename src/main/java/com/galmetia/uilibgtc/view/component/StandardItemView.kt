/*
 * Remote control item whose content is the standard item layout attached to itself; the Find
 * Scooter, Horn and Light item views reuse it unchanged.
 */
package com.galmetia.uilibgtc.view.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.galmetia.uilibgtc.R

open class StandardItemView(context: Context, attrs: AttributeSet?) : RemoteControlItemView(context, attrs) {

    override fun inflateLayout() {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.layout_item_standard, this, true)

        onFinishInflate()
    }
}
