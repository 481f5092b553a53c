/*
 * Resolves firmware for UX-series scooters. It rejects any other series, finds which UX base
 * version the ECU main version code matches, and returns the Mr2RFirmware instance for MR2.
 */
package com.galmetia.smartclient.data.firmwares.ux

import com.galmetia.smartclient.btservice.FWVersionData
import com.galmetia.smartclient.data.enums.firmwares.UX
import com.galmetia.smartclient.data.firmwares.EcuBaseChecker
import com.galmetia.smartclient.data.firmwares.Firmware
import com.galmetia.smartclient.data.firmwares.IFirmwareFactory
import com.galmetia.smartclient.data.firmwares.rx.Mr2RFirmware
import scooter.ScooterSeriesType

object UxFirmwareFactory: IFirmwareFactory {

    override fun getFirmware(fwVersionData: FWVersionData): Firmware? {

        if(fwVersionData.scooterContext.scooterSeriesType != ScooterSeriesType.UX){
            return null
        }

        // When EcuBaseChecker finds no base among all UX entries, resolution ends with null.
        val base = EcuBaseChecker(UX.entries.toTypedArray(), fwVersionData.ecuMainVersionCode).getBaseVersion()
            ?: return null

        return when(base) {

            // MR2 is the only base that maps to a firmware; every other UX base yields null.
            UX.MR2 -> {
                Mr2RFirmware.getInstance()
            }

            else -> null
        }

    }



}
