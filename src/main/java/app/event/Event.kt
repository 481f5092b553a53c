/*
 * Marks types that the post() extension can send to EventBus.
 */
package app.event

interface Event {
}
