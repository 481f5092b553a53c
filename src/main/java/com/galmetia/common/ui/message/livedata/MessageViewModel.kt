/*
 * Tracks message repositories keyed by class name and runs their loads on the IO dispatcher within
 * the ViewModel's scope. addRepository must come first. It registers the entry and feeds the
 * repository's new-message flag into a combined flag, which is true when any repository's flag is
 * true. Each load posts loading true, posts the error text if it fails, and always posts loading
 * false when it ends.
 */
package com.galmetia.common.ui.message.livedata

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.log.AppLog
import com.galmetia.common.ui.message.repository.MessageRepository
import com.galmetia.common.ui.util.TAG
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MessageViewModel : ViewModel() {
    /**
     * Keyed by the repository's full runtime class name. A second repository of the same class
     * replaces the first entry here.
     */
    val repositories: HashMap<String, FragmentLiveData<*>> = HashMap()

    private val newMessageFlagLiveData: MediatorLiveData<Boolean?> =
        MediatorLiveData<Boolean?>().apply { value = false }
    val newMessageFlag: MediatorLiveData<Boolean?> get() = newMessageFlagLiveData

    private fun updateNewMessageFlag() {
        var resultFlag = false
        for (entry in repositories.entries.iterator()) {
            // Null flags, such as those left by clearRepository, are skipped. For example, flags
            // true, false and null combine to true.
            val repoNewMessageFlag = entry.value.newMessageFlag.value ?: continue
            resultFlag = resultFlag || repoNewMessageFlag
        }
        AppLog.debugTagged(TAG, "New message flag:$resultFlag")
        newMessageFlagLiveData.postValue(resultFlag)
    }

    /**
     * If no repository is registered under repoName, the job still runs, but the block finds
     * nothing and no loading or error is posted.
     */
    private fun launchDataLoad(repoName: String, block: suspend () -> Unit): Job {
        return viewModelScope.launch(
            context = Dispatchers.IO
        ) {
            try {
                AppLog.debugTagged(TAG, "launch operation.")
                repositories[repoName]?.loading?.postValue(true)
                block()
            } catch (error: Throwable) {
                error.printStackTrace()
                AppLog.debugTagged(TAG, "error: $error")
                repositories[repoName]?.error?.postValue(error.toString())
            } finally {
                AppLog.debugTagged(TAG, "finish operation.")
                // The finally step posts loading false even after a failure, so a failed load
                // shows its error text and also stops loading.
                repositories[repoName]?.loading?.postValue(false)
            }
        }
    }

    fun <DataType> addRepository(repo: MessageRepository<DataType>) {
        val liveData = FragmentLiveData(
            repo = repo,
            loading = MutableLiveData(false),
            error = MutableLiveData(),
            newMessageFlag = repo.flagNewMessage,
            messageList = repo.messageList
        )
        // Callers must pass this same class name as repoName to every other method.
        repositories[repo.javaClass.name] = liveData
        // Any change to this repository's flag makes the whole map be scanned again, so the
        // combined flag stays current.
        newMessageFlagLiveData.addSource(repo.flagNewMessage) {
            updateNewMessageFlag()
        }
    }

    /**
     * Remove some data from memory for the given repository.
     */
    fun clearRepository(repoName: String) {
        // These use value rather than postValue, so this must run on the main thread. Nulling the
        // flag also starts a rescan through its addSource.
        repositories[repoName]?.loading?.value = null
        repositories[repoName]?.error?.value = null
        repositories[repoName]?.newMessageFlag?.value = null
        repositories[repoName]?.repo?.resetResponse()
    }

    fun readAll(repoName: String): Job = launchDataLoad(repoName) {
        repositories[repoName]?.repo?.setAllRead()
    }

    /**
     * Starts one separate force-update job for each registered repository.
     */
    fun refreshAll() {
        repositories.forEach {
            updateMessageList(it.key, true)
        }
    }

    fun updateMessageList(repoName: String, isForceUpdate: Boolean): Job =
        launchDataLoad(repoName) {
            repositories[repoName]?.repo?.updateMessageList(isForceUpdate)
        }
}
