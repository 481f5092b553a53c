/*
 * Gives view models data binding's Observable contract by handing callback registration and
 * notification to one PropertyChangeRegistry.
 */
package com.galmetia.uilibgtc.landing

import androidx.databinding.Observable
import androidx.databinding.Observable.OnPropertyChangedCallback
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.ViewModel

/**
 * 使用Databinding的基礎
 */
open class ObservableViewModel : ViewModel(), Observable {
    /**
     * The registry is created on first add, remove or notify.
     */
    private val helperLazy: PropertyChangeRegistry by lazy { PropertyChangeRegistry() }
    override fun addOnPropertyChangedCallback(callback: OnPropertyChangedCallback) {
        helper.add(callback)
    }

    override fun removeOnPropertyChangedCallback(callback: OnPropertyChangedCallback) {
        helper.remove(callback)
    }

    fun notifyChange() {
        // Field id 0 tells data binding that every property changed, so bound views re-read all of
        // them.
        helper.notifyCallbacks(this, 0, null)
    }

    private val helper: PropertyChangeRegistry
        get() = helperLazy
}
