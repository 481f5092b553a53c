/*
 * Bundles one repository with the loading, error, new-message and list streams that
 * MessageViewModel keeps for it. The flag and list come straight from the repository when it is
 * added.
 */
package com.galmetia.common.ui.message.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galmetia.common.ui.message.repository.MessageRepository
import com.galmetia.common.ui.message.response.ApiResponse

data class FragmentLiveData<DataType>(
    val repo: MessageRepository<DataType>,
    val loading: MutableLiveData<Boolean?>,
    val error: MutableLiveData<String?>,
    val newMessageFlag: MutableLiveData<Boolean?>,
    val messageList: LiveData<ApiResponse<List<DataType>>>
)
