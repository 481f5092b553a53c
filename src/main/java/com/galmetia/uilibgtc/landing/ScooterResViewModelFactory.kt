/*
 * Builds a ScooterResViewModel with the given Refreshable and download task, passing their type
 * parameters through.
 */
package com.galmetia.uilibgtc.landing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.download.resource.DownloadTask

@Suppress("UNCHECKED_CAST")
class ScooterResViewModelFactory<ResInfo: Any, PatchFile>(
    private val customizedMgr: Refreshable<ResInfo>,
    private val resourceProvider: DownloadTask<PatchFile>
) : ViewModelProvider.Factory {
    override fun <T: ViewModel> create(modelClass: Class<T>): T {

        // Requests for classes that ScooterResViewModel is not assignable to throw here, before
        // the unchecked cast.
        if (!modelClass.isAssignableFrom(ScooterResViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
        return ScooterResViewModel(customizedMgr,  resourceProvider) as T
    }
}
