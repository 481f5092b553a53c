/*
 * Shows a horizontal, page-snapping list of images given as nullable URLs, where each page is an
 * image view that fills the list. The list creates and owns its UrlAdapter. On every adapter set
 * it re-registers its private observer, so data changes reach the public adapterDataObserver. Item
 * clicks pass from ViewHolder through this list to mRecycleViewItemClickListener. Loading a
 * picture into a page is left to the bind action, which the adapter hands to each holder it
 * creates.
 */
package com.galmetia.network.maputil.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import java.net.URL

class ImagesSliderRecyclerView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) : RecyclerView(context, attr), IRecycleViewItemClickListener<URL?> {

    /**
     * Setting this also passes the action to the current adapter, but holders copy it only when
     * they are created, so holders that already exist keep the action they were built with.
     */
    var mOnBindAction: ((View, URL?) -> Unit)? = null
        set(value) {
            field = value
            getAdapter()?.mOnBindAction = value
        }

    var adapterDataObserver: AdapterDataObserver? = null

    var mRecycleViewItemClickListener: IRecycleViewItemClickListener<in URL?>? = null

    /**
     * Relays only full data-set changes, such as those posted when UrlAdapter.data is replaced, to
     * adapterDataObserver.
     */
    private val observer = object : AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            adapterDataObserver?.onChanged()
        }
    }

    init {
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        // setAdapter first unregisters the observer it registers here, so after both steps the
        // observer is registered once.
        adapter = UrlAdapter(this, mOnBindAction).apply {
            registerAdapterDataObserver(observer)
        }

        PagerSnapHelper().attachToRecyclerView(this)
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // Registering the same observer twice on one adapter throws, so it is removed first;
        // setting the same adapter again stays valid. An adapter it was never registered on
        // throws on removal, which is ignored.
        try {
            adapter?.unregisterAdapterDataObserver(observer)
        } catch (e: IllegalStateException) {
        }
        // The click listener is reassigned after super.setAdapter so clicks reach this list; a
        // caller that sets it later, as ImagesSliderView does, replaces this routing.
        super.setAdapter(adapter)
        (adapter as? UrlAdapter)?.apply {
            iRecycleViewItemClickListener = this@ImagesSliderRecyclerView
            registerAdapterDataObserver(observer)
        }
    }

    override fun getAdapter(): UrlAdapter? = super.getAdapter() as? UrlAdapter


    override fun onItemClick(view: View, url: URL?, i: Int) {
        mRecycleViewItemClickListener?.onItemClick(view, url, i)
    }

    class UrlAdapter @JvmOverloads constructor(var iRecycleViewItemClickListener: IRecycleViewItemClickListener<in URL?>, var mOnBindAction: ((View, URL?) -> Unit)? = null) : Adapter<ViewHolder>() {

        /**
         * Replacing the array redraws every page and, through the observer, notifies
         * adapterDataObserver; changing elements in place posts no notification.
         */
        var data: Array<URL?>? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        fun getItem(position: Int) = data?.get(position)

        override fun getItemCount(): Int {
            return data?.size ?: 0
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.onBind(getItem(position), position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return AppCompatImageView(parent.context).apply {
                layoutParams = LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                )

                scaleType = ImageView.ScaleType.FIT_CENTER
            }.run {
                ViewHolder(this, iRecycleViewItemClickListener, mOnBindAction)
            }
        }

    }

    class ViewHolder(view: AppCompatImageView,
                     private val iRecycleViewItemClickListener: IRecycleViewItemClickListener<in URL?>,
                     var bindAction: ((View, URL?) -> Unit)? = null) : RecyclerView.ViewHolder(view) {


        /**
         * The listener is replaced on every bind and captures this bind's URL and position, so a
         * click reports the values from the last bind.
         */
        fun onBind(data: URL?, position: Int) {
            Log.d("124", "onBind $data $itemView")

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    iRecycleViewItemClickListener.onItemClick(itemView, data, position)
                }
            })

            bindAction?.invoke(itemView, data)
        }
    }
}
