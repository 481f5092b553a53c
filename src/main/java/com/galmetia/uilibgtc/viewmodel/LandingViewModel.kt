/*
 * Gathers scooter status from a GTU repository and a Bluetooth repository into one LiveData, and
 * splits it into per-field streams for the landing screen: trunk, battery, TPMS, scooter state,
 * sync time and connectivity. Both repository status streams go through onScooterStatusChange,
 * which publishes a new status only when StatusComparator reports a difference. Derived mediators
 * recompute whenever scooterStatus changes, and isBtSession decides which repository's location is
 * shown. updateScooterId resets all state when the scooter changes, and lifecycle callbacks stop
 * or restart the once-a-minute clock ticker.
 */
package com.galmetia.uilibgtc.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope
import com.galmetia.scooter.domain.valueobj.ScooterTPMSStatus
import com.galmetia.scooter.domain.valueobj.TPMSNoData
import com.galmetia.scooter.repository.BtRepository
import com.galmetia.scooter.repository.GtuRepository
import com.galmetia.shared.Resource
import com.galmetia.shared.domain.StatusComparator
import com.galmetia.shared.tickerFlow
import com.galmetia.shared.utils.DateUtils
import com.galmetia.contract.ContractRepository
import scooter.domain.FindScooterMode
import enums.ScooterState
import enums.TrunkState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import logging.Logger
import org.joda.time.DateTime
import status.ScooterStatus
import sync.Syncer
import valueobj.Battery
import valueobj.ConnectionState
import valueobj.ConnectionType
import app.maintenance.Location2
import valueobj.LockStatus
import valueobj.ObcState
import valueobj.RidingUsage
import valueobj.ScooterHealth

/**
 * Needs all three repositories at construction, because init subscribes to their LiveData at once.
 */
class LandingViewModel(
    private val gtuRepository: GtuRepository,
    private val btRepository: BtRepository,
    private val contractRepository: ContractRepository,
) : BaseViewModel(), LifecycleObserver {

    /**
     * Refreshed by the ticker job started in updateCurrentTime.
     */
    val currentTime = MutableLiveData<DateTime>(DateTime.now())
    /**
     * Single merged status; it starts as ScooterStatus.UNKNOWN, and every derived field below
     * reads from it.
     */
    val scooterStatus = MediatorLiveData<ScooterStatus>()
    /**
     * Raw device network flag; it changes only through setDeviceNetworkConnected.
     */
    private val deviceNetworkConnected = MutableLiveData<Boolean>(false)
    /**
     * Combines the BT link state, isBtSession and the device network flag through checkConnected.
     */
    val networkConnected = MediatorLiveData<Boolean>()
    /**
     * Mirrors gtuRepository.percentLiveData with no transformation.
     */
    val batteryPercent = MutableLiveData<Int>(0)
    private val _trunkState = MediatorLiveData<TrunkState?>()
    val trunkState: LiveData<TrunkState> = _trunkState as LiveData<TrunkState>
    private val _battery = MediatorLiveData<Battery?>()
    val battery: LiveData<Battery> = _battery as LiveData<Battery>
    /**
     * Starts as Normal; onObcRemove returns it to Normal from any other state.
     */
    val obcState = MutableLiveData<ObcState>(ObcState.Normal(DateTime.now()))
    /**
     * Pairs the latest battery with the latest OBC state, so a change to either one re-emits both.
     */
    val batteryObc = MediatorLiveData<Pair<Battery, ObcState>>()
    private val _health = MediatorLiveData<ScooterHealth?>()
    val health: LiveData<ScooterHealth?>
        get() = _health
    /**
     * Starts GOOD, while resetHealth sets it to UNKNOWN.
     */
    private val gtuHealth = MutableLiveData<ScooterHealth?>(ScooterHealth.GOOD)
    private val btHealth = MutableLiveData<ScooterHealth?>()
    private val _tpmsStatus = MediatorLiveData<ScooterTPMSStatus?>()
    val tpmsStatus: LiveData<ScooterTPMSStatus?>
        get() = _tpmsStatus
    private val tpmsPending = MutableLiveData<ScooterTPMSStatus?>()
    private val tpmsRetry = MutableLiveData<ScooterTPMSStatus?>()
    private val _lockStatus = MediatorLiveData<LockStatus>()
    val lockStatus: LiveData<LockStatus>
        get() = _lockStatus
    private val lockCommand = MutableLiveData<LockStatus?>()
    private val lockResult = MutableLiveData<LockStatus?>()
    private val _usage = MediatorLiveData<RidingUsage>()
    val usage: LiveData<RidingUsage>
        get() = _usage
    private val _scooterState = MediatorLiveData<ScooterState?>()
    val scooterState: LiveData<ScooterState> = _scooterState as LiveData<ScooterState>
    private val _lastSyncTime = MediatorLiveData<DateTime>()
    val lastSyncTime: LiveData<DateTime> = _lastSyncTime
    private val userLocation = MutableLiveData<Location2?>()
    private val _gtuLocation = MediatorLiveData<Location2?>()
    val gtuLocation: LiveData<Location2?> = _gtuLocation

    /**
     * Stays null until the first updateScooterId call, which makes that first call always reset
     * and refresh.
     */
    private var scooterId: String? = null
    /**
     * Holds the ticker coroutine, so it can be cancelled on background and replaced on restart.
     */
    private var currentTimeJob: Job? = null

    /**
     * Set by the lifecycle callbacks, so ON_RESUME restarts the ticker only after an ON_STOP.
     */
    private var isAppVisible = true

    /**
     * The repositories outlive this view model, so its forever observers are removed in onCleared.
     */
    private val foreverObservers = mutableListOf<Pair<LiveData<*>, Observer<*>>>()

    /**
     * Tracks btRepository.connectedLiveData and is cleared by resetConnected.
     */
    var btOperating = false
    var isBtSession = false
    /**
     * Always updated together with _gtuLocation in updateGtuLocation.
     */
    var lastGtuLocation: Location2? = null
        private set
    var syncState: Syncer.State = Syncer.State.NONE
    /**
     * Every assignment triggers refresh(), even when the value is unchanged.
     */
    var selectedName: String = ""
        set(value) {
            field = value
            refresh()
        }
    var isFirstLoad = true
    var isPendingSync = false
    /**
     * The default lambdas return false or null until a caller assigns its own.
     */
    var flagSupplier: (() -> Boolean) = { false }
    var locationSupplier: (() -> Location2?) = { null }
    var defaultFlagSupplier: (() -> Boolean) = { false }
    /**
     * Like selectedName, setting this logs the mode and calls refresh() each time.
     */
    var findScooterMode = FindScooterMode.NOT_SUPPORT
        set(value) {
            field = value
            Logger.debug(TAG, "FindScooterMode : $value")
            refresh()
        }

    /**
     * Each mediator gets an initial value before addSource, so observers see a defined value
     * before the first emission.
     */
    init {
        updateCurrentTime()
        scooterStatus.value = ScooterStatus.UNKNOWN

        // Both repository streams go through onScooterStatusChange, so a duplicate status from
        // either source is dropped.
        scooterStatus.addSource(gtuRepository.scooterStatusLiveData()) {
            Logger.debug(TAG, "GTU scooterStatus changed : $it")
            onScooterStatusChange(it)
        }

        scooterStatus.addSource(btRepository.scooterStatusLiveData()) {
            Logger.debug(TAG, "BT scooterStatus changed : $it")
            onScooterStatusChange(it)
        }

        Logger.debug(TAG, "init connected ${System.currentTimeMillis()}")

        // Recomputed when the device network flag or the status changes; a change to isBtSession
        // alone is not picked up until one of those emits.
        networkConnected.value = false
        networkConnected.addSource(deviceNetworkConnected) {
            Logger.debug(TAG, "Device network status ${if (it) "connected" else "disConnected"}")
            networkConnected.postValue(checkConnected(scooterStatus.value, isBtSession, it))
        }
        // Example: status is GTU-connected, isBtSession is true and the device is online, so
        // checkConnected returns true through its second branch.
        networkConnected.addSource(scooterStatus) {
            networkConnected.postValue(checkConnected(it, isBtSession, deviceNetworkConnected.value == true))
        }

        // The source callbacks use postValue, so derived values reach observers on a later
        // main-thread dispatch, not in the same call.
        _trunkState.value = TrunkState.UNKNOWN
        _trunkState.addSource(scooterStatus) {
            Logger.debug(TAG, "update trunk status by ScooterStatus change")
            _trunkState.postValue(it.trunkState)
        }

        _battery.value = Battery.Unknown
        _battery.addSource(scooterStatus) {
            Logger.debug(TAG, "update battery status by ScooterStatus change")
            _battery.postValue(it.battery)
        }

        // Local variables hold the latest battery and OBC state across both source callbacks,
        // starting at Unknown and Normal.
        var battery: Battery = Battery.Unknown
        var obcState: ObcState = ObcState.Normal(DateTime.now())
        // This references the public battery LiveData, not the local variable of the same name.
        batteryObc.addSource(this@LandingViewModel.battery) {
            battery = it
            batteryObc.value = battery to obcState
        }
        batteryObc.addSource(this@LandingViewModel.obcState) {
            obcState = it
            batteryObc.value = battery to obcState
        }

        _tpmsStatus.value = TPMSNoData
        _tpmsStatus.addSource(scooterStatus) {
            Logger.debug(TAG, "update TPMSStatus by ScooterStatus change")
            _tpmsStatus.postValue(it.tpmsStatus)
        }

        // The wrapper from the contract repository is skipped when null, and its value is posted
        // otherwise.
        _usage.addSource(contractRepository.getUsageLiveData()) {
            if(it != null) {
                _usage.postValue(it.value)
            }
        }

        _scooterState.value = ScooterState.UNKNOWN
        _scooterState.addSource(scooterStatus) {
            Logger.debug(TAG, "update scooterState by ScooterStatus change")
            _scooterState.postValue(it.scooterState)
        }

        _lastSyncTime.value = DateUtils.EMPTY_TIME
        _lastSyncTime.addSource(scooterStatus) {
            Logger.debug(TAG, "update lastSyncTime by ScooterStatus change")
            _lastSyncTime.postValue(it.lastSyncTime)
        }

        Logger.debug(TAG, "init ${System.currentTimeMillis()}")
        // Registered without a lifecycle owner, so these observers receive updates no matter what
        // state the UI is in, until the view model is cleared.
        scooterStatus.observeUntilCleared {
            Logger.debug(TAG, "onScooterStatus changed : $it")
        }

        btRepository.connectedLiveData().observeUntilCleared {
            btOperating = it.value
        }

        // Health, lock status and BT location are wired after scooterStatus, because their sources
        // are separate repository streams.
        initHealth()
        initLockStatus()
        observeBtLocation()
        // GTU location results go through handleGtuLocationResult, which applies them only during
        // a BT session.
        gtuRepository.locationLiveData().observeUntilCleared {
            handleGtuLocationResult(it)
        }

        gtuRepository.percentLiveData().observeUntilCleared {
            batteryPercent.postValue(it)
        }
    }

    /**
     * Only Success or Cached results update the location, so other Resource states leave the last
     * value in place.
     */
    private fun handleGtuLocationResult(result: Resource<Location2>){
        Logger.debug(TAG, "handleGtuLocationResult $result")
        // This is the reverse of observeBtLocation, which applies BT locations only when
        // isBtSession is false.
        if(!isBtSession) return
        when(result){
            is Resource.Success,
            is Resource.Cached -> updateGtuLocation(result.data)
        }
    }

    /**
     * Health comes from the BT repository's wrapped value, and the btHealth source callback does
     * nothing.
     */
    private fun initHealth(){
        _health.value = ScooterHealth.UNKNOWN
        _health.addSource(btRepository.healthLiveData()) {
            _health.postValue(it.value)
        }
        _health.addSource(btHealth) { }
    }

    /**
     * Sets the value synchronously, unlike the other mediators, so lock status is current within
     * the same callback.
     */
    private fun initLockStatus(){
        _lockStatus.value = LockStatus.Unknown
        _lockStatus.addSource(btRepository.lockStatusLiveData()) {
            _lockStatus.value = it.value
        }
        _lockStatus.addSource(lockResult){ }
    }

    private fun observeBtLocation(){
        btRepository.locationLiveData().observeUntilCleared {
            Logger.debug(TAG, "btRepository locationLiveData onChanged : $it")
            if(!isBtSession) updateGtuLocation(it.value)
        }
    }

    /**
     * The comparison runs in viewModelScope, and the result is posted, so the value changes only
     * after the coroutine runs.
     */
    private fun onScooterStatusChange(newStatus: ScooterStatus) {
        viewModelScope.launch {
            Logger.debug(TAG, "onScooterStatusChange newStatus => $newStatus")
            Logger.debug(TAG, "onScooterStatusChange originStatus => ${scooterStatus.value}")
            // With no current status, diff defaults to true, so the first status is always
            // published.
            val diff = scooterStatus.value?.let {
                StatusComparator.isDifferent(it, newStatus)
            } ?: true
            if (diff) {
                scooterStatus.postValue(newStatus)
            }
        }
    }

    /**
     * Clears isBtSession first, then clears both repositories and returns every field to its empty
     * state, ending with an UNKNOWN status.
     */
    private fun resetData() {
        Logger.debug(TAG, "resetData")
        isBtSession = false
        clearGtuData()
        clearBtData()
        // Briefly set to null, then to UNKNOWN by resetTrunkState a few lines later.
        _trunkState.value = null
        resetConnected()
        resetTrunkState()
        resetBattery()
        resetHealth()
        resetTpms()
        resetLockStatus()
        resetUsage()
        _lastSyncTime.value = DateUtils.EMPTY_TIME
        updateGtuLocation(null)
        // Posted rather than set, so the mediators recompute from UNKNOWN on the next dispatch.
        scooterStatus.postValue(ScooterStatus.UNKNOWN)
    }

    /**
     * Resets obcState to Normal with a new timestamp, so batteryObc re-emits Unknown paired with
     * Normal.
     */
    private fun resetBattery() {
        _battery.value = Battery.Unknown
        val time = DateTime.now()
        obcState.value = ObcState.Normal(time)
    }

    private fun clearBtData() {
        btRepository.clearData()
    }

    private fun resetConnected() {
        networkConnected.value = false
        btOperating = false
    }

    private fun resetHealth() {
        gtuHealth.value = ScooterHealth.UNKNOWN
        btHealth.value = ScooterHealth.UNKNOWN
        _health.value = ScooterHealth.UNKNOWN
    }

    private fun clearGtuData() {
        gtuRepository.reset()
    }

    private fun resetLockStatus() {
        lockCommand.value = LockStatus.Unknown
        lockResult.value = LockStatus.Unknown
        _lockStatus.value = LockStatus.Unknown
    }

    private fun resetTpms() {
        tpmsPending.value = null
        tpmsRetry.value = null
        _tpmsStatus.value = null
    }

    private fun resetTrunkState() {
        _trunkState.value = TrunkState.UNKNOWN
    }

    private fun resetUsage() {
        _usage.value = RidingUsage.Empty(null)
    }

    /**
     * Cancels any earlier job first, so only one ticker posts the current time.
     */
    private fun updateCurrentTime() {
        currentTimeJob?.cancel()
        currentTimeJob = viewModelScope.launch {
            tickerFlow(this, 1, 1, TimeUnit.MINUTES).map {
                DateTime.now()
            }.onEach {
                currentTime.postValue(it)
            }.collect()
        }
    }

    // Connected directly over BT, or through the network when the session allows it
    private fun checkConnected(
        status: ScooterStatus?,
        btSession: Boolean,
        deviceConnected: Boolean
    ) = ((status != null && ConnectionType.BT == status.connectionType && ConnectionState.CONNECTED == status.connectionState) || (btSession && deviceConnected))

    /**
     * Re-wraps the current battery's level and time as a Bt or a Gtu variant, chosen by
     * isBtSession, and returns Unknown when there is no status or battery.
     */
    private fun currentBattery(): Battery =
        scooterStatus.value?.battery?.let {
            if (isBtSession) Battery.Bt(it.level, it.time) else Battery.Gtu(it.level, it.time)
        } ?: Battery.Unknown


    /**
     * Does nothing while obcState is already Normal; otherwise it resets the state and republishes
     * the status with a new battery.
     */
    fun onObcRemove(battery: Battery?) {
        Logger.debug(TAG, "onObcRemove ")
        obcState.value?.takeUnless {
            it is ObcState.Normal
        }?.let {
            val time = DateTime.now()
            obcState.postValue(ObcState.Normal(time))
            // Example: with battery null during a GTU session and a battery at level 50, the
            // status is copied with Gtu(50, time), and lastSyncTime and updateTime are set to now.
            scooterStatus.value?.let { status ->
                val newBattery = battery ?: currentBattery()
                val lastSyncTime = DateTime.now()
                val updateTime = DateTime.now()
                val newStatus = status.copy(battery = newBattery, lastSyncTime = lastSyncTime, updateTime = updateTime)
                scooterStatus.postValue(newStatus)
            }
        }
    }

    /**
     * Only forwards the state to btRepository; connectivity changes come back through the status
     * stream.
     */
    fun setBtConnected(connected: Boolean) {
        Logger.debug(TAG, "setBtConnected $connected")
        btRepository.setConnectionState(ConnectionState.fromBoolean(connected))
    }

    /**
     * Posts only when the value differs from the one currently stored, to avoid redundant
     * recomputation of networkConnected.
     */
    fun setDeviceNetworkConnected(connected: Boolean) {
        Logger.debug(TAG, "setDeviceNetworkConnected origin<${deviceNetworkConnected.value}> new<${connected}>")
        if(deviceNetworkConnected.value != connected){
            deviceNetworkConnected.postValue(connected)
        }
    }

    /**
     * Resets only when the stored id is null or does not contain the new id as a substring, so
     * repeating the same id keeps all state.
     */
    fun updateScooterId(id: String) {
        if (scooterId == null || scooterId?.contains(id) == false) {
            scooterId = id
            resetData()
            refresh()
        }
    }

    fun syncAllByBT() {
        Logger.debug(TAG, "syncAllByBT")
        btRepository.syncAll(true)
    }

    /**
     * Stores the sync parameters before asking the repository to refresh with the same arguments.
     */
    fun syncGtuInfo(scooterId: String, token: String, forceUpdate: Boolean) {
        Logger.debug(TAG, "syncGtuInfo : scooterId< $scooterId>, is force update< $forceUpdate>")
        gtuRepository.storeSyncParams(scooterId, token, forceUpdate)
        gtuRepository.refreshGtuInfo(scooterId, token, forceUpdate)
    }

    fun updateLastUserLocation(location: Location2?){
        Logger.debug(TAG, "updateLastUserLocation $location")
        userLocation.postValue(location)
    }

    /**
     * The only place that updates both lastGtuLocation and _gtuLocation; it sets the value
     * synchronously and accepts null to clear it.
     */
    fun updateGtuLocation(location: Location2?){
        lastGtuLocation = location
        _gtuLocation.value = location
    }

    /**
     * Stops the clock while the app is in the background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        currentTimeJob?.cancel()
        isAppVisible = false
    }

    /**
     * Restarts the ticker only if ON_STOP ran before, because the check on isAppVisible skips the
     * very first resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppForegrounded() {
        if (!isAppVisible) {
            isAppVisible = true
            updateCurrentTime()
        }
    }

    private fun <T> LiveData<T>.observeUntilCleared(observer: Observer<T>) {
        foreverObservers.add(this to observer)
        observeForever(observer)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCleared() {
        foreverObservers.forEach { (data, observer) -> (data as LiveData<Any?>).removeObserver(observer as Observer<Any?>) }
        super.onCleared()
    }

    companion object {
        private const val TAG = "LandingViewModel"
    }
}
