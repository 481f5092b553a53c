/*
 * Holds one process-wide ScooterSession of model BX, wired to EventHolder and switched on with
 * setEnabled(true) when the object first initializes.
 */
package app.scooter.cache

import app.event.EventHolder
import scooter.state.ScooterModel2
import scooter.state.ScooterSession
import io.reactivex.subjects.BehaviorSubject

object DefaultScooterHolder {

    private val defaultScooter: ScooterSession = ScooterSession(
        "",
        ScooterModel2.BX,
        EventHolder
    ).apply {
        setEnabled(true)
    }

    init {
        BehaviorSubject.createDefault<ScooterSession>(defaultScooter)
    }
}
