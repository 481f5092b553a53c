/*
 * Runs a repeating timer on RxJava's io scheduler and delivers each tick count to onTick on the
 * Android main thread. startInterval subscribes only when no live subscription exists, so repeated
 * calls don't stack timers. stopInterval runs onStop, then disposes and clears the subscription so
 * that a later start builds a fresh one. onStart fires when a subscription begins, and onError
 * receives any stream failure.
 */
package app.monitor

import app.log.AppLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

abstract class IntervalTask(
    val initialDelay: Long = 0,
    val period: Long = 0,
    val timeUnit: TimeUnit = TimeUnit.MILLISECONDS
) : TickListener {
    private var disposable: Disposable? = null
    private val tag: String = "IntervalTask"

    /**
     * Built once from the constructor values; each new subscription counts again from 0 after
     * initialDelay.
     */
    private val intervalObservable: Observable<Long> by lazy {
        Observable.interval(
            initialDelay ,
            period ,
            timeUnit ,
            Schedulers.io()
        )
    }

    open fun onStart() {
        AppLog.debugTagged(tag , "onIntervalTaskStart")
    }

    open fun onStop() {
        AppLog.debugTagged(tag , "onIntervalTaskStop")
    }

    open fun onError(throwable: Throwable) {
        AppLog.debugTagged(tag , "onIntervalTaskError : ${throwable.message}")
    }

    fun startInterval() {

        AppLog.debugTagged(
            tag ,
            "startIntervalProcess :  <disposable : $disposable> , <isDisposed : ${disposable?.isDisposed}>"
        )
        if (disposable == null || disposable!!.isDisposed) {
            val doOnSubscribe = intervalObservable.doOnSubscribe {
                onStart()
            }
            disposable = doOnSubscribe.observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onNext = { tick -> onTick(tick) } ,
                    onError = { throwable -> onError(throwable) }
                )
        }
    }

    fun stopInterval() {

        AppLog.debugTagged(
            tag ,
            "stopIntervalProcess <disposable : $disposable> , <isDisposed : ${disposable?.isDisposed}>"
        )
        // onStop runs even when no interval was started.
        onStop()
        disposable?.dispose()
        disposable = null
    }
}
