/*
 * Callback that the bar chart invokes with the selected bar's position and its data.
 */
package com.galmetia.common.ui.chart

interface BarClickListener {
    fun onBarClick(barIndex: Int, bar: BarWrapData?)
}
