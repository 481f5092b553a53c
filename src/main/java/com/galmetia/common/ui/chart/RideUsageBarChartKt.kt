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
 * Binding attribute; an out-of-range index deselects every bar.
 */
@BindingAdapter("selectBar")
fun selectBar(chart: RideUsageBarChart, index: Int) {
    chart.selectBar(index)
}
