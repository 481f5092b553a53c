package app.scooter.cache

import androidx.lifecycle.LiveData
import app.maintenance.ScooterAbnormal

/**
 * Exposes the [ScooterAbnormal] entries of a scooter and allows removing them.
 */
interface AbnormalScooterSource {
    fun removeAbnormal(abnormal: ScooterAbnormal)
    /**
     * Observers receive the whole list on each change, not single entries.
     */
    val scooterAbnormalObservable: LiveData<List<ScooterAbnormal>>
}
