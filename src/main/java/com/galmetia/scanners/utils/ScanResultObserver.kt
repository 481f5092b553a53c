/*
 * Registers a start-activity-for-result launcher when its lifecycle owner is created. It passes
 * the returned data to the callback only when the result code is RESULT_OK, and canceled results
 * are dropped. scanResultLauncher is lateinit, so it must not be used before onCreate has run.
 */
package com.galmetia.scanners.utils

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

class ScanResultObserver(
    mRegistery: ActivityResultRegistry,
    callback: ((Intent?) -> Unit)?
) :
    DefaultLifecycleObserver {

    private val registry: ActivityResultRegistry = mRegistery

    lateinit var scanResultLauncher: ActivityResultLauncher<Intent>
        private set

    private var resultCallback: ((Intent?) -> Unit)? = callback

    private val requestCounter = AtomicInteger()
    private val requestKey = UUID.randomUUID().toString()

    /**
     * Each key is unique per instance and per call. For example, the first registration uses the
     * prefix, this instance's UUID, then "_rq#0".
     */
    private fun buildRequestKey(): String = REQUEST_CODE_PREFIX + requestKey + "_rq#" + requestCounter.getAndIncrement()

    companion object {
        private val REQUEST_CODE_PREFIX = "scan_result_observer"
    }


    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        scanResultLauncher =
            registry.register(buildRequestKey(), owner, ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) resultCallback?.invoke(result.data)
            }
    }
}
