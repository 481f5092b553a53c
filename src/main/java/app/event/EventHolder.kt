/*
 * Declares a singleton object implementing Command that has no members of its own.
 */
package app.event

object EventHolder : Command {
}
