/*
 * Names the groups that AbnormalType sorts its codes into, each with the string resource used to
 * show its name.
 */
package com.galmetia.uilibgtc.view.alert

import androidx.annotation.StringRes
import com.galmetia.uilibgtc.R

enum class AbnormalCategory(id: Int, @StringRes val textResId: Int) {

    Unknown(-1, R.string.category_unknown),
    ScooterEvent(0, R.string.category_scooter_event),
    SmartReminder(1, R.string.category_smart_reminder),
    ScooterAlert(2, R.string.category_scooter_alert)
}
