/*
 * Closed set of maintenance thresholds, with HighCondition defaulting to 100 and LowCondition to
 * 5, printed with the subclass tag.
 */
package app.maintenance

import app.util.getTag

sealed class MaintainCondition private constructor(val condition: Int) {
    class HighCondition(condition: Int = 100) : MaintainCondition(condition)
    class LowCondition(condition: Int = 5) : MaintainCondition(condition)
    override fun toString(): String {
        return "${getTag(this)}(condition=$condition)"
    }
}
