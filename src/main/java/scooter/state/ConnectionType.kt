/*
 * Tells local connections apart from remote ones when session state is stored.
 */
package scooter.state

enum class ConnectionType {
    LOCAL, REMOTE
}
