/*
 * An Event data class for a down short press, with a message defaulting to empty.
 */
package app.event

data class OnDownBtnShortPressed(val message: String = "") : Event {
}
