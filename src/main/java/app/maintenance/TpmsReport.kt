/*
 * Pairs front and rear TpmsStatus values, flagging both negative or any fault.
 */
package app.maintenance

open class TpmsReport(
    val front: TpmsStatus,
    val rear: TpmsStatus
) {
    val bothInvalid = front.value < 0 && rear.value < 0
    fun hasAnyFault(): Boolean = front.hasStatus() || rear.hasStatus()
}
