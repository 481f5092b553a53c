/*
 * Lets a firmware report its find-scooter mode; the B and F release classes here return
 * SINGLE_MODE.
 */
package com.galmetia.smartclient.data.firmwares.feature;

import scooter.domain.FindScooterMode;

public interface IFindScooterFirmware {
    FindScooterMode getFindScooterMode();
}
