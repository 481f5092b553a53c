/*
 * Holds one row, sets its item as the binding's variable and hands that item to the optional
 * listener on click.
 */
package com.galmetia.common.ui.message.view

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galmetia.common.ui.binding.StubLayoutBinding
import com.galmetia.common.ui.util.createLogTag

internal class MessageViewHolder<DataType>(
    private val binding: StubLayoutBinding,
    private val listener: DataListener<DataType>?,
) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

    /**
     * This is the last item passed to bind, or null after a placeholder.
     */
    private var item: DataType? = null

    fun bind(data: DataType?) {
        if (data == null)
            Log.e(createLogTag(this), "Message is null.")
        this.item = data;
        // With null data the binding variable keeps the previous item, while the stored item
        // becomes null.
        data?.apply {
            binding.setViewModel(this)
        }
        // Bindings apply at once, so a reused row does not briefly show its old values.
        binding.executePendingBindings()
    }

    override fun onClick(view: View?) {
        // The cast is unchecked, so a null item reaches onData as null.
        @Suppress("UNCHECKED_CAST")
        listener?.onData(item as DataType)
    }
}
