/*
 * Exposes an item's width as a Float for callers that need it.
 */
package com.galmetia.uilibgtc.view.abnormal2

interface ItemWidthProvider {
    fun getWidth(): Float
}
