package com.galmetia.common.ui.message.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import com.galmetia.common.ui.message.response.ApiResponse

abstract class MessageRepository<Data> : MessageRepositoryContract<Data> {

    /**
     * MessageViewModel observes this for the combined flag and writes null into it on clear.
     */
    abstract val flagNewMessage: MutableLiveData<Boolean?>

    abstract val itemDiff: DiffUtil.ItemCallback<Data>

    /**
     * MessageViewModel passes this instance straight into FragmentLiveData.
     */
    abstract val messageList: LiveData<ApiResponse<List<Data>>>

    /**
     * Tab representive tag name
     */
    open val tabLabelName: String
        get() = "Default"

    /**
     * Reset the response data.
     *
     * The function would be called from ViewModel,
     * when the repository is cleared.
     */
    abstract fun resetResponse()

    /**
     * Update newest message list.
     */
    abstract suspend fun updateMessageList(isForceUpdate: Boolean = false)
}
