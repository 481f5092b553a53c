/*
 * Turns one repository's paged items into rows that show the builder's item layout. Each row
 * starts as a shared frame from StubLayoutBinding, and its ViewStub is replaced by the item layout
 * at a wrapped height. The holder is the row's click listener, and the repository's itemDiff
 * decides which items are the same.
 */
package com.galmetia.common.ui.message.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.LayoutRes
import androidx.paging.PagingDataAdapter
import com.galmetia.common.ui.R
import com.galmetia.common.ui.binding.StubLayoutBinding

internal class MessageItemAdapter<DataType : Any>(
    private val fragmentBuilder: MessageFragmentBuilder<DataType>
) :
    PagingDataAdapter<DataType, MessageViewHolder<DataType>>(fragmentBuilder.repository.itemDiff) {

    @LayoutRes
    private val layoutResId: Int = fragmentBuilder.layoutResId

    override fun onBindViewHolder(holder: MessageViewHolder<DataType>, position: Int) {
        // getItem can return null for a placeholder, and bind then logs the null.
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder<DataType> {
        val binding = StubLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val viewHolder = MessageViewHolder(binding, fragmentBuilder.itemClickListener)
        // The item's own layout is inflated into the stub of the shared item frame.
        viewHolder.itemView.findViewById<ViewStub>(R.id.viewStub).apply {
            layoutResource = layoutResId
            layoutParams.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            // Inflating replaces the stub in the frame, so this runs once for each newly created
            // holder, never on rebind.
            inflate()
        }
        // The holder handles the click so it can pass on whichever item it has bound most
        // recently.
        viewHolder.itemView.setOnClickListener(viewHolder)
        return viewHolder
    }
}
