/*
 * Builds four ordinal-indexed tables for StatusCard.Type, LevelState and ValueUnit, each giving
 * small positive case numbers to selected constants while every unlisted constant keeps 0. The
 * static block fills them in field order. The two StatusCard.Type tables hold identical numbering,
 * BATTERY 1 through RIDESTATUS 5, and index through the same constants cached in locals. Each
 * array is sized from its enum's values().length, so any constant of those enums is a valid index.
 */
package com.galmetia.uilibgtc.view.adapter;

import lib.scooter.model.vehicle.status.ValueUnit;

public final class ComponentSwitchMap {
    public static final int[] $SwitchMap$com$galmetia$uilibgtc$view$component$StatusCard$Type = new int[com.galmetia.uilibgtc.view.component.StatusCard.Type.values().length];
    /**
     * Assigned in the static block rather than inline; only ZERO (1) and UNKNOWN (2) get nonzero
     * entries, so every other level reads 0.
     */
    public static final int[] $SwitchMap$lib$scooter$model$vehicle$status$LevelState;
    public static final int[] $SwitchMap$lib$scooter$model$vehicle$status$ValueUnit;
    public static final int[] $SwitchMap$com$galmetia$uilibgtc$view$component$StatusCard$Type$;

    static {
        // Each Type constant is kept in a local so the second Type table below can index with it
        // again.
        com.galmetia.uilibgtc.view.component.StatusCard.Type battery = com.galmetia.uilibgtc.view.component.StatusCard.Type.BATTERY;
        $SwitchMap$com$galmetia$uilibgtc$view$component$StatusCard$Type[battery.ordinal()] = 1;
        com.galmetia.uilibgtc.view.component.StatusCard.Type diagnostic = com.galmetia.uilibgtc.view.component.StatusCard.Type.DIAGNOSTIC;
        $SwitchMap$com$galmetia$uilibgtc$view$component$StatusCard$Type[diagnostic.ordinal()] = 2;
        com.galmetia.uilibgtc.view.component.StatusCard.Type tirePressure = com.galmetia.uilibgtc.view.component.StatusCard.Type.TIREPRESSURE;
        $SwitchMap$com$galmetia$uilibgtc$view$component$StatusCard$Type[tirePressure.ordinal()] = 3;
        com.galmetia.uilibgtc.view.component.StatusCard.Type maintenance = com.galmetia.uilibgtc.view.component.StatusCard.Type.MAINTENANCE;
        $SwitchMap$com$galmetia$uilibgtc$view$component$StatusCard$Type[maintenance.ordinal()] = 4;
        com.galmetia.uilibgtc.view.component.StatusCard.Type rideStatus = com.galmetia.uilibgtc.view.component.StatusCard.Type.RIDESTATUS;
        $SwitchMap$com$galmetia$uilibgtc$view$component$StatusCard$Type[rideStatus.ordinal()] = 5;
        $SwitchMap$lib$scooter$model$vehicle$status$LevelState = new int[lib.scooter.model.vehicle.status.LevelState.values().length];
        $SwitchMap$lib$scooter$model$vehicle$status$LevelState[lib.scooter.model.vehicle.status.LevelState.ZERO.ordinal()] = 1;
        $SwitchMap$lib$scooter$model$vehicle$status$LevelState[lib.scooter.model.vehicle.status.LevelState.UNKNOWN.ordinal()] = 2;
        // KM 1, AH 2, NO_DATA 3; any other unit reads 0.
        $SwitchMap$lib$scooter$model$vehicle$status$ValueUnit = new int[ValueUnit.values().length];
        $SwitchMap$lib$scooter$model$vehicle$status$ValueUnit[ValueUnit.KM.ordinal()] = 1;
        $SwitchMap$lib$scooter$model$vehicle$status$ValueUnit[ValueUnit.AH.ordinal()] = 2;
        $SwitchMap$lib$scooter$model$vehicle$status$ValueUnit[ValueUnit.NO_DATA.ordinal()] = 3;
        // Second Type table with the same five entries, held in its own array, so changing one
        // numbering leaves the other untouched.
        $SwitchMap$com$galmetia$uilibgtc$view$component$StatusCard$Type$ = new int[com.galmetia.uilibgtc.view.component.StatusCard.Type.values().length];
        $SwitchMap$com$galmetia$uilibgtc$view$component$StatusCard$Type$[battery.ordinal()] = 1;
        $SwitchMap$com$galmetia$uilibgtc$view$component$StatusCard$Type$[diagnostic.ordinal()] = 2;
        $SwitchMap$com$galmetia$uilibgtc$view$component$StatusCard$Type$[tirePressure.ordinal()] = 3;
        $SwitchMap$com$galmetia$uilibgtc$view$component$StatusCard$Type$[maintenance.ordinal()] = 4;
        $SwitchMap$com$galmetia$uilibgtc$view$component$StatusCard$Type$[rideStatus.ordinal()] = 5;
    }
}
