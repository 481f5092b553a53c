/*
 * Works out how close maintenance is by elapsed days and by driven mileage, and returns the more
 * urgent of the two. Each side gives a Day or Mileage result while the remaining amount is above
 * its condition, and NoMaintenance once it is at or below it. The mileage side gives NoData when
 * total mileage is negative.
 */
package app.maintenance

import app.log.AppLog
import app.util.getTag
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days

/**
 * 유지 보수 정보를 모델링하는 sealed class
 */
sealed class MaintenanceInfo private constructor(val remainValue: Long? = 0L, val percentage: Float? = 100.0F) {
    data class DayMaintenance(val value: Int, val percentageValue: Float) : MaintenanceInfo(value.toLong(), percentageValue)
    data class MileageMaintenance(val value: Int, val percentageValue: Float) : MaintenanceInfo(value.toLong(), percentageValue)
    /**
     * Keeps the defaults, so remainValue is 0 and percentage is 100.
     */
    object NoMaintenance : MaintenanceInfo()
    /**
     * A percentage of -1 marks missing mileage; only createByMileage returns this.
     */
    object NoData : MaintenanceInfo(percentage = -1.0F)

    data class CreateData(val totalMileage: Long,
                          val lastMaintainDistance: Long,
                          val lastMaintainTime: DateTime,
                          val isFirstInterval: Boolean,
                          val mileFactory: MaintainIntervalFactory,
                          val dayFactory: MaintainIntervalFactory)

    /**
     * get MaintenanceInfo Object
     */
    companion object {

        @JvmStatic
        fun create(createData: CreateData): MaintenanceInfo {
            AppLog.debugTagged(getTag(this), "create => $createData")
            val f = createData.mileFactory.pickInterval(createData.isFirstInterval)
            val dayBase = createByDay(createData.lastMaintainTime
                    , createData.dayFactory.pickInterval(createData.isFirstInterval)
                    , createData.dayFactory.condition)
            val mileageBase = createByMileage(createData.totalMileage
                    , createData.lastMaintainDistance
                    , f
                    , createData.mileFactory.condition)

            // Order matters: a NoMaintenance from either side wins first, and the day check runs
            // first, so when both are NoMaintenance the day result is returned.
            val result = when {
                dayBase is NoMaintenance -> {
                    dayBase
                }
                mileageBase is NoMaintenance -> {
                    mileageBase
                }
                // createByDay never returns NoData, so missing mileage falls back to the day
                // result alone.
                mileageBase is NoData -> {
                    dayBase
                }
                // Both are Day or Mileage results here, so the percentages are non-null, and the
                // higher one is the more urgent. E.g. day condition 5 with 10 remaining gives
                // -100, mileage condition 100 with 300 remaining gives -200, so the day result is
                // chosen.
                dayBase.percentage!! > mileageBase.percentage!! -> {
                    dayBase
                }
                else -> {
                    mileageBase
                }
            }

            AppLog.debugTagged(getTag(MaintenanceInfo), "create DayBase<$dayBase> MileageBase<$mileageBase> MaintenanceInfo result : $result")
            return result
        }

        /**
         * Counts whole days from dateTime to the current UTC time; the count is negative when
         * dateTime lies ahead.
         */
        fun daysSince(dateTime: DateTime) = Days.daysBetween(dateTime, DateTime.now(DateTimeZone.UTC)).days

        fun createByDay(time: DateTime?, maintainInterval: MaintainInterval, conditionConfig: MaintainCondition): MaintenanceInfo {

            // A null time gives 0 elapsed days, so remainDay becomes the full interval; any
            // exception while counting also falls back to 0.
            val dayDiff = try {
                time?.run {
                    daysSince(this)
                } ?: 0
            } catch (e: Exception) {
                AppLog.debugTagged(getTag(this), "day diff check exception : $e")
                0
            }

            // A future time makes dayDiff negative; remainDay is then 0, which is not above a
            // positive condition and yields NoMaintenance.
            val remainDay = if (dayDiff >= 0) maintainInterval.interval - dayDiff else 0

            val result = if (remainDay > conditionConfig.condition) DayMaintenance(remainDay, conditionPercentage(remainDay, conditionConfig)) else NoMaintenance
            AppLog.debugTagged(getTag(MaintenanceInfo), "dayDiff<$dayDiff>, remainDay<$remainDay>, condition<${conditionConfig.condition}>")
            AppLog.debugTagged(getTag(MaintenanceInfo), "createByDay result : $result ")
            return result
        }

        fun createByMileage(totalMileage: Long, lastMaintainDistance: Long, maintainInterval: MaintainInterval, conditionConfig: MaintainCondition): MaintenanceInfo {
            AppLog.debugTagged(getTag(this)
                    , "Current Mileage(TotalMileage) : $totalMileage, Last Maintain Distance(Lmd) : $lastMaintainDistance, Maintain Interval : $maintainInterval, condition Interval : $conditionConfig")

            if (totalMileage < 0) {
                AppLog.debugTagged(getTag(this), "Total Mileage lost return NoData")
                return NoData
            }
            // E.g. last maintenance at 10,000 with an interval of 3,000 and a total of 12,500
            // leaves 500, which is above the default condition of 100.
            val remainMileage = lastMaintainDistance + maintainInterval.interval - totalMileage

            val result = if (remainMileage > conditionConfig.condition) MileageMaintenance(remainMileage.toInt(), conditionPercentage(remainMileage.toInt(), conditionConfig)) else NoMaintenance

            AppLog.debugTagged(getTag(MaintenanceInfo), "remainMileage<$remainMileage>, condition<${conditionConfig.condition}>")
            AppLog.debugTagged(getTag(MaintenanceInfo), "createByMileage result : $result ")
            return result
        }

        /**
         * Expresses how far c lies from the condition as a share of it; results are only built
         * when c exceeds the condition, so the value is negative, e.g. c 500 with condition 100
         * gives -400.
         */
        fun conditionPercentage(c: Int, condition: MaintainCondition) = percentage(condition.condition - c, condition.condition)

        fun percentage(targetValue: Int, maxValue: Int) = (targetValue.toFloat() / maxValue) * 100
    }
}
