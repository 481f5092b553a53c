/*
 * Shows ScooterAbnormal items in a RecyclerView. It picks a view holder from the severity the view
 * model reports for each item, and fills it with the view model's banner message and the item's
 * time. Holders send taps and deletions back through the adapter's listener interfaces. Those
 * resolve the position against abnormalList, and deletions also go to the view model.
 */
package com.galmetia.uilibgtc.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.maintenance.ScooterAbnormal
import app.maintenance.ScooterAbnormal.Severity
import app.util.getTag
import app.log.AppLog
import com.galmetia.uilibgtc.databinding.ScooterPanelBinding
import com.galmetia.uilibgtc.landing.ScooterAbnormalViewModel
import com.galmetia.uilibgtc.view.abnormal2.AbnormalAlertViewHolder
import com.galmetia.uilibgtc.view.abnormal2.AbnormalViewHolder
import com.galmetia.uilibgtc.view.abnormal2.AbnormalWarningViewHolder

class AbnormalAdapter (scooterAbnormalViewModel: ScooterAbnormalViewModel, abnormalList: ArrayList<ScooterAbnormal>, onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<AbnormalViewHolder>(), AbnormalViewHolder.OnAbnormalDeleteListener, AbnormalViewHolder.OnAbnormalClickListener {

    interface OnItemClickListener {
        fun onClick(view : View , item : ScooterAbnormal)
    }

    private val viewModel = scooterAbnormalViewModel
    /**
     * The list is public and mutable, and the adapter edits it in place on delete, so code that
     * replaces or changes it must notify the adapter itself.
     */
    var abnormalList: ArrayList<ScooterAbnormal> = abnormalList

    private val mOnItemClickListener = onItemClickListener

    /**
     * The holder's position is looked up in the current list, and a stale position can throw
     * IndexOutOfBoundsException here, which, unlike onItemDelete, is not caught.
     */
    override fun onItemClick(view: View, position: Int) {
        mOnItemClickListener.onClick(view, abnormalList[position])
    }

    /**
     * The view model is told first because it needs the item that removeAt is about to drop; if
     * either call throws, the exception is logged and not rethrown, and no removal is announced.
     */
    override fun onItemDelete(position: Int) {
        AppLog.debug(getTag(), "onDelete $position")

        try {
            viewModel.removeWarningLearningCard(abnormalList[position])
            abnormalList.removeAt(position)
            notifyItemRemoved(position)
        }catch (exception: Exception){
            AppLog.warn(getTag(), "adapter data onDelete fail : ${exception.message}")
        }
    }

    override fun onBindViewHolder(holder: AbnormalViewHolder, position: Int) {
        val item = abnormalList[position]
        holder.bind(viewModel.getAbnormalBannerMessage(item), item.dateTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbnormalViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ScooterPanelBinding.inflate(inflater,parent,false)

        // viewType is the ordinal from getItemViewType and is used as an index into Severity's
        // values. ERR gets the warning holder, while LEARNING and WAR share the alert holder, and
        // each holder gets this adapter as both its delete and click listener.
        return when(Severity.values()[viewType]){
            Severity.ERR -> AbnormalWarningViewHolder(binding,this,this)
            Severity.LEARNING -> AbnormalAlertViewHolder(binding,this,this)
            Severity.WAR -> AbnormalAlertViewHolder(binding,this,this)
        }
    }

    override fun getItemCount(): Int {
        return abnormalList.size
    }

    override fun getItemViewType(position: Int): Int {
        return viewModel.getAbnormalType(abnormalList[position]).ordinal
    }

    /**
     * The item's errorCode serves as its id, so two items with the same code share an id.
     */
    override fun getItemId(position: Int): Long {
        return abnormalList[position].errorCode.toLong()
    }
}
