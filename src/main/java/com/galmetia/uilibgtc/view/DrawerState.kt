/*
 * The two states MessageDrawer toggles between: collapsed or expanded.
 */
package com.galmetia.uilibgtc.view

internal enum class DrawerState {
    Expand,
    Collapse
}
