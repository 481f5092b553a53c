package com.galmetia.common.ui.message.view

import androidx.annotation.LayoutRes
import com.galmetia.common.ui.message.repository.MessageRepository

/**
 * Instances come only from Factory.create.
 */
class MessageFragmentBuilder<DataType : Any> private constructor(
    val repository: MessageRepository<DataType>,
    @LayoutRes val layoutResId: Int,
    val itemClickListener: DataListener<DataType>?
) {
    companion object Factory {
        fun <DataType : Any> create(
            repository: MessageRepository<DataType>,
            @LayoutRes itemLayoutResId: Int,
            itemClickListener: DataListener<DataType>?
        ) = MessageFragmentBuilder(repository, itemLayoutResId, itemClickListener)
    }

    /**
     * A new fragment on each read, as the pager asks for a new one whenever it makes a page again.
     */
    val fragment: MessageListFragment<DataType> get() = MessageListFragment(this)
}
