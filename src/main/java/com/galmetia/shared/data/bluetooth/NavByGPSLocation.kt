/*
 * A dashboard command of type 1 carrying a GPS payload; version defaults to 1.
 */
package com.galmetia.shared.data.bluetooth

class NavByGPSLocation(commandVersion: Byte, gps: DashBoardGps) : BaseDashBoardCommand(1, commandVersion, gps) {
    constructor(gps: DashBoardGps) : this(1, gps)
}
