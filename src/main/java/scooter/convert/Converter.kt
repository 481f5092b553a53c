/*
 * Contract for turning one From value into one To value; wrap may throw the declared exception.
 */
package scooter.convert

import com.galmetia.shared.exception.GalmetiaException

interface Converter<From, To> {
    @Throws(GalmetiaException::class)
    fun wrap(from: From): To
}
