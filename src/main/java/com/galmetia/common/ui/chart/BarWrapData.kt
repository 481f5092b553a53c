/*
 * Holds the label, height value and optional payload for one chart bar.
 */
package com.galmetia.common.ui.chart

data class BarWrapData(
    val name: String,
    val value: Float = 0f,
    val data: Any? = null
) {
    constructor(name: String) : this(name, 0f, null)
}
