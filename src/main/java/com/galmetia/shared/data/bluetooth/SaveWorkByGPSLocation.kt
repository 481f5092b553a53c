/*
 * A dashboard command of type 3 carrying a GPS payload; version defaults to 1.
 */
package com.galmetia.shared.data.bluetooth

class SaveWorkByGPSLocation(commandVersion: Byte, gps: DashBoardGps) : BaseDashBoardCommand(3, commandVersion, gps) {
    constructor(gps: DashBoardGps) : this(1, gps)
}
