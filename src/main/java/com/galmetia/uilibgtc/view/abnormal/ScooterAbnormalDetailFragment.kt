/*
 * Fills the scooter card for an ObcAbnormal as a read-only notice. Its texts come from the
 * AbnormalTextSource methods, the icon depends on whether the record is a warning, and the button
 * group and badge are hidden. Tapping the icon view dismisses the dialog.
 */
package com.galmetia.uilibgtc.view.abnormal

import android.view.View
import app.maintenance.ObcAbnormal
import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.databinding.ScooterCardBinding

abstract class ScooterAbnormalDetailFragment : AbnormalDetailFragment<ObcAbnormal>(), AbnormalTextSource {

    override fun serialize(abnormal: ObcAbnormal?) = abnormal?.let { ObcAbnormal.toJson(it) }

    override fun parse(json: String?) = json?.let { ObcAbnormal.fromJson(it) }

    override fun bindAbnormal(binding: ScooterCardBinding, abnormal: ObcAbnormal?) {
        // With no record the card keeps its layout defaults.
        if (abnormal == null) return

        binding.labelView.setText(R.string.label_text)
        binding.infoBlock.title.setText(getTitle(abnormal))
        binding.iconView.setOnClickListener { dialog?.dismiss() }
        binding.infoBlock.subtitle.setText(getDescription(abnormal))
        // Any record that is not an ObcWarning gets the error icon.
        binding.infoBlock.icon.setImageResource(
            if (abnormal is ObcAbnormal.ObcWarning) R.drawable.warning_icon else R.drawable.error_icon
        )
        binding.buttonGroup.visibility = View.GONE
        binding.infoBlock.badge.visibility = View.GONE
        val updatedTimeText = "${getText(R.string.updatedTimePrefix)} - ${getUpdatedTime(abnormal)}"
        binding.infoBlock.value.setText(updatedTimeText)
    }
}
