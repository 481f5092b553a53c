/*
 * Routes a click on a scooter detail view to one of three abstract actions, chosen by the clicked
 * view's id, and logs every call. Subclasses supply the actions and hand each click to
 * dispatchClick.
 */
package com.galmetia.uilibgtc.view

import android.view.View
import app.log.AppLog
import com.galmetia.uilibgtc.R

/**
 * Dispatch click event from scooter detail.
 */
abstract class MapScooterDetailClickHandler {

    abstract fun onPrimaryAction()
    abstract fun onSecondaryAction()
    abstract fun onTertiaryAction()

    fun dispatchClick(view: View) {
        AppLog.debugTagged(
            "MapScooterDetailClick", "MapScooterDetailClickEventHandler onClick"
        )
        // A view whose id matches none of the three buttons is logged and otherwise ignored.
        when (view.id) {
            R.id.tertiaryButton -> {
                onTertiaryAction()
            }
            R.id.primaryButton -> {
                onPrimaryAction()
            }
            R.id.secondaryButton -> {
                onSecondaryAction()
            }
        }
    }
}
