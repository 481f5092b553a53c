/*
 * Builds a LandingViewModel from the three repositories given at construction, for use with a
 * ViewModelProvider.
 */
package com.galmetia.uilibgtc.landing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galmetia.contract.ContractRepository
import app.scooter.cache.ScooterDataStore
import app.scooter.cache.ScooterStatusViewModel

@Suppress("UNCHECKED_CAST")
class GtuViewModelFactory(
    private val gtuRepository: ScooterStatusViewModel,
    private val btRepository: ScooterDataStore,
    private val contractRepository: ContractRepository
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        // This passes only when LandingViewModel is assignable to the requested class, and any
        // other request throws, so the unchecked cast below holds.
        if (!modelClass.isAssignableFrom(LandingViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
        return LandingViewModel(gtuRepository,btRepository, contractRepository) as T
    }
}
