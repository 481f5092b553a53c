package com.galmetia.common.ui.message.view

import androidx.annotation.LayoutRes
import com.galmetia.common.ui.message.repository.MessageRepository

/**
 * Instances come only from Factory.create, so the fragment below is built exactly once per
 * builder.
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
     * Created eagerly with this builder, so each builder owns exactly one fragment instance and
     * reuses it.
     */
    val fragment: MessageListFragment<DataType> = MessageListFragment(this)
}
