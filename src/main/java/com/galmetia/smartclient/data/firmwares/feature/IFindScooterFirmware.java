/*
 * Lets a firmware report its find-scooter mode; the B and F release classes here return
 * SINGLE_MODE.
 */
package com.galmetia.smartclient.data.firmwares.feature;

import findscooter.FindScooterMode;

public interface IFindScooterFirmware {
    FindScooterMode getFindScooterMode();
}
