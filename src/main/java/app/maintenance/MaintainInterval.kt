/*
 * Closed set of maintenance intervals, split into first and normal variants for mileage (defaults
 * 1,000 and 3,000) and for days (60 and 180); only the subclass tells the unit apart.
 */
package app.maintenance

import app.util.getTag

sealed class MaintainInterval private constructor(val interval: Int) {
    class FirstMileInterval(interval: Int = 1_000) : MaintainInterval(interval)
    class NormalMileInterval(interval: Int = 3_000) : MaintainInterval(interval)

    class FirstDayInterval(interval: Int = 60) : MaintainInterval(interval)
    class NormalDayInterval(interval: Int = 180) : MaintainInterval(interval)
    override fun toString(): String {
        return "${getTag(this)}(interval=$interval)"
    }
}
