/*
 * Pairs a first and a normal MaintainInterval with one MaintainCondition: MileageFactory builds
 * the mileage intervals with a HighCondition, and DayFactory builds the day intervals with a
 * LowCondition. MaintenanceInfo.create calls pickInterval on both factories with the same
 * first-inspection flag and reads condition directly, so the condition stays the same whichever
 * interval is picked.
 */
package app.maintenance

/**
 * 첫 점검 여부에 따라 MaintainInterval 을 고르고 MaintainCondition 을 함께 제공하는 Factory
 */
sealed class MaintainIntervalFactory private constructor(private val firstInterval: MaintainInterval
                                                         , private val normalInterval : MaintainInterval
                                                         , val condition: MaintainCondition) {

    /**
     * True returns the first interval, e.g. 1,000 for a default MileageFactory; false returns the
     * normal one, 3,000.
     */
    fun pickInterval(first: Boolean): MaintainInterval {
        return if (first) firstInterval else normalInterval
    }

    override fun toString(): String {
        return "MaintainIntervalFactory(firstInterval=$firstInterval, normalInterval=$normalInterval)"
    }

    class MileageFactory(firstInterval: Int = 1_000
                         , normalInterval: Int = 3_000
                         , condition: Int = 100) :
            MaintainIntervalFactory(MaintainInterval.FirstMileInterval(firstInterval)
                    , MaintainInterval.NormalMileInterval(normalInterval)
                    , MaintainCondition.HighCondition(condition))

    class DayFactory(firstInterval: Int = 60
                     , normalInterval: Int = 180
                     , condition: Int = 5) :
            MaintainIntervalFactory(MaintainInterval.FirstDayInterval(firstInterval)
                    , MaintainInterval.NormalDayInterval(normalInterval)
                    , MaintainCondition.LowCondition(condition))

}
