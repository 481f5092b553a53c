/*
 * Observes an Android lifecycle and logs each event it receives under the given tag. It logs
 * nothing until it is added as an observer to a lifecycle.
 */
package com.galmetia.shared.logger

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import logging.Logger

/**
 * An Android Lifecycle Logger
 */
class LifecycleLogger(private val TAG: String = "LifecycleLogger",) :
    LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        Logger.log(TAG,"onStateChanged : $event")
    }


}
