/*
 * Single-method callback that a caller supplies to run on confirmation.
 */
package com.galmetia.uilibgtc.view

interface ActionCallback {
    fun onConfirm()
}
