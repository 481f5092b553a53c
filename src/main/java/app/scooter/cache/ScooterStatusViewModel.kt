/*
 * Loads status and location for a scooter id through ScooterApi and sends remote-control commands,
 * publishing each result in its own MutableLiveData. Both loads first read CacheHelper by scooter
 * id and reuse a response whose cacheTime is still ahead; otherwise they fetch on the io
 * scheduler, handle the reply on the main thread and cache usable replies. Command methods only
 * build a Single via sendCommand; the caller subscribes, and until that Single ends or reset()
 * runs, new commands get null.
 */
package app.scooter.cache

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import app.maintenance.Location2
import app.util.Outcome
import app.util.getTag
import app.log.AppLog
import scooter.api.ScooterApi
import com.galmetia.shared.data.remote.requests.RemoterControl
import com.galmetia.shared.data.remote.responses.Location
import com.galmetia.shared.data.remote.responses.ScooterCommandDetail
import com.galmetia.shared.data.remote.responses.ScooterCommandResponse
import com.galmetia.shared.data.remote.responses.ScooterInfo
import com.galmetia.shared.data.remote.responses.ScooterInfoResponse
import com.galmetia.shared.data.remote.responses.ScooterLocationResponse
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime

class ScooterStatusViewModel(
    private val gtuService: ScooterApi,
    private val cacheHelper: CacheHelper
) {
    val scooterInfo = MutableLiveData<ScooterInfo>()
    /**
     * True only when a reply has infos and its connectStatus equals 1, so a value such as 0 or 2
     * gives false. It is also false on an empty reply or a failed request, and null after reset.
     */
    val connected = MutableLiveData<Boolean>()
    val snapTime = MutableLiveData<DateTime>()
    /**
     * Null after reset, Empty while a command is in flight, then the Success or Failure from
     * toCommandResult, or a Failure built from the error message.
     */
    val commandResult = MutableLiveData<Outcome<ScooterCommandDetail?>?>()
    /**
     * Set when a command is built and cleared when its reply or error arrives, so a command sent
     * from another thread before the posted Empty is applied is refused as well.
     */
    private val commandPending = java.util.concurrent.atomic.AtomicBoolean(false)
    val locationResult = MutableLiveData<Outcome<Location2?>?>()
    private fun updateSnapTime(snapTime: DateTime?) {
        this.snapTime.postValue(snapTime)
    }

    // Sorts the reported locations by time and returns the latest one.
    private fun pickLatestLocation(scooterLocation: ScooterLocationResponse): Location? {
        // Null or empty lists give null, which handleLocationResponse turns into a Failure.
        // Example: timestamps of 100, 300 and 200 millis sort to 100, 200, 300, and the 300 entry
        // is returned.
        return if (scooterLocation.locations == null || scooterLocation.locations.size == 0) {
            null
        } else {
            // The comparator orders by timestamp millis, ascending, so the latest comes last.
            scooterLocation.locations.sortedWith(LocationTimeComparator()).last()
        }
    }

    /**
     * Runs on the main thread. The failure is posted, not set.
     */
    private fun handleGetLocationError(error: Throwable) {
        // The message is built by string concatenation, so a null error message yields "Get
        // location null".
        AppLog.debugTagged(getTag(this), "Get location error : " + error.message)
        val errorMessage = "Get location " + error.message
        locationResult.postValue(Outcome.Failure(errorMessage))
    }

    private fun handleLocationResponse(scooterId: String, data: ScooterLocationResponse) {
        AppLog.debugTagged(getTag(this), "handleGetLocationResponse $data")

        val currentLocation = pickLatestLocation(data)
        // Only a reply with at least one location is cached; an empty reply posts Failure and
        // leaves the cache as it was. On a cache hit, the same response is stored again under the
        // same id.
        val result: Outcome<Location2?> = if (currentLocation == null) {
            Outcome.Failure("Unable to get last location.")
        } else {
            cacheHelper.put(scooterId, data)
            Outcome.Success(
                Location2(
                    currentLocation.latitude,
                    currentLocation.longitude,
                    currentLocation.timestamp
                )
            )
        }
        locationResult.postValue(result)

        val snapTime = result.value?.timestamp
        updateSnapTime(snapTime)
    }

    private fun handleGetScooterInfoError(throwable: Throwable) {
        AppLog.debugTagged(getTag(this), throwable.message.toString())
        connected.setValue(false)
    }

    /**
     * Writes with setValue, so it must run on the main thread. The network path ensures this
     * through observeOn, while a cache hit runs on whatever thread called loadScooterInfo.
     */
    private fun handleScooterInfoResponse(scooterId: String, response: ScooterInfoResponse) {
        AppLog.debugTagged(getTag(this), "handleGetScooterInfoResponse $response")
        if (response.infos == null || response.infos.isEmpty()) {
            connected.setValue(false)
        } else {
            cacheHelper.put(scooterId, response)
            val status = response.infos[0]
            scooterInfo.setValue(status)
            updateSnapTime(status.snapTime)
            connected.setValue(response.connectStatus == 1)
        }
    }

    /**
     * Takes the first detail, or null if the list is empty. Example: isSuccess false with one
     * detail gives Failure("false", detail), and isSuccess true with no details gives
     * Success(null).
     */
    private fun toCommandResult(response: ScooterCommandResponse): Outcome<ScooterCommandDetail?> {
        val result = response.ScooterCommandDetails.getOrNull(0)
        val error = !response.isSuccess
        return if (error) {
            Outcome.Failure<ScooterCommandDetail?>(response.isSuccess.toString(), result)
        } else {
            Outcome.Success(result)
        }
    }

    /**
     * Casts both arguments to Location, so it works only on lists of Location; it compares
     * timestamp millis in ascending order.
     */
    class LocationTimeComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int =
            compareValues((a as Location).timestamp.millis, (b as Location).timestamp.millis)
    }

    // A cached response stays valid until its cache time has passed.
    private fun isCacheFresh(cacheTime: DateTime): Boolean {
        // Example: with a cacheTime of 5000 ms, a now of 4000 ms is fresh, while at exactly 5000
        // ms the entry is already stale.
        return DateTime.now().getMillis() < cacheTime.getMillis()
    }

    // Returns null while a previous command is still pending.
    @SuppressLint("CheckResult")
    private fun sendCommand(
        token: String,
        request: RemoterControl
    ): Single<Outcome<ScooterCommandDetail?>>? {
        // Empty, or a command built and not yet answered, marks a pending command. Null (after
        // reset) or a finished Outcome lets a new one through.
        if (commandResult.value is Outcome.Empty<*> || !commandPending.compareAndSet(false, true)) {
            // A refused command leaves commandPending and commandResult untouched. The Empty check
            // short-circuits before compareAndSet, and a failed compareAndSet writes nothing.
            return null
        } else {
            // Nothing is sent and no LiveData changes until the caller subscribes, yet
            // commandPending is already true. The Single must therefore be subscribed for the flag
            // to clear.
            return gtuService.sendRemoteControl(token, request)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { commandResult.postValue(Outcome.Empty()) }
                .map { response -> toCommandResult(response) }
                .doOnSuccess { commandPending.set(false); commandResult.postValue(it) }
                .doOnError { throwable ->
                    commandPending.set(false)
                    // The flag is cleared before posting, so a later command can pass the flag
                    // check, but it is still refused while commandResult shows Empty.
                    commandResult.postValue(Outcome.Failure(throwable.message ?: "Unknown Error"))
                }
        }
    }

    /**
     * Each command method wraps one RemoterControl request for the scooter id; a null return means
     * the command was refused as pending.
     */
    fun unlock(authorization: String, scooterId: String): Single<Outcome<ScooterCommandDetail?>>? {
        return sendCommand(authorization, RemoterControl.RequestUnlock(scooterId))
    }

    @SuppressLint("CheckResult")
    fun loadScooterInfo(scooterId: String, authorization: String) {
        val scooter =
            cacheHelper.get(scooterId, ScooterInfoResponse::class.java)
        // The cached response is used only when it has a cacheTime still in the future; a missing
        // cacheTime always leads to a network fetch.
        if (scooter != null && scooter.cacheTime != null && isCacheFresh(scooter.cacheTime!!)) {
            AppLog.debugTagged(getTag(this), "load from cache")
            handleScooterInfoResponse(scooterId, scooter)
            return
        }
        gtuService.getScooterInfo(scooterId, authorization).subscribeOn(Schedulers.io())
            .doOnSubscribe { AppLog.debugTagged(getTag(this), "Start get gtu scooter status") }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: ScooterInfoResponse ->
                    handleScooterInfoResponse(
                        scooterId,
                        response
                    )
                },
                this::handleGetScooterInfoError
            )
    }

    @SuppressLint("CheckResult")
    fun loadLocation(scooterId: String, authorization: String) {
        val location = cacheHelper.get(
            scooterId,
            ScooterLocationResponse::class.java
        )
        if (location != null && isCacheFresh(location.cacheTime)) {
            AppLog.debugTagged(getTag(this), "load from cache")
            handleLocationResponse(scooterId, location)
            return
        }
        // Observed on mainThread, so handleLocationResponse writes the cache on the same thread
        // that reads it.
        gtuService.getScooterLocation(scooterId, authorization).subscribeOn(Schedulers.io())
            .doOnSubscribe {
                AppLog.debugTagged(getTag(this), "Try to get location from gtu")
                // Posted on subscription, before the request runs, so observers see Empty until
                // the reply or error is posted.
                locationResult.postValue(Outcome.Empty())
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: ScooterLocationResponse ->
                    handleLocationResponse(
                        scooterId,
                        response
                    )
                },
                this::handleGetLocationError
            )
    }

    /**
     * Uses setValue throughout, so call it on the main thread. Nulling commandResult and clearing
     * commandPending let the next command pass sendCommand even while an earlier Single still
     * runs; locationResult becomes Placeholder, not null.
     */
    fun reset() {
        scooterInfo.setValue(null)
        connected.setValue(null)
        snapTime.setValue(null)
        commandResult.setValue(null)
        commandPending.set(false)
        locationResult.setValue(Outcome.Placeholder())
    }

    fun handleLock(authorization: String, scooterId: String): Single<Outcome<ScooterCommandDetail?>>? {
        return sendCommand(authorization, RemoterControl.RequestHandleLock(scooterId))
    }

    fun sendHorn(authorization: String, scooterId: String): Single<Outcome<ScooterCommandDetail?>>? {
        return sendCommand(authorization, RemoterControl.RequestHorn(scooterId))
    }

    fun flashLights(authorization: String, scooterId: String): Single<Outcome<ScooterCommandDetail?>>? {
        return sendCommand(authorization, RemoterControl.RequestLightFlash(scooterId))
    }

    fun lock(authorization: String, scooterId: String): Single<Outcome<ScooterCommandDetail?>>? {
        return sendCommand(authorization, RemoterControl.RequestLock(scooterId))
    }

    fun openTrunk(authorization: String, scooterId: String): Single<Outcome<ScooterCommandDetail?>>? {
        return sendCommand(authorization, RemoterControl.RequestOpenTrunk(scooterId))
    }
}
