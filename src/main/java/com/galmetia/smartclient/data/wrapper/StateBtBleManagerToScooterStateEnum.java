package com.galmetia.smartclient.data.wrapper;

import com.galmetia.shared.exception.GalmetiaException;
import scooter.convert.BaseScooterEventConverter;
import scooter.domain.ScooterEvent;
import app.log.AppLog;

/**
 * Maps an integer BLE connection state to a ScooterEvent: 1 becomes Lock, 2 and 3 both become
 * Unlock, and any other value becomes UNKNOWN.
 */
public class StateBtBleManagerToScooterStateEnum extends BaseScooterEventConverter<Integer> {

    private static String TAG = "StateBtBleManagerToScooterStateEnum";

    @Override
    public ScooterEvent wrap(Integer state) throws GalmetiaException {
        AppLog.debugTagged(TAG, "BLEClientConnectionState state : " + state);
        ScooterEvent scooterState = ScooterEvent.UNKNOWN;
        // state must be non-null, because switching on an Integer unboxes it and a null would
        // throw NullPointerException.
        switch (state){
            case 1:
                scooterState = ScooterEvent.Lock;
                break;
            case 2:
            case 3:
                scooterState = ScooterEvent.Unlock;
                break;
        }
        return scooterState;
    }
}
