/*
 * Contract for mapping reported firmware version data to a Firmware, or null.
 */
package com.galmetia.smartclient.data.firmwares

import com.galmetia.smartclient.btservice.FWVersionData

interface IFirmwareFactory {

    fun getFirmware(fwVersionData: FWVersionData): Firmware?
}
