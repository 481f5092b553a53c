/*
 * Fills the scooter card for a ScooterAbnormal and routes its buttons to abstract actions that a
 * subclass supplies. Records are stored as JSON through the type's own toJson and fromJson.
 * bindAbnormal sets the title, subtitle, updated time, badge and image. It then picks button texts
 * and handlers by whether the record is a warning, an error or a learning entry, and other kinds
 * keep the layout's defaults.
 */
package com.galmetia.uilibgtc.view.abnormal

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.api.ApiService
import app.maintenance.ScooterAbnormal
import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.databinding.ScooterCardBinding
import org.joda.time.DateTime

abstract class ScooterAbnormalActionsFragment : AbnormalDetailFragment<ScooterAbnormal>(), ApiService {

    override fun serialize(abnormal: ScooterAbnormal?) = abnormal?.toJson()

    override fun parse(json: String?) = json?.let { ScooterAbnormal.fromJson(it) }

    override fun bindAbnormal(binding: ScooterCardBinding, abnormal: ScooterAbnormal?) {
        if (abnormal == null) return

        binding.infoBlock.title.setText(getToken(abnormal))
        binding.infoBlock.subtitle.setText(describe(abnormal))

        val updatedTimeText = "${getText(R.string.updatedTimePrefix)} - ${formatUpdatedTime(abnormal.dateTime)}"
        binding.infoBlock.value.setText(updatedTimeText)
        binding.iconView.setOnClickListener { onPrimaryAction() }

        // The badge shows only when getDetails returns Severity.WAR, and any other result hides
        // it.
        val hasError = getDetails(abnormal) == ScooterAbnormal.Severity.WAR
        binding.infoBlock.badge.visibility = if (hasError) View.VISIBLE else View.GONE

        loadImage(binding.infoBlock.icon, abnormal)

        // Only errors get a visible second button, and for all other kinds it is gone.
        binding.secondaryButton.visibility = if (abnormal is ScooterAbnormal.ScooterError) View.VISIBLE else View.GONE

        if (abnormal is ScooterAbnormal.ScooterWarning) {
            binding.primaryButton.setText(R.string.warningActionText)
            binding.primaryButton.setOnClickListener { onPrimaryAction() }
        } else if (abnormal is ScooterAbnormal.ScooterError) {
            binding.primaryButton.setText(R.string.errorPrimaryText)
            // For errors the primary button calls onSecondaryAction and the second button calls
            // onTertiaryAction.
            binding.primaryButton.setOnClickListener { onSecondaryAction() }
            binding.secondaryButton.setText(R.string.errorSecondaryText)
            binding.secondaryButton.setOnClickListener { onTertiaryAction() }
        } else if (abnormal is ScooterAbnormal.ScooterLearning) {
            binding.primaryButton.setText(getActionLabel(getAuthResult(abnormal)))
            // getAuthResult is evaluated again at click time rather than reusing the value used
            // for the label.
            binding.primaryButton.setOnClickListener { onActionClick(it, getAuthResult(abnormal)) }
        }
    }

    abstract fun formatUpdatedTime(dateTime: DateTime): String

    abstract fun getActionLabel(action: ScooterAbnormal.Action): String

    abstract fun onPrimaryAction()

    abstract fun onSecondaryAction()

    abstract fun onTertiaryAction()

    abstract fun loadImage(image: AppCompatImageView, abnormal: ScooterAbnormal)

    abstract fun onActionClick(view: View, action: ScooterAbnormal.Action)
}
