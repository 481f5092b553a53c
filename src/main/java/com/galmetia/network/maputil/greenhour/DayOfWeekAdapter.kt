package com.galmetia.network.maputil.greenhour

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.joda.time.DateTime

abstract class DayOfWeekAdapter<VH : DayOfWeekAdapter.ViewHolder> :
    RecyclerView.Adapter<VH>() {
    var currentSelect: DateTime? = null
    var onItemSelectListener: IOnItemSelectListener? = null

    /**
     * Setting this rebuilds weekList, whose setter then refreshes every row.
     */
    var previousWeek: Boolean = false
        set(value) {
            field = value
            weekList = DateTimeUtils.createDayOfWeekList(value)
        }

    private val internalItemSelectListener = object : IOnItemSelectListener {
        override fun onSelect(dateTime: DateTime) {
            currentSelect?.apply {
                // The row is found with indexOf, so it matches only an equal DateTime in the
                // current list.
                notifyItemChanged(getItemPosition(this))
            }

            currentSelect = dateTime
            notifyItemChanged(getItemPosition(dateTime))
            onItemSelectListener?.onSelect(dateTime)
        }
    }

    /**
     * The initializer writes the field directly, so the setter's refresh runs only on later
     * assignments.
     */
    private var weekList: Array<DateTime> = DateTimeUtils.createDayOfWeekList(previousWeek)
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = weekList.size
    fun getItemPosition(value: DateTime?) = weekList.indexOf(value)

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.onBind(weekList[position])
        // The click reads the position captured when this row was bound.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                internalItemSelectListener.onSelect(weekList[position])
            }
        })
    }

    abstract class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var onItemSelectListener: IOnItemSelectListener? = null
        abstract fun onBind(dateTime: DateTime)
    }


    interface IOnItemSelectListener {
        fun onSelect(dateTime: DateTime)
    }
}
