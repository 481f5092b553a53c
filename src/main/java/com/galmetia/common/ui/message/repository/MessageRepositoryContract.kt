package com.galmetia.common.ui.message.repository

/**
 * Data is not used here; it types the implementing repository.
 */
interface MessageRepositoryContract<Data> {

    /**
     * Change all item to be readed.
     */
    suspend fun setAllRead()
}
