/*
 * Declares a sealed base class that has no members of its own.
 */
package app.maintenance

sealed class StatusHolder
