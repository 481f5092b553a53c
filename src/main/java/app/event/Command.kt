/*
 * Declares an empty Command interface that has no members to implement.
 */
package app.event

interface Command {
}
