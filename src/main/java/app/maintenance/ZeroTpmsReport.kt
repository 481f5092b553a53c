/*
 * A TPMS report with both wheels at zero, so bothInvalid is false.
 */
package app.maintenance

class ZeroTpmsReport : TpmsReport(
    front = TpmsStatus(0, 0F),
    rear = TpmsStatus(0, 0F)
)
