/*
 * Builds a ScooterAbnormalViewModel from the abnormal source and API service given at
 * construction.
 */
package com.galmetia.uilibgtc.landing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.api.ApiService
import app.scooter.cache.AbnormalScooterSource

@Suppress("UNCHECKED_CAST")
class ScooterAbnormalViewModelFactory(
    private val scooterAbnormalRepository: AbnormalScooterSource,
    val errorCodeDetailMap: ApiService) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class that ScooterAbnormalViewModel cannot be assigned to throws here, which keeps
        // the unchecked cast below from failing.
        if (!modelClass.isAssignableFrom(ScooterAbnormalViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
        return ScooterAbnormalViewModel(scooterAbnormalRepository, errorCodeDetailMap) as T
    }
}
