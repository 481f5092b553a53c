/*
 * Keeps a list of the networks reported through ConnectivityManager callbacks and pushes it to an
 * RxJava Observable on each add or loss; capability changes and onUnavailable are only logged. The
 * emitter is captured when the observable is subscribed, so changes made before that are not
 * emitted, and each new subscription replaces the stored emitter.
 */
package app.monitor

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.log.AppLog
import app.util.getTag
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class NetworkMonitor : ConnectivityManager.NetworkCallback() {

    private var emitter: ObservableEmitter<List<Network>>? = null
    private val networks : MutableList<Network> = ArrayList()
    val networkObservable : Observable<List<Network>> = Observable.create<List<Network>> { source -> emitter = source }

    private fun emitNetworks() {
        AppLog.debugTagged(getTag(this) , "emitter.isInitialized ${this.emitter != null}")
        emitter?.run {
            // Emits the same mutable list each time, not a copy.
            if(!isDisposed) onNext(networks)
        }
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        AppLog.debugTagged(getTag(this) , "onAvailable $network")
        networks.add(network)
        emitNetworks()
    }

    override fun onCapabilitiesChanged(
        network: Network ,
        networkCapabilities: NetworkCapabilities
    ) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        AppLog.debugTagged(
            getTag(this),
            "onCapabilitiesChanged $network , $networkCapabilities")
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        AppLog.debugTagged(getTag(this) , "onLost $network")
        // Removes one matching entry; onAvailable does not check for duplicates.
        networks.remove(network)
        emitNetworks()
    }

    override fun onUnavailable() {
        super.onUnavailable()
        AppLog.debugTagged(getTag(this) , "onUnavailable")
    }
}
