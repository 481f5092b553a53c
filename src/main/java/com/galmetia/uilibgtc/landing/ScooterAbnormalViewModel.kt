/*
 * Keeps a LiveData list of scooter abnormals from the last 12 hours, filtered from the
 * repository's stream, and answers message and severity lookups through the API service. The
 * window is applied only when the source emits, so items that age past it stay until the next
 * emission.
 */
package com.galmetia.uilibgtc.landing

import androidx.lifecycle.MediatorLiveData
import app.api.ApiService
import app.log.AppLog
import app.maintenance.ScooterAbnormal
import app.scooter.cache.AbnormalScooterSource
import app.util.getTag
import org.joda.time.DateTime

class ScooterAbnormalViewModel(
    private val scooterAbnormalRepository: AbnormalScooterSource,
    private val errorCodeDetailMap: ApiService) : ObservableViewModel() {

    val abnormalList = MediatorLiveData<List<ScooterAbnormal>>()

    /**
     * -1 is the value that resetSelectedIndex restores.
     */
    var selectedIndex: Int=  -1

    init {
        // Seeds the list right away, since addSource delivers values only while the mediator has
        // active observers.
        scooterAbnormalRepository.scooterAbnormalObservable.value?.let { rawList ->
            val removedList = rawList.filter { isWithinNotifyWindow(it) }.toList()
            abnormalList.value = removedList
        }

        abnormalList.addSource(scooterAbnormalRepository.scooterAbnormalObservable) {
            val removedList = it.filter { item -> isWithinNotifyWindow(item)  }.toList()
            abnormalList.setValue(removedList)
        }

    }

    fun resetSelectedIndex(){
        selectedIndex =  -1
    }

    fun getAbnormalBannerMessage(scooterAbnormal: ScooterAbnormal): String {
        AppLog.debugTagged(getTag(this), "getAbnormalBannerMessage $scooterAbnormal")
        return errorCodeDetailMap.getServerMessage(scooterAbnormal)
    }

    fun getAbnormalType(scooterAbnormal: ScooterAbnormal): ScooterAbnormal.Severity {
        AppLog.debugTagged(getTag(this), "getAbnormalType $scooterAbnormal")
        return errorCodeDetailMap.getDetails(scooterAbnormal)
    }

    fun removeWarningLearningCard(scooterAbnormal: ScooterAbnormal) {
        AppLog.debugTagged(getTag(this), "removeWaringLearningCard $scooterAbnormal")
        // ScooterError items are never removed here, and other kinds are removed in the
        // repository, so this list changes only when that source next emits.
        if(scooterAbnormal !is ScooterAbnormal.ScooterError) scooterAbnormalRepository.removeAbnormal(scooterAbnormal)
    }

    fun isAbnormalAfter(scooterAbnormal: ScooterAbnormal, afterDataTime: DateTime): Boolean {
        return scooterAbnormal.dateTime.isAfter(afterDataTime)
    }

    /**
     * For example, at 20:00 the cutoff is 08:00, so an abnormal at 08:01 is kept and one at
     * exactly 08:00 is dropped because isAfter is strict.
     */
    fun isWithinNotifyWindow(scooterAbnormal: ScooterAbnormal): Boolean {
        // only abnormals from the last hours are shown as cards
        val caredAbnormalTime = 12

        return isAbnormalAfter(scooterAbnormal,
            DateTime.now().minusHours(caredAbnormalTime.toInt()))
    }
}
