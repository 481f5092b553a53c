/*
 * Gives each SignalLevel a fixed case number from 1 to 7, indexed by the constant's ordinal, so a
 * switch can run on a stable int.
 */
package com.galmetia.uilibgtc.level;

import shared.core.data.model.level.SignalLevel;

/**
 * Maps each SignalLevel ordinal to its case number in a switch.
 */
public final class SignalLevelSwitchMap {
    /**
     * Sized from values(), so every ordinal is a valid index; a constant not listed in the static
     * block keeps the default value 0.
     */
    public static final int[] $SwitchMap$shared$core$data$model$level$SignalLevel =
            new int[SignalLevel.values().length];

    static {
        $SwitchMap$shared$core$data$model$level$SignalLevel[SignalLevel.HIGH.ordinal()] = 1;
        $SwitchMap$shared$core$data$model$level$SignalLevel[SignalLevel.MEDIUM_HIGH.ordinal()] = 2;
        $SwitchMap$shared$core$data$model$level$SignalLevel[SignalLevel.MEDIUM.ordinal()] = 3;
        $SwitchMap$shared$core$data$model$level$SignalLevel[SignalLevel.MEDIUM_LOW.ordinal()] = 4;
        $SwitchMap$shared$core$data$model$level$SignalLevel[SignalLevel.LOW.ordinal()] = 5;
        $SwitchMap$shared$core$data$model$level$SignalLevel[SignalLevel.ZERO.ordinal()] = 6;
        $SwitchMap$shared$core$data$model$level$SignalLevel[SignalLevel.UNKNOWN.ordinal()] = 7;
    }
}
