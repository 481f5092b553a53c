/*
 * Merges scooter status from a GTU source (ScooterStatusViewModel), a BT source (ScooterDataStore)
 * and contract usage into LiveData that the landing screen observes. For each kind of data
 * (connection, trunk, battery, TPMS, scooter state, location, sync time), per-source
 * MutableLiveData feed a MediatorLiveData. That mediator chooses between sources by comparing
 * timestamps with isTimeAfter and by checking the gtuActive flag. Repository LiveData is observed
 * forever from init through observeUntilCleared and detached again in onCleared. setScooterId with
 * a new id runs resetData, which clears both repositories and every merged value before the next
 * scooter's data arrives.
 */
package com.galmetia.uilibgtc.landing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.galmetia.contract.ContractRepository
import app.scooter.cache.ScooterDataStore
import app.scooter.cache.ScooterStatusViewModel
import app.maintenance.BatteryCharge
import app.maintenance.BatteryInfo
import app.maintenance.HealthStatus
import app.maintenance.Location2
import app.maintenance.MaintenanceInfo
import app.maintenance.ObcAbnormal
import app.maintenance.TpmsReport
import app.maintenance.TpmsStatus
import app.maintenance.Usage
import app.maintenance.ZeroTpmsReport
import app.maintenance.Resource
import app.util.findByCode
import app.log.AppLog
import scooter.domain.LockState
import scooter.domain.FindScooterMode
import scooter.domain.ScooterEvent
import app.util.ticker
import app.util.toType
import app.util.Outcome
import com.galmetia.uilibgtc.view.adapter.ControlBarAdapter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import org.joda.time.DateTime
import java.util.concurrent.TimeUnit

/**
 * All three repositories are observed with observeForever during construction, so the view model
 * must be created on the main thread, as LiveData requires for that call.
 */
class LandingViewModel(
    private val gtuRepository: ScooterStatusViewModel,
    private val btRepository: ScooterDataStore,
    private val contractRepository: ContractRepository
) : ObservableViewModel() {

    // Internal state
    private var currentLocation: Location2? = null
    /**
     * Holds the last id passed to setScooterId; it starts null, so the first call always triggers
     * resetData.
     */
    private var scooterId: String? = null
    /**
     * While true, BT trunk and non-charging BT battery values must be newer than gtuSnapTime to
     * apply; while false, GTU battery data and GTU location results are ignored. resetData clears
     * it before any other reset.
     */
    private var gtuActive: Boolean = false
    /**
     * Mirrors btRepository.pairedState through setBtReady and is cleared by resetGtuConnection.
     */
    private var btReady: Boolean = false
    private var requestPending: Boolean = false
    /**
     * The ticker flow runs in viewModelScope and posts through currentTimeLive, which returns this
     * same object, so updates stop when the scope is cancelled on clear.
     */
    private val currentTime = MutableLiveData(DateTime.now()).apply { startTimeUpdates() }
    /**
     * Changed only by setUiState; nothing here derives it from the connection LiveData.
     */
    private var uiState: ControlBarAdapter.ConnectionType = ControlBarAdapter.ConnectionType.NONE
    /**
     * Starts as an empty string rather than null until setScooterName is called.
     */
    private var scooterName: String? = ""

    /**
     * Defaults to a provider that returns false; this class only stores it and hands it back
     * through getShouldRequestProvider.
     */
    private var shouldRequestProvider: () -> Boolean = { false }

    // Live data lines
    private val gtuConnected = MutableLiveData(false)
    /**
     * Written both from btRepository.connected and from setBtConnected.
     */
    private val btConnected = MutableLiveData(false)
    /**
     * Changed only by setDeviceNetworkConnected; GTU connectivity counts toward connectedState
     * only while this is true.
     */
    private val deviceNetworkConnected = MutableLiveData(false)
    /**
     * True when BT is connected, or when GTU and the device network are both connected; each
     * source handler recomputes the whole rule from the current values of the other two.
     */
    private val connectedState = MediatorLiveData<Boolean>()

    /**
     * Nullable because resetData writes null first; resetTrunkStatus then sets it to UNKNOWN.
     */
    private val trunkStatus = MediatorLiveData<LockState?>()
    /**
     * Holds BT repository trunk state relayed by observeTrunkStatus; starts CLOSED.
     */
    private val gtuTrunkStatus = MutableLiveData(LockState.CLOSED)
    /**
     * Holds the trunk code from GTU scooterInfo in init; starts CLOSED.
     */
    private val btTrunkStatus = MutableLiveData(LockState.CLOSED)
    /**
     * Starts as NoBatteryData; observeBattery decides which source may overwrite it.
     */
    private val batteryData = MediatorLiveData<BatteryInfo>()
    private val gtuBattery = MutableLiveData<BatteryInfo>(BatteryInfo.NoBatteryData(true))
    private val btBattery = MutableLiveData<BatteryInfo>(BatteryInfo.NoBatteryData(true))
    /**
     * Initialised with the creation time and set back to a normal state with the current time by
     * resetBatteryState.
     */
    private val lastUpdate = MutableLiveData<ObcAbnormal>(ObcAbnormal.ObcNormal(updateTime = DateTime.now()))

    /**
     * Published as healthLive and fed from btRepository.scooterFault.
     */
    private val btHealth = MediatorLiveData<HealthStatus>()
    private val gtuHealth = MutableLiveData(HealthStatus.GOOD)
    private val healthFallback = MutableLiveData<HealthStatus>()

    /**
     * Has no initial value, so tpmsLive stays unset until a source passes its time check.
     */
    private val tpmsStatus = MediatorLiveData<TpmsReport?>()
    private val btTpms = MutableLiveData<TpmsReport?>()
    private val gtuTpms = MutableLiveData<TpmsReport?>()

    /**
     * Mirrors btRepository.maintenanceInfo and starts at NoData.
     */
    private val usageState = MediatorLiveData<MaintenanceInfo>()
    private val gtuUsage = MutableLiveData<MaintenanceInfo>()
    private val btUsage = MutableLiveData<MaintenanceInfo>()
    /**
     * Receives every usage value from the contract repository; reset to NoUsage(null) for each new
     * scooter.
     */
    private val contractUsage = MediatorLiveData<Usage?>()

    private val gtuScooterState = MutableLiveData<ScooterEvent>()
    private val btScooterState = MutableLiveData<ScooterEvent>()
    /**
     * Starts UNKNOWN; BT events always apply, GTU events only when their snap time is newer.
     */
    private val scooterState = MediatorLiveData<ScooterEvent>()

    /**
     * Set from each GTU scooterInfo before the derived values, so the mediators compare against
     * the new time.
     */
    private val gtuSnapTime = MutableLiveData<DateTime?>()
    /**
     * Set only when observeBattery forwards a BT battery reading; it is the BT time used by
     * scooterState, TPMS and isStaleData.
     */
    private val btSnapTime = MutableLiveData<DateTime?>()
    /**
     * Only moves forward through updateLastSyncTime; resetData clears it so a new scooter's first
     * sync is not compared with the previous scooter's time.
     */
    private val lastSyncTime = MediatorLiveData<DateTime?>()

    private var scooterMode = FindScooterMode.NOT_SUPPORT

    /**
     * Written only by setPendingLocation; nothing in this class clears it.
     */
    private val pendingLocation = MutableLiveData<Location2?>()

    /**
     * Written only by setLocation, together with currentLocation, so locationLive and
     * getCurrentLocation agree.
     */
    private val locationResult = MediatorLiveData<Location2?>()

    // The repositories outlive this view model, so their observers are removed when it is cleared.
    private val repositoryObservers = mutableListOf<Pair<LiveData<*>, Observer<*>>>()

    /**
     * Kotlin runs initializers in declaration order, so this block must follow all the properties
     * above; placed earlier, the LiveData fields would still be null when sources are added.
     */
    init {
        AppLog.debugTagged(TAG, "init connected " + System.currentTimeMillis())
        // Set before any source is added, so the value is false even if no source ever emits.
        connectedState.value = false
        connectedState.addSource(btConnected) { bt ->
            AppLog.debugTagged(TAG, "connected state change from BT ${if (bt) "connected" else "disConnected"}")

            // Example: BT off, GTU on and network on gives true; BT off, GTU on and network off
            // gives false.
            connectedState.value = if (bt) true else (gtuConnected.value == true && deviceNetworkConnected.value == true)
        }
        connectedState.addSource(gtuConnected) { gtu ->
            AppLog.debugTagged(TAG, "connected state change from GTU ${if (gtu) "connected" else "disConnected"}")
            connectedState.value = (gtu && deviceNetworkConnected.value == true) || btConnected.value == true
        }
        connectedState.addSource(deviceNetworkConnected) { dnc ->
            AppLog.debugTagged(TAG, "Device network status ${if (dnc) "connected" else "disConnected"}")
            connectedState.value = (dnc && gtuConnected.value == true) || btConnected.value == true
        }

        // The contract value is posted, so observers see it only after this callback returns.
        contractUsage.addSource(contractRepository.usageLiveData) {
            it?.let { contractUsage.postValue(it.value) }
        }

        scooterState.value = ScooterEvent.UNKNOWN
        scooterState.addSource(gtuScooterState) {
            it?.let {
                // isTimeAfter returns true while btSnapTime is null, so GTU state applies until a
                // BT battery reading sets a BT time.
                if (isTimeAfter(gtuSnapTime.value, btSnapTime.value)) scooterState.value = it
            }
        }
        scooterState.addSource(btScooterState) {
            it?.let { scooterState.value = it }
        }

        // Starts null so that the first non-null snap time is stored as is.
        lastSyncTime.value = null
        lastSyncTime.addSource(gtuSnapTime) {
            AppLog.debugTagged(TAG, "GTU try updateLastSyncTime")
            updateLastSyncTime(it)
        }
        lastSyncTime.addSource(btSnapTime) {
            AppLog.debugTagged(TAG, "BT try updateLastSyncTime")
            updateLastSyncTime(it)
        }

        AppLog.debugTagged(TAG, "init " + System.currentTimeMillis())

        // Every write here uses setValue, so mediator sources run synchronously in this order;
        // writing gtuSnapTime first lets the later comparisons see the new time.
        gtuRepository.scooterInfo.observeUntilCleared { info ->
            AppLog.debugTagged(TAG, "gtu info changed... $info")

            info?.let {
                gtuSnapTime.value = it.snapTime

                gtuScooterState.value = it.scooterState.findByCode()

                // The GTU trunk code goes into btTrunkStatus; the trunk mediator applies it only
                // while GTU is active and the GTU snap time is after the BT trunk update time.
                btTrunkStatus.value = it.trunkStatus.toType()
                gtuTpms.value = TpmsReport(
                    front = TpmsStatus.fromCode(it.frontTpms),
                    rear = TpmsStatus.fromCode(it.rearTpms)
                )
                // Reaches batteryData only when isAcceptingData passes in observeBattery.
                gtuBattery.value = BatteryInfo.BatteryMileage(it.batteryCapacity, it.estimatedRidingMileage)
            }
        }

        gtuRepository.connected.observeUntilCleared {
            AppLog.debugTagged(TAG, "gtu connected changed... $it")

            // A null value counts as disconnected.
            gtuConnected.value = it ?: false
        }

        btRepository.connected.observeUntilCleared {
            btConnected.postValue(it.value)
        }

        btRepository.pairedState.observeUntilCleared {
            setBtReady(it.value)
        }

        observeTrunkStatus()
        observeBattery()
        observeHealth()
        observeUsage()
        observeTpms()
        observeBtLocation()

        // The repository's own snap time LiveData feeds updateLastSyncTime too; because the later
        // time always wins, receiving the same time from both paths changes nothing.
        gtuRepository.snapTime.observeUntilCleared(::updateLastSyncTime)
        gtuRepository.locationResult.observeUntilCleared(::handleGtuLocationResult)
    }

    companion object {
        private const val TAG = "LandingViewModel"
    }

    /**
     * Each pair is recorded before subscribing, so onCleared can remove exactly the observers
     * added here.
     */
    private fun <T> LiveData<T>.observeUntilCleared(observer: Observer<T>) {
        repositoryObservers.add(this to observer)
        observeForever(observer)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCleared() {
        // The casts are needed only because the list mixes element types; each observer is removed
        // from the same LiveData it was added to.
        repositoryObservers.forEach { (data, observer) -> (data as LiveData<Any?>).removeObserver(observer as Observer<Any?>) }
        super.onCleared()
    }

    /**
     * Both sources are reset first and the merged value last, so it ends as NoBatteryData whatever
     * the source filters did.
     */
    private fun resetBatteryState() {
        btBattery.value = BatteryInfo.NoBatteryData(true)

        gtuBattery.value = BatteryInfo.NoBatteryData(true)

        batteryData.value = BatteryInfo.NoBatteryData(true)

        val now = DateTime.now()
        lastUpdate.value = ObcAbnormal.ObcNormal(updateTime = now)
    }

    private fun resetBtRepository() {
        btRepository.resetData()
    }

    /**
     * The synchronous writes run the connectedState handlers; connectedState is then set to false
     * directly, and btReady is cleared along with it.
     */
    private fun resetGtuConnection() {
        gtuConnected.value = false
        btConnected.value = false

        connectedState.value = false
        btReady = false
    }

    private fun resetHealth() {
        gtuHealth.value = HealthStatus.UNKNOWN
        healthFallback.value = HealthStatus.UNKNOWN
        btHealth.value = HealthStatus.UNKNOWN
    }

    private fun resetGtuRepository() {
        gtuRepository.reset()
    }

    private fun resetUsage() {
        gtuUsage.value = MaintenanceInfo.NoData
        btUsage.value = MaintenanceInfo.NoData
        usageState.value = MaintenanceInfo.NoData
    }

    /**
     * Called from the apply block of currentTime; each ticker emission is mapped to the current
     * time.
     */
    private fun startTimeUpdates() {
        ticker(1L, 1L, TimeUnit.MINUTES)
            .map { DateTime.now() }
            .onEach {
                AppLog.debugTagged(TAG, "updateCurrentTime : $it")

                // postValue lets the emission arrive on whatever dispatcher the flow uses.
                currentTimeLive.postValue(it)
            }
            .launchIn(viewModelScope)
            .start()
    }

    private fun resetTpms() {
        btTpms.value = null
        gtuTpms.value = null
        tpmsStatus.value = null
    }

    // Keeps the later of the stored and the new sync time
    private fun updateLastSyncTime(newTime: DateTime?) {
        // Example: stored 10:05 and new 10:00 keeps 10:05; equal times keep the stored value; a
        // null newTime leaves it unchanged.
        AppLog.debugTagged(TAG, "updateLastSyncTime newTime : $newTime")
        if (newTime != null) {
            var nTime = newTime

            lastSyncTime.value?.let {
                AppLog.debugTagged(TAG, "lastSyncTime non null : $this")
                AppLog.debugTagged(TAG, "isBefore : ${it.isBefore(newTime.millis)}")
                nTime = if (it.isBefore(newTime.millis)) {
                    newTime
                } else {
                    it
                }
            }
            lastSyncTime.value = nTime

            AppLog.debugTagged(TAG, "updateLastSyncTime finish ${lastSyncTime.value}")
        }
    }

    private fun resetTrunkStatus() {
        btTrunkStatus.value = LockState.UNKNOWN
        gtuTrunkStatus.value = LockState.UNKNOWN
        trunkStatus.value = LockState.UNKNOWN
    }

    private fun resetContract() {
        contractUsage.value = Usage.NoUsage(null)
    }

    /**
     * Exposed with its mutable type, so callers can also write the current time.
     */
    val currentTimeLive: MutableLiveData<DateTime>
        get() = currentTime

    val lastSyncTimeLive: LiveData<DateTime?>
        get() = lastSyncTime

    val pendingLocationLive: LiveData<Location2?>
        get() = pendingLocation

    val locationLive: LiveData<Location2?>
        get() = locationResult

    /**
     * Also exposed as mutable, so callers can replace the update state.
     */
    val lastUpdateLive: MutableLiveData<ObcAbnormal>
        get() = lastUpdate

    val batteryLive: LiveData<BatteryInfo>
        get() = batteryData

    /**
     * Publishes the BT-fed health mediator.
     */
    val healthLive: LiveData<HealthStatus>
        get() = btHealth

    val gtuBatteryLive: LiveData<BatteryInfo>
        get() = gtuBattery

    val usageLive: LiveData<MaintenanceInfo>
        get() = usageState

    val scooterStateLive: LiveData<ScooterEvent>
        get() = scooterState

    val tpmsLive: LiveData<TpmsReport?>
        get() = tpmsStatus

    val trunkStatusLive: LiveData<LockState?>
        get() = trunkStatus

    val contractUsageLive: LiveData<Usage?>
        get() = contractUsage

    fun getScooterName() = scooterName
    fun getUiState() = uiState

    /**
     * Returns the mediator itself, so callers observe it directly.
     */
    fun getConnectedState() = connectedState

    fun getCurrentLocation() = currentLocation

    fun getScooterMode() = scooterMode

    fun getBtScooterState(): ScooterEvent? = btScooterState.value

    val isGtuActive: Boolean
        get() = gtuActive

    val isBtReady: Boolean
        get() = btReady

    /**
     * Reads as false before any value has been set.
     */
    val isBtConnected: Boolean
        get() = btConnected.value ?: false

    fun getShouldRequestProvider() = shouldRequestProvider

    fun isRequestPending(): Boolean = requestPending

    /**
     * Must run on the main thread because every reset uses setValue.
     */
    private fun resetData() {
        AppLog.debugTagged(TAG, "resetData")

        // Cleared first, so every mediator handler triggered by the resets below follows the
        // inactive-GTU rules.
        gtuActive = false

        resetGtuRepository()
        resetBtRepository()

        // Overwritten with UNKNOWN by resetTrunkStatus a few steps later.
        trunkStatus.value = null

        resetGtuConnection()

        resetTrunkStatus()
        resetBatteryState()
        resetHealth()
        resetTpms()
        resetUsage()

        resetContract()

        // updateLastSyncTime ignores null, so lastSyncTime is cleared explicitly on the next line.
        gtuSnapTime.value = null

        lastSyncTime.value = null

        // Clears both currentLocation and the published location.
        this.setLocation(null)
    }

    fun setUiState(uiState: ControlBarAdapter.ConnectionType) {
        this.uiState = uiState
    }

    fun setLocation(l: Location2?) {
        currentLocation = l
        locationResult.value = l
    }

    fun setBtReady(ready: Boolean) {
        btReady = ready
    }

    fun setBtConnected(connected: Boolean) {
        AppLog.debugTagged(TAG, "setBtConnected origin<${btConnected.value}> new<$connected>")
        // Posts only on a change; postValue may be called from any thread, and the value is
        // delivered on the main thread.
        if (btConnected.value != connected) {
            btConnected.postValue(connected)
        }
    }

    fun setDeviceNetworkConnected(connected: Boolean) {
        AppLog.debugTagged(TAG, "setDeviceNetworkConnected origin<${deviceNetworkConnected.value}> new<$connected>")
        if (deviceNetworkConnected.value != connected) {
            deviceNetworkConnected.postValue(connected)
        }
    }

    fun setScooterMode(value: FindScooterMode) {
        scooterMode = value
        AppLog.debugTagged(TAG, "FindScooterMode : $scooterMode")
        notifyChange()
    }

    /**
     * this will reset repositories to clear and prepare for a new SCOOTER!
     */
    fun setScooterId(id: String?) {
        // if scooter id changes, reset repositories
        if (scooterId == null || !scooterId.equals(id)) {
            scooterId = id
            // Example: "A" then "A" resets once; "B" then resets again; while the stored id is
            // null, each call resets, even with a null id.
            resetData()

            notifyChange()
        }
    }

    fun setScooterName(name: String?) {
        scooterName = name
        notifyChange()
    }

    fun setBtScooterState(scooterState: ScooterEvent) {
        AppLog.debugTagged(TAG, "setScooterStateFromBT : $scooterState")

        // Posted only when the event differs from the current BT value.
        if (btScooterState.value != scooterState) btScooterState.postValue(scooterState)
    }

    fun setGtuActive(active: Boolean) {
        gtuActive = active
    }

    fun setShouldRequestProvider(provider: () -> Boolean) {
        shouldRequestProvider = provider
    }

    fun setRequestPending(requestPending: Boolean) {
        this.requestPending = requestPending
    }

    /**
     * Example: BT snap 12:00:00 and request 12:00:30 differ by 30,000 ms, so the data is stale if
     * the merged battery is a BatteryCharge; a null BT time gives false.
     */
    fun isStaleData(requestTime: DateTime): Boolean {
        return btSnapTime.value?.run {
            Math.abs(millis - requestTime.millis) < 60_000
                    && batteryData.value is BatteryCharge
        } ?: false
    }

    fun isAcceptingData(dateTime: DateTime): Boolean {
        // GTU-era data is refused whenever GTU is inactive, and also while a recent BT charging
        // reading is in force.
        return gtuActive && !isStaleData(dateTime)
    }

    fun requestBtRefresh() {
        btRepository.refresh()
    }

    /**
     * Sets the starting value and wires the three trunk sources together; it is called once from
     * init.
     */
    private fun observeTrunkStatus() {
        trunkStatus.value = LockState.UNKNOWN

        // This source carries BT repository trunk state; it always applies while GTU is inactive,
        // and otherwise only when the BT trunk update time is after gtuSnapTime or gtuSnapTime is
        // null.
        trunkStatus.addSource(gtuTrunkStatus) {
            AppLog.debugTagged(TAG, "[BT TrunkStatus] Trunk status update from BT")

            AppLog.debugTagged(TAG, "[BT TrunkStatus] BT update time<${btRepository.trunkState.value?.updateTime}>")
            AppLog.debugTagged(TAG, "[BT TrunkStatus] GTU update time<${gtuSnapTime.value}>")

            AppLog.debugTagged(
                TAG,
                "[BT TrunkStatus] should override : ${if (gtuActive) isTimeAfter(btRepository.trunkState.value?.updateTime, gtuSnapTime.value) else true}"
            )

            if (gtuActive) {
                if (isTimeAfter(btRepository.trunkState.value?.updateTime, gtuSnapTime.value)) {
                    trunkStatus.value = it
                }
            } else {
                trunkStatus.value = it
            }

            AppLog.debugTagged(TAG, "[BT TrunkStatus] BT trunk status ${btRepository.trunkState}  ")
        }

        // This source carries GTU trunk codes and is ignored while GTU is inactive.
        trunkStatus.addSource(btTrunkStatus) {
            AppLog.debugTagged(TAG, "[GTU TrunkStatus] should override : ${if (gtuActive) isTimeAfter(btRepository.trunkState.value?.updateTime, gtuSnapTime.value) else false}")
            if (gtuActive) {
                if (isTimeAfter(gtuSnapTime.value, btRepository.trunkState.value?.updateTime)) {
                    trunkStatus.value = it
                }
            }
        }

        // Relays the repository value into gtuTrunkStatus by posting, so that source's handler
        // runs later on the main thread.
        trunkStatus.addSource(btRepository.trunkState) {
            gtuTrunkStatus.postValue(it.value)
        }
    }

    /**
     * Returns true when comparedTime is null, and false when only dataTime is null; otherwise it
     * uses a strict isAfter, so 10:01 against 10:00 is true and equal times are false.
     */
    private fun isTimeAfter(dataTime: DateTime?, comparedTime: DateTime?): Boolean {
        var result = true

        AppLog.debugTagged(TAG, "isTimeAfter dataTime A [$dataTime] B [$comparedTime]")

        comparedTime?.let {
            result = dataTime?.isAfter(comparedTime) ?: false
        } ?: apply {
            AppLog.debugTagged(TAG, "isTimeAfter result : $result")
        }

        return result
    }

    /**
     * Raw BT readings are filtered into btBattery, then btBattery and gtuBattery feed batteryData
     * under their own rules.
     */
    private fun observeBattery() {
        batteryData.value = BatteryInfo.NoBatteryData(true)

        batteryData.addSource(btBattery) {
            AppLog.debugTagged(TAG, "btBattery changed $it")
            // Example: with GTU active, a non-charging BT reading timed 09:59 against GTU snap
            // 10:00 is dropped, whereas a charging reading always passes.
            if (gtuActive && it !is BatteryCharge && !isTimeAfter(btRepository.battery.value?.updateTime, gtuSnapTime.value)) {
                return@addSource
            }

            batteryData.value = it
        }

        btRepository.battery.observeUntilCleared { data ->
            AppLog.debugTagged(TAG, "on btRepository battery change $data")

            // No-data readings neither overwrite the battery nor move btSnapTime.
            if (data.value is BatteryInfo.NoBatteryData) {
                AppLog.debugTagged(TAG, "NoBatteryData battery and bt sanptime do not update")
                return@observeUntilCleared
            }

            if (data.value is BatteryCharge) {
                btBattery.postValue(data.value)
                btSnapTime.postValue(data.updateTime)
            } else {
                // BatteryMileage from this LiveData is never forwarded; other non-charging
                // readings are forwarded only while GTU is inactive.
                if (gtuActive || data.value is BatteryInfo.BatteryMileage) {
                    return@observeUntilCleared
                }
                btBattery.postValue(data.value)
                btSnapTime.postValue(data.updateTime)
            }
        }

        batteryData.addSource(gtuBattery) {
            // Without a GTU snap time, the current time is used for the staleness check.
            val updateTime = gtuSnapTime.value ?: DateTime.now()
            val shouldAccept = isAcceptingData(updateTime)

            AppLog.debugTagged(
                TAG,
                "${if (shouldAccept) "Accept" else "Ignore"} gtu battery data ${if (shouldAccept) "" else "because charging."}"
            )

            if (shouldAccept) {
                batteryData.value = it
            }
        }

        btRepository.batteryStatus.observeUntilCleared {
            // Uses the reading's own update time, so a charging BT reading within 60 seconds
            // blocks it.
            val shouldAccept = isAcceptingData(it.updateTime)

            AppLog.debugTagged(
                TAG,
                "${if (shouldAccept) "Accept" else "Ignore"} btRepository remain mileage battery data ${if (shouldAccept) "" else "because charging."}"
            )

            if (shouldAccept) {
                btBattery.postValue(it.value)
            }
        }
    }

    private fun observeHealth() {
        btHealth.value = HealthStatus.UNKNOWN
        btHealth.addSource(btRepository.scooterFault) {
            // Each fault status is posted, so it arrives after this callback returns.
            btHealth.postValue(it.value)
        }
        btHealth.addSource(healthFallback) {}
    }

    private fun observeUsage() {
        usageState.value = MaintenanceInfo.NoData

        usageState.addSource(btRepository.maintenanceInfo) {
            // Uses setValue, so the value is available to observers immediately.
            usageState.value = it.value
        }

        usageState.addSource(btUsage) {}
    }

    private fun observeTpms() {
        tpmsStatus.addSource(gtuTpms) {
            AppLog.debugTagged(TAG, "btRepository tpmsStatusLiveData changed : $it")
            it?.also {
                // GTU TPMS applies only when the GTU snap time is after the BT time, or no BT time
                // exists yet.
                if (isTimeAfter(gtuSnapTime.value, btSnapTime.value)) {
                    tpmsStatus.postValue(it)
                }
            }
        }

        tpmsStatus.addSource(btRepository.tpmsStatus) {
            AppLog.debugTagged(TAG, "btRepository tpmsStatusLiveData changed : $it")
            // Zero reports are skipped, so they never replace a real reading.
            if (it.value is ZeroTpmsReport) {
                return@addSource
            }

            // Applies when the BT update is newer than the GTU snap, or when GTU has no snap time.
            if (isTimeAfter(it.updateTime, gtuSnapTime.value)) {
                tpmsStatus.postValue(it.value)
            }
        }
    }

    private fun observeBtLocation() {
        btRepository.location.observeUntilCleared {
            AppLog.debugTagged(TAG, "btRepository locationLiveData onChanged : $it")

            // Compares against gtuSnapTime whatever the value of gtuActive.
            if (isTimeAfter(it.updateTime, gtuSnapTime.value)) {
                setLocation(it.value)
            }
        }
    }

    fun setPendingLocation(l: Location2?) {
        pendingLocation.value = l
        // Every call asks the BT repository to refresh, even when the location is null.
        requestBtRefresh()
    }

    /**
     * Applies a GTU location result while GTU is active.
     */
    private fun handleGtuLocationResult(r: Outcome<Location2?>?) {
        AppLog.debugTagged(TAG, "handleGtuLocationResult $r")

        // With GTU inactive, results are ignored; a null result or other Outcome types also leave
        // the location unchanged.
        if (gtuActive) {
            when (r) {
                is Outcome.Success, is Outcome.Failure -> setLocation(r.value)
                else -> {}
            }
        }
    }

}
