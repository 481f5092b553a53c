/*
 * An Event data class for a long press, with an optional message defaulting to empty.
 */
package app.event

data class OnCenterBtnLongPressed(val message: String = "") :Event {
}
