/*
 * Wraps a MsgScooterEntity and derives display details from the AbnormalType that its type code
 * maps to: an icon, a category name, and two flags.
 */
package com.galmetia.uilibgtc.view.alert

import android.content.Context
import android.graphics.drawable.Drawable
import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.message.MsgScooterEntity

internal class AbnormalInfo internal constructor(private val data: MsgScooterEntity) {
    /**
     * The type is resolved once at construction, and a code with no matching type becomes Unknown,
     * which gives the calibration icon and the Unknown category name.
     */
    private val type = AbnormalType.fromCode(data.type)

    fun getIcon(context: Context): Drawable {
        return when (type) {
            AbnormalType.TiltDownAlert -> context.resources.getDrawable(R.drawable.falldown_px, null)
            else -> context.resources.getDrawable(R.drawable.calibration_required_px)
        }
    }

    fun getCategoryName(context: Context): String {
        return context.getString(type.category.textResId)
    }

    val isScooterEvent: Boolean
        get() = when (type.category) {
            AbnormalCategory.ScooterEvent -> true
            else -> false
        }

    val isFallDown: Boolean
        get() = when (type) {
            AbnormalType.TiltDownAlert -> true
            else -> false
        }
}
