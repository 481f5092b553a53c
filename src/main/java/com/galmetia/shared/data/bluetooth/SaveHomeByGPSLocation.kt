/*
 * A dashboard command of type 2 carrying a GPS payload; version defaults to 1.
 */
package com.galmetia.shared.data.bluetooth

class SaveHomeByGPSLocation(commandVersion: Byte, gps: DashBoardGps) : BaseDashBoardCommand(2, commandVersion, gps) {
    constructor(gps: DashBoardGps) : this(1, gps)
}
