/*
 * Wraps a lambda as a LiveData Observer, passing every value straight to it.
 */
package com.galmetia.uilibgtc.landing

import androidx.lifecycle.Observer

internal class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        function.invoke(t)
    }
}
