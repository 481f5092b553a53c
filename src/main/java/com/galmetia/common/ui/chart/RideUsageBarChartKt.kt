@file:JvmName("RideUsageBarChartKt")

package com.galmetia.common.ui.chart

import androidx.databinding.BindingAdapter

/**
 * Binding attribute; a null or empty list clears the bars.
 */
@BindingAdapter("setData")
fun setData(chart: RideUsageBarChart, barWrapData: List<BarWrapData>?) {
    chart.setData(barWrapData)
}

@BindingAdapter("setBarOnClickListener")
fun setBarOnClickListener(chart: RideUsageBarChart, listener: BarClickListener) {
    chart.setBarClickListener(listener)
}

/**
 * Binding attribute; an out-of-range index deselects every bar. The bar already selected is left
 * as it is: selectBar calls the click listener, whose new index would bind here again.
 */
@BindingAdapter("selectBar")
fun selectBar(chart: RideUsageBarChart, index: Int) {
    if (chart.selectedIndex != index) chart.selectBar(index)
}
