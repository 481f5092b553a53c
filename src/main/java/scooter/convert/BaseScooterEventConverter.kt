/*
 * Base for converters that produce a ScooterEvent from any input type.
 */
package scooter.convert

import scooter.domain.ScooterEvent

abstract class BaseScooterEventConverter<From>: Converter<From, ScooterEvent>
