/*
 * Units a Usage reading is measured in, or NO_DATA.
 */
package app.maintenance

enum class UsageUnit {
    KM,
    AH,
    NO_DATA
}
