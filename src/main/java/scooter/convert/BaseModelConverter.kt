/*
 * Base for converters that produce a TpmsReport from any input type.
 */
package scooter.convert

import app.maintenance.TpmsReport

abstract class BaseModelConverter<From> : Converter<From,TpmsReport>
