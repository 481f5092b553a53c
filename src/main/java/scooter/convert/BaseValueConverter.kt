/*
 * Base for converters that produce a ScooterAbnormal from any input type.
 */
package scooter.convert

import app.maintenance.ScooterAbnormal

abstract class BaseValueConverter<From> : Converter<From, ScooterAbnormal>
