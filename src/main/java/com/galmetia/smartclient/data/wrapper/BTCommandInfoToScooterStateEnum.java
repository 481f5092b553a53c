/*
 * Maps the parking state reported in a scooter info command to a ScooterEvent.
 */
package com.galmetia.smartclient.data.wrapper;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.btservice.command.ScooterInfoCommand;

import lombok.SneakyThrows;
import scooter.convert.BaseScooterEventConverter;
import scooter.domain.ScooterEvent;

public class BTCommandInfoToScooterStateEnum extends BaseScooterEventConverter<ScooterInfoCommand> {

    /**
     * Maps 0 to Unlock, 1 to MotorOn and 2 to Lock; any other code, negatives included, falls back
     * to UNKNOWN instead of throwing.
     */
    public static ScooterEvent modeStatusToScooterState(final int i) {
        ScooterEvent state = ScooterEvent.UNKNOWN;
        switch (i) {
            case 2:
                state = ScooterEvent.Lock;
                break;
            case 1:
                state = ScooterEvent.MotorOn;
                break;
            case 0:
                state = ScooterEvent.Unlock;
                break;
        }
        return state;
    }

    @SneakyThrows
    @Override
    public ScooterEvent wrap(final ScooterInfoCommand ibtd) {
        // A missing command raises an error instead of returning UNKNOWN, which is kept for
        // unrecognised codes.
        if (ibtd == null) {
            throw new GalmetiaException.UnknownScooterState();
        }
        return modeStatusToScooterState(ibtd.getParkingState());
    }

}
