/*
 * Shared fallback for short payloads; both wheels have value -1f, so isNoData is true.
 */
package com.galmetia.scooter.domain.valueobj

object TPMSNoData :
    ScooterTPMSStatus(TPMSStatus.getNotInstall(), TPMSStatus.getNotInstall())
