/*
 * Feeds a list view one row per weekday in Weekday.getWeek order, Monday first, showing each day's
 * localized name; the position doubles as the item ID.
 */
package com.galmetia.common.ui.weekday

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.galmetia.common.ui.R

class WeekdayAdapter(private val context: Context) : BaseAdapter() {

    override fun getItem(position: Int): Weekday {
        return Weekday.getWeek()[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return Weekday.getWeek().size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // Reuses a recycled row when given one, otherwise inflates weekday_item; the label is
        // rewritten either way.
        val view =
            convertView ?: LayoutInflater.from(context).inflate(R.layout.weekday_item, null)

        with(view) {
            val dayTextView = findViewById<TextView>(R.id.tv_weekday)
            dayTextView.text = getItem(position).getDisplayName()
        }

        return view
    }
}
