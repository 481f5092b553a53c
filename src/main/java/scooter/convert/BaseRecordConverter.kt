/*
 * Base for converters that produce a MaintenanceInfo from any input type.
 */
package scooter.convert

import app.maintenance.MaintenanceInfo

abstract class BaseRecordConverter<From> : Converter<From, MaintenanceInfo>
