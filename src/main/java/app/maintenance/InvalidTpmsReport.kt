/*
 * A TPMS report whose negative readings on both wheels make bothInvalid true.
 */
package app.maintenance

class InvalidTpmsReport : TpmsReport(
    front = TpmsStatus(0, -1F),
    rear = TpmsStatus(0, -1F)
)
