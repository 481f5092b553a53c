/*
 * Builds an ObcAbnormal from the first two elements of an int array, logging both the input and
 * the result.
 */
package scooter.convert

import app.log.AppLog
import app.maintenance.ObcAbnormal
import app.util.getTag
import app.util.toBracketString

object IntArrayConverter : Converter<IntArray?, ObcAbnormal?> {
    override fun wrap(data: IntArray?): ObcAbnormal? {
        var result: ObcAbnormal? = null
        data?.let {
            AppLog.debugTagged(getTag(this) , "data : ${data.toBracketString()}")
            // A null array, or one with fewer than two elements, gives null; elements past the
            // second are ignored, so [3, 7, 9] uses 3 and 7.
            if (data.size >= 2) {
                result = ObcAbnormal.create(data[0] , data[1])
            }
        }
        AppLog.debugTagged(getTag(this) , "wrap result $result")
        return result
    }
}
