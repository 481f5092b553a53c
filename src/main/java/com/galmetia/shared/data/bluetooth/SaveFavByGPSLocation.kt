/*
 * A dashboard command of type 4 carrying a GPS payload; version defaults to 1.
 */
package com.galmetia.shared.data.bluetooth

class SaveFavByGPSLocation(commandVersion: Byte, gps: DashBoardGps) : BaseDashBoardCommand(4, commandVersion, gps) {
    constructor(gps: DashBoardGps) : this(1, gps)
}
