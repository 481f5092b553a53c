/*
 * Binds one abnormal-item row. It picks the icon from the holder's subclass, shows the description
 * and a relative time since the update, and forwards taps: taps on the root layout go out as
 * clicks and taps on the content layout go out as deletes. Each tap carries the adapter position
 * read at the moment of the tap. The binding is public so that the swipe callback can move the
 * root layout, and the content layout's width is reported through ItemWidthProvider.
 */
package com.galmetia.uilibgtc.view.abnormal2

import android.content.res.Resources
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.maintenance.ElapsedTime
import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.databinding.ScooterPanelBinding
import org.joda.time.DateTime
import scooter.domain.ElapsedTimeUnit

open class AbnormalViewHolder(
    val binding: ScooterPanelBinding,
    private val onAbnormalClickListener: OnAbnormalClickListener,
    private val onAbnormalDeleteListener: OnAbnormalDeleteListener
) : RecyclerView.ViewHolder(binding.root), ItemWidthProvider {

    override fun getWidth(): Float {
        return binding.contentLayout.width.toFloat()
    }

    /**
     * Maps the elapsed unit to text. Minutes and hours use the singular string alone when the
     * value is 1; otherwise the text is the value plus the plural string, so 5 minutes gives "5 "
     * followed by the minutes string. Days always use the plural string, and an unknown unit gives
     * an empty string.
     */
    fun formatSyncTime(res: Resources, time: DateTime?): CharSequence {
        val elapsed = ElapsedTime.fromTime(time)
        return when (elapsed.type) {
            ElapsedTimeUnit.SECOND -> res.getString(R.string.justNow)
            ElapsedTimeUnit.MINUTE -> if (elapsed.value == 1L) res.getText(R.string.minute) else "${elapsed.value} ${res.getText(R.string.minutes)}"
            ElapsedTimeUnit.HOUR -> if (elapsed.value == 1L) res.getText(R.string.hour) else "${elapsed.value} ${res.getText(R.string.hours)}"
            ElapsedTimeUnit.DAY -> "${elapsed.value} ${res.getText(R.string.days)}"
            ElapsedTimeUnit.UNKNOWN -> ""
        }
    }

    fun bind(description: String, updateTime: DateTime) {
        binding.imageView.setImageResource(
            when (this) {
                is AbnormalAlertViewHolder -> R.drawable.alertIcon
                is AbnormalWarningViewHolder -> R.drawable.warningIcon
                else -> R.drawable.alertIcon
            }
        )
        binding.rootLayout.setOnClickListener {
            onAbnormalClickListener.onItemClick(it, absoluteAdapterPosition)
        }
        binding.contentLayout.setOnClickListener {
            onAbnormalDeleteListener.onItemDelete(absoluteAdapterPosition)
        }
        binding.titleView.text = description
        binding.subtitleView.text = formatSyncTime(itemView.resources, updateTime)
    }

    interface OnAbnormalClickListener {
        fun onItemClick(v: View, position: Int)
    }

    interface OnAbnormalDeleteListener {
        fun onItemDelete(position: Int)
    }
}
