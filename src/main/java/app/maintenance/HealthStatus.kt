/*
 * Three-way health result: good, abnormal, or unknown.
 */
package app.maintenance

enum class HealthStatus {
    GOOD,
    ABNORMAL,
    UNKNOWN
}
