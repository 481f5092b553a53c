/*
 * Shows a ride-efficiency gauge with a level label: updateEfficiency sets the label text and
 * color, then animates the inflated progress view.
 */
package com.galmetia.common.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import databinding.RideEfficiencyBinding
import resources.R

/**
 * 騎乘效率圖形
 * [RideEfficiencyProgress] 依進度值顯示進度條
 * [levelText] 為效率等級文字對應 [RideEfficiencyLevel.label]
 */
class RideEfficiencyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(
    context,
    attrs,
    defStyle
) {
    /**
     * Inflated with attachToRoot true, so the layout's views become children of this
     * ConstraintLayout.
     */
    private val binding: RideEfficiencyBinding =
        RideEfficiencyBinding.inflate(LayoutInflater.from(context), this, true)

    fun updateEfficiency(efficiencyLevel: Int, efficiencyProgress: Double) {

        binding.levelText.text = RideEfficiencyLevel.fromValue(efficiencyLevel).label()

        // Only an exact 0.0 selects main_title; any other value, even 0.4, uses main_subtitle1.
        val color = if (efficiencyProgress == 0.0) {
            ContextCompat.getColor(context, R.color.main_title)
        } else {
            ContextCompat.getColor(context, R.color.main_subtitle1)
        }

        binding.levelText.setTextColor(color)

        // Decimals are dropped before animating, so 72.9 animates to 72.
        binding.progressView.animateProgress(efficiencyProgress.toInt())
    }
}
