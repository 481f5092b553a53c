/*
 * Checks whether the patch resource for the current scooter is present, downloads it when needed,
 * and publishes Available or Unavailable through state. validateResource records the scooter id,
 * marks the check Processing and launches one IO coroutine that picks a path, maps the download
 * result to a state and posts it. A new scooter id cancels the running job and calls start on the
 * provider again, while repeat calls for the same scooter are ignored until the running check
 * ends. A successful download calls refresh with null on the Refreshable.
 */
package com.galmetia.uilibgtc.landing

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.download.resource.DownloadResult
import app.download.resource.DownloadTask
import app.download.resource.Resource
import app.download.resource.ResourceRepository
import app.log.AppLog
import com.galmetia.uilibgtc.landing.ResourceState.Available
import com.galmetia.uilibgtc.landing.ResourceState.Unavailable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ScooterResViewModel<in ResInfo : Any, PatchFile>(
    private val customizedMgr: Refreshable<ResInfo>,
    private val resourceProvider: DownloadTask<PatchFile>
)   : ObservableViewModel() {

    private var syncJob: Job? = null

    /**
     * These properties are read from the provider once, at construction.
     */
    val defaultPatchFile : PatchFile?  = resourceProvider.output
    val fallbackPatchFile : PatchFile? = resourceProvider.file



    /**
     * The state starts Unavailable and returns to it on every scooter change.
     */
    private val resourceState = MutableLiveData(ResourceState.Unavailable)
    val state : LiveData<ResourceState> = resourceState

    fun getResourceVersion(): Int {
        return resourceProvider.progress
    }

    /**
     * state for resource checking routine
     */
    enum class ProcessState { Idle, Processing }

    private var processState: ProcessState = ProcessState.Idle
    /**
     * The id stays empty until the first sync, and an empty id means there is no earlier scooter
     * to compare against.
     */
    private var scooterId = ""//set when start validation


    fun validateResource(resourceInfo: Resource?) {
        AppLog.debugWithPrefix(TAG, "validateResource", "start state: $processState, resource state: ${state.value}, scooter id:${resourceInfo?.scooterId}")

        if (resourceInfo == null) {
            AppLog.debugWithPrefix(TAG, "validateResource", "scooter resource data is null")
            return
        }

        // This is checked before the Processing guard so that a scooter switch interrupts a
        // running check instead of being ignored.
        if(!TextUtils.isEmpty(scooterId) && resourceInfo.scooterId != scooterId){
            AppLog.debugWithPrefix(
                TAG,
                "validateResource",
                "scooter is changed (${scooterId} -> ${resourceInfo.scooterId}), force trigger sync.")
            reset()
            syncJob = syncResource(resourceInfo)
            return
        }

        if(processState == ProcessState.Processing){
            AppLog.debugWithPrefix(TAG, "validateResource", "check state: $processState, return.")
            return
        }


        syncJob = syncResource(resourceInfo)

    }

    /**
     * This must run on the main thread because it sets LiveData with setValue, so validateResource
     * must be called there when the scooter changes.
     */
    private fun reset(){
        syncJob?.cancel()
        resourceProvider.start()

        resourceState.value = ResourceState.Unavailable
        processState =  ProcessState.Idle
    }



    //for patch files
    private fun syncResource(resourceInfo : Resource) : Job {
        // These are set synchronously before launching, so a second validateResource for the same
        // scooter sees Processing and returns.
        scooterId = resourceInfo.scooterId
        processState = ProcessState.Processing
        return viewModelScope.launch ( Dispatchers.IO ) {

            val finalState = if (resourceProvider.isFinished) {
                AppLog.debugWithPrefix(TAG, "syncResource", "find new resource (assets)")
                resolveWithCachedInfo(resourceInfo)
            } else {
                checkExist(resourceInfo)
            }
            // A job cancelled by reset still finishes its blocking work, but then skips posting,
            // so a result for the previous scooter cannot overwrite the new state or its
            // processState.
            if (!isActive) return@launch
            resourceState.postValue(finalState)
            AppLog.debugWithPrefix(TAG, "syncResource", "finial state resource: $finalState")

            processState =  ProcessState.Idle
            AppLog.debugWithPrefix(TAG, "syncResource", "end process")

        }
    }





    private fun checkExist(resourceInfo: Resource): ResourceState {
        return if(resourceProvider.isPatchResourceDownloaded(resourceInfo)) {
            AppLog.debugWithPrefix(TAG,"checkExist", "obb is exist, state: Available")
            Available
        }else{
            triggerDownload(resourceInfo)
        }
    }

    /**
     * Prefers the provider's cached resource over the incoming one, and without it falls back to
     * the existence check for resourceInfo.
     */
    private fun resolveWithCachedInfo(resourceInfo: Resource): ResourceState {
        return resourceProvider.resource?.let {
            triggerDownload(it)
        } ?: run {
            checkExist(resourceInfo)
        }
    }

    private fun triggerDownload(resourceInfo: Resource): ResourceState {
        AppLog.debugWithPrefix(TAG,"triggerDownload", "startDownload scooter resource")
        val checkResult = checkAndRefresh(resourceInfo)
        return when(checkResult){
            DownloadResult.Ready -> Available
            DownloadResult.FileError -> Unavailable
            // Only a URL failure gets a second attempt, and FileError is final.
            DownloadResult.UrlUnavailable -> retryWithNewUrl()
        }
    }

    /**
     * Makes one retry with the provider's resource, and any result other than Ready, including
     * another UrlUnavailable, ends as Unavailable, so there is no loop.
     */
    private fun retryWithNewUrl(): ResourceState{
        AppLog.debugWithPrefix(TAG,"secondDownload", "server unavailable,  update url and try again.")
        return resourceProvider.resource?.let {
            val result = checkAndRefresh(it)
            if (result == DownloadResult.Ready) Available else Unavailable
        } ?: Unavailable
    }

    private fun checkAndRefresh(resourceInfo: Resource): DownloadResult {
        return ResourceRepository.download(resourceInfo).also {
            if (it == DownloadResult.Ready){
                // This runs on the IO dispatcher, so the refresh callback is invoked off the main
                // thread.
                customizedMgr.refresh(null)
            }
        }
    }

    companion object {
        private const val TAG = "ScooterResViewModel"
    }

}
