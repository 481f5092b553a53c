/*
 * Base for converters that produce a TpmsStatus from any input type.
 */
package scooter.convert

import app.maintenance.TpmsStatus

abstract class BaseSummaryConverter<From> : Converter<From, TpmsStatus>
