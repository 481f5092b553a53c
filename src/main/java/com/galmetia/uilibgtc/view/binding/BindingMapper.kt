/*
 * Gives data binding one ViewBinder, created with the mapper and returned on every call.
 */
package com.galmetia.uilibgtc.view.binding

import androidx.databinding.DataBindingComponent

class BindingMapper : DataBindingComponent {
    private val binder: ViewBinder = ViewBinder()

    override fun getViewBinder(): ViewBinder {
        return binder
    }
}
