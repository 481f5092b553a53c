/*
 * Translates ErrorReport.Severity ordinals to case numbers ERR 1, WAR 2 and LEARNING 3, filled
 * once by the static initializer when the class loads.
 */
package com.galmetia.uilibgtc.view.adapter;

import lib.scooter.model.vehicle.status.ErrorReport;

public final class AlertLevelSwitchMap {
    /**
     * Other severities keep 0, and since the length comes from values(), no Severity constant
     * indexes past the end.
     */
    public static final int[] $SwitchMap$lib$scooter$model$vehicle$status$ErrorReport$Severity = new int[ErrorReport.Severity.values().length];

    static {
        $SwitchMap$lib$scooter$model$vehicle$status$ErrorReport$Severity[ErrorReport.Severity.ERR.ordinal()] = 1;
        $SwitchMap$lib$scooter$model$vehicle$status$ErrorReport$Severity[ErrorReport.Severity.WAR.ordinal()] = 2;
        $SwitchMap$lib$scooter$model$vehicle$status$ErrorReport$Severity[ErrorReport.Severity.LEARNING.ordinal()] = 3;
    }
}
