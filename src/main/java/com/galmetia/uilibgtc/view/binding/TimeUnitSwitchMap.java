/*
 * Fills four ordinal-indexed case tables in the static initializer, in order: ElapsedUnit,
 * LevelState, LockState and OpenState. ElapsedUnit runs from SECOND 1 to UNKNOWN 5, and LevelState
 * numbers seven levels. LockState and OpenState each mark only UNKNOWN and one other state. Each
 * array takes its length from that enum's values(), so any constant is a valid index and unlisted
 * ones read 0.
 */
package com.galmetia.uilibgtc.view.binding;

import scooter.domain.LockState;
import lib.scooter.remote.state.scooter.OpenState;

public final class TimeUnitSwitchMap {
    public static final int[] $SwitchMap$lib$scooter$remote$state$scooter$ElapsedUnit = new int[lib.scooter.remote.state.scooter.ElapsedUnit.values().length];
    public static final int[] $SwitchMap$lib$scooter$model$vehicle$status$LevelState;
    /**
     * Indexed by the imported scooter.domain.LockState, whatever its name spells.
     */
    public static final int[] $SwitchMap$lib$scooter$remote$state$scooter$LockState;
    public static final int[] $SwitchMap$lib$scooter$remote$state$scooter$OpenState;

    static {
        $SwitchMap$lib$scooter$remote$state$scooter$ElapsedUnit[lib.scooter.remote.state.scooter.ElapsedUnit.SECOND.ordinal()] = 1;
        $SwitchMap$lib$scooter$remote$state$scooter$ElapsedUnit[lib.scooter.remote.state.scooter.ElapsedUnit.MINUTE.ordinal()] = 2;
        $SwitchMap$lib$scooter$remote$state$scooter$ElapsedUnit[lib.scooter.remote.state.scooter.ElapsedUnit.HOUR.ordinal()] = 3;
        $SwitchMap$lib$scooter$remote$state$scooter$ElapsedUnit[lib.scooter.remote.state.scooter.ElapsedUnit.DAY.ordinal()] = 4;
        $SwitchMap$lib$scooter$remote$state$scooter$ElapsedUnit[lib.scooter.remote.state.scooter.ElapsedUnit.UNKNOWN.ordinal()] = 5;
        $SwitchMap$lib$scooter$model$vehicle$status$LevelState = new int[lib.scooter.model.vehicle.status.LevelState.values().length];
        // Numbers follow the listing LOW, ZERO, HIGH, MEDIUM_HIGH, MEDIUM, MEDIUM_LOW, UNKNOWN
        // rather than level order; for example, HIGH is 3 while MEDIUM is 5.
        $SwitchMap$lib$scooter$model$vehicle$status$LevelState[lib.scooter.model.vehicle.status.LevelState.LOW.ordinal()] = 1;
        $SwitchMap$lib$scooter$model$vehicle$status$LevelState[lib.scooter.model.vehicle.status.LevelState.ZERO.ordinal()] = 2;
        $SwitchMap$lib$scooter$model$vehicle$status$LevelState[lib.scooter.model.vehicle.status.LevelState.HIGH.ordinal()] = 3;
        $SwitchMap$lib$scooter$model$vehicle$status$LevelState[lib.scooter.model.vehicle.status.LevelState.MEDIUM_HIGH.ordinal()] = 4;
        $SwitchMap$lib$scooter$model$vehicle$status$LevelState[lib.scooter.model.vehicle.status.LevelState.MEDIUM.ordinal()] = 5;
        $SwitchMap$lib$scooter$model$vehicle$status$LevelState[lib.scooter.model.vehicle.status.LevelState.MEDIUM_LOW.ordinal()] = 6;
        $SwitchMap$lib$scooter$model$vehicle$status$LevelState[lib.scooter.model.vehicle.status.LevelState.UNKNOWN.ordinal()] = 7;
        $SwitchMap$lib$scooter$remote$state$scooter$LockState = new int[LockState.values().length];
        // Only UNKNOWN 1 and Lock 2 are set; any other lock state reads 0.
        $SwitchMap$lib$scooter$remote$state$scooter$LockState[LockState.UNKNOWN.ordinal()] = 1;
        $SwitchMap$lib$scooter$remote$state$scooter$LockState[LockState.Lock.ordinal()] = 2;
        $SwitchMap$lib$scooter$remote$state$scooter$OpenState = new int[OpenState.values().length];
        // UNKNOWN 1 and OPEN 2; remaining open states read 0.
        $SwitchMap$lib$scooter$remote$state$scooter$OpenState[OpenState.UNKNOWN.ordinal()] = 1;
        $SwitchMap$lib$scooter$remote$state$scooter$OpenState[OpenState.OPEN.ordinal()] = 2;
    }
}
