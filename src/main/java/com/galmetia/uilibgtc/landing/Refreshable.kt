/*
 * A contract for objects that reload, optionally from given data.
 */
package com.galmetia.uilibgtc.landing

interface Refreshable<in T> {
    fun refresh(data: T?)
}
