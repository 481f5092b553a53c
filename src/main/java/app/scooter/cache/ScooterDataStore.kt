/*
 * Keeps the latest known scooter state (battery, TPMS report, maintenance, connection, trunk,
 * location, faults, pairing and more) as timestamped Resource values, one ResourceLiveData source
 * per topic. Writers push updates through the open set methods, which post the value, and readers
 * observe the matching LiveData getters. resetData overwrites every source at once with a default,
 * all stamped with one shared time. The class is abstract and leaves the ScooterStatusCallbacks
 * hooks (refresh, startUpdates, stopUpdates) to subclasses.
 */
package app.scooter.cache

import androidx.lifecycle.LiveData
import app.maintenance.BatteryInfo
import app.maintenance.HealthStatus
import app.maintenance.InvalidTpmsReport
import app.maintenance.Location2
import app.maintenance.MaintenanceInfo
import app.maintenance.Resource
import app.maintenance.ResourceLiveData
import app.maintenance.TpmsReport
import app.util.asLiveData
import app.util.getTag
import app.log.AppLog
import scooter.domain.LockState
import org.joda.time.DateTime

abstract class ScooterDataStore : ScooterStatusCallbacks {

    /**
     * Each source is private and paired with the form returned by asLiveData(). The getters hand
     * out that form, typed as plain LiveData, so outside code can write only through the set
     * methods.
     */
    private val batteryChangeSource = ResourceLiveData<BatteryInfo>()
    private val batteryLive: LiveData<Resource<BatteryInfo>> = batteryChangeSource.asLiveData()

    /**
     * Kept apart from batteryChangeSource: setBattery feeds the battery getter, setBatteryStatus
     * feeds batteryStatus, and the two never share values.
     */
    private val batteryStatusSource = ResourceLiveData<BatteryInfo>()
    private val batteryStatusLive: LiveData<Resource<BatteryInfo>> =
        batteryStatusSource.asLiveData()

    private val tpmsSource = ResourceLiveData<TpmsReport>()
    private val tpmsLive: LiveData<Resource<TpmsReport>> = tpmsSource.asLiveData()

    private val mileageSource = ResourceLiveData<Long>().also { it.asLiveData() }

    private val maintenanceSource = ResourceLiveData<MaintenanceInfo>()
    private val maintenanceLive: LiveData<Resource<MaintenanceInfo>> = maintenanceSource.asLiveData()

    private val lockedSource = ResourceLiveData<Boolean>().also { it.asLiveData() }

    private val resetFlagSource = ResourceLiveData<Boolean>().also { it.asLiveData() }

    private val connectedSource = ResourceLiveData<Boolean>()
    private val connectedLive: LiveData<Resource<Boolean>> = connectedSource.asLiveData()

    private val trunkSource = ResourceLiveData<LockState>()
    private val trunkLive: LiveData<Resource<LockState>> = trunkSource.asLiveData()

    private val locationSource = ResourceLiveData<Location2>()
    private val locationLive: LiveData<Resource<Location2>> = locationSource.asLiveData()

    private val faultSource = ResourceLiveData<HealthStatus>()
    private val faultLive: LiveData<Resource<HealthStatus>> = faultSource.asLiveData()

    private val pairedSource = ResourceLiveData<Boolean>()
    private val pairedLive: LiveData<Resource<Boolean>> = pairedSource.asLiveData()


    /**
     * Returns battery change related data of the scooter.
     *
     * @return [LiveData] containing battery change related data of the scooter.
     */
    val battery: LiveData<Resource<BatteryInfo>>
        get() = batteryLive

    /**
     * Returns the connection state of the scooter.
     *
     * @return [LiveData] containing the connection state of the scooter.
     */
    val connected: LiveData<Resource<Boolean>>
        get() = connectedLive

    /**
     * Returns the location of the scooter.
     *
     * @return [LiveData] containing the current location of the scooter.
     */
    val location: LiveData<Resource<Location2>>
        get() = locationLive

    /**
     * Returns the maintenance information of the scooter.
     *
     * @return [LiveData] containing maintenance information of the scooter.
     */
    val maintenanceInfo: LiveData<Resource<MaintenanceInfo>>
        get() = maintenanceLive

    /**
     * Pairing state; resetData sets it to false until setPairedState posts a new value.
     */
    val pairedState: LiveData<Resource<Boolean>>
        get() = pairedLive


    /**
     * Returns the battery status of the scooter.
     *
     * @return [LiveData] containing the battery status of the scooter.
     */
    val batteryStatus: LiveData<Resource<BatteryInfo>>
        get() = batteryStatusLive

    /**
     * Latest HealthStatus; HealthStatus.UNKNOWN after resetData.
     */
    val scooterFault: LiveData<Resource<HealthStatus>>
        get() = faultLive

    /**
     * TPMS report; resetData puts an InvalidTpmsReport here.
     */
    val tpmsStatus: LiveData<Resource<TpmsReport>>
        get() = tpmsLive

    /**
     * Returns the trunk state of the scooter.
     *
     * @return [LiveData] containing the trunk data of the scooter.
     */
    val trunkState: LiveData<Resource<LockState>>
        get() = trunkLive

    /**
     * Writes through value rather than postValue, so the defaults are in place as soon as this
     * returns; LiveData accepts such direct writes only on the main thread. Every source gets the
     * same snapTime, so all defaults carry one identical timestamp.
     */
    open fun resetData() {
        AppLog.debugTagged(getTag(this), "resetData")
        val snapTime = DateTime.now()
        batteryChangeSource.value = Resource(
            BatteryInfo.NoBatteryData(
                true
            ), snapTime
        )
        batteryStatusSource.value = Resource(
            BatteryInfo.NoBatteryData(
                true
            ), snapTime
        )
        tpmsSource.value = Resource(
            InvalidTpmsReport(),
            snapTime
        )
        // Mileage resets to -1L, the locked flag to true and the reset flag to false.
        mileageSource.value = Resource(-1L, snapTime)
        maintenanceSource.value = Resource(
            MaintenanceInfo.NoData,
            snapTime
        )
        lockedSource.value = Resource(true, snapTime)
        resetFlagSource.value = Resource(false, snapTime)
        // Connection and pairing default to false, trunk and health to UNKNOWN, and location to a
        // default-constructed Location2.
        connectedSource.value = Resource(false, snapTime)
        trunkSource.value = Resource(LockState.UNKNOWN, snapTime)
        locationSource.value = Resource(Location2(), snapTime)
        faultSource.value = Resource(HealthStatus.UNKNOWN,  snapTime)
        pairedSource.value = Resource(false, snapTime)
    }

    /**
     * Posts rather than sets, so callers may be on any thread; the value reaches observers later
     * on the main thread. A post made just before resetData can still land after it and replace
     * the default, and if several posts arrive before dispatch, observers see only the last.
     */
    open fun setBattery(battery: Resource<BatteryInfo>) {
        batteryChangeSource.postValue(battery)
    }

    open fun setBatteryStatus(battery: Resource<BatteryInfo>) {
        batteryStatusSource.postValue(battery)
    }

    open fun setConnected(isConnected: Resource<Boolean>) {
        connectedSource.postValue(isConnected)
    }

    open fun setMileage(currentMileageDistance: Resource<Long>) {
        mileageSource.postValue(currentMileageDistance)
    }

    open fun setLocation(location: Resource<Location2>) {
        locationSource.postValue(location)
    }

    open fun setLocked(isLocked: Resource<Boolean>) {
        lockedSource.postValue(isLocked)
    }

    open fun setMaintenanceInfo(maintenanceInfo: Resource<MaintenanceInfo>) {
        maintenanceSource.postValue(maintenanceInfo)
    }

    open fun setPairedState(pairedState: Resource<Boolean>) {
        pairedSource.postValue(pairedState)
    }

    open fun setScooterFault(scooterFault: Resource<HealthStatus>) {
        faultSource.postValue(scooterFault)
    }

    open fun setTpmsStatus(tpmsStatus: Resource<TpmsReport>) {
        tpmsSource.postValue(tpmsStatus)
    }

    /**
     * Like the other setters, passes the Resource through unchanged, keeping the caller's
     * timestamp.
     */
    open fun setTrunkState(trunkState: Resource<LockState>) {
        trunkSource.postValue(trunkState)
    }
}
