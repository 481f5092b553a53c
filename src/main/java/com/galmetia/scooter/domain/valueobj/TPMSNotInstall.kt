/*
 * Singleton pair whose wheels both have status 0, pressure 0f and temperature 0.
 */
package com.galmetia.scooter.domain.valueobj

object TPMSNotInstall : ScooterTPMSStatus(TPMSStatus.getNoData(), TPMSStatus.getNoData())
