/*
 * Distance readings where the kilometre and mile variants tag a whole-number distance with a
 * ScooterVariant, while the estimated and unknown variants pass null with isUnknown set.
 */
package app.maintenance

import scooter.domain.ScooterVariant

sealed class Distance(distance: Int?, variant: ScooterVariant?, isUnknown: Boolean  = false) {

    data class KilometerDistance(val distance: Int) : Distance(distance, ScooterVariant.KM)

    data class MileageDistance(val distance: Int) : Distance(distance, ScooterVariant.M)

    data class EstimatedDistance(private val arg: Boolean?) : Distance(null, null, isUnknown = true)

    data class UnknownDistance(private val arg: Boolean?) : Distance(null, null, isUnknown = true)

}
