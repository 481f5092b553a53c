package com.galmetia.smartclient.appwidget;

import app.kit.domain.model.maintenance.AccuracyLevel;
import app.kit.util.time.unit.TimeUnitType;

public final class AccuracyUnitSwitchMap {
    /**
     * Indexed by AccuracyLevel ordinal and sized from values(). A level added later gets a slot
     * but reads 0 until it is assigned a case number here.
     */
    public static final int[] $SwitchMap$k$e$d$a$l$c = new int[AccuracyLevel.values().length];
    public static final int[] $SwitchMap$k$e$d$a$l$c$;
    public static final int[] $SwitchMap$k$e$d$a$l$c$$;
    public static final int[] $SwitchMap$k$e$d$a$l$c$$$;
    public static final int[] $SwitchMap$k$e$e$c$a$d;

    static {
        AccuracyLevel high = AccuracyLevel.HIGH;
        $SwitchMap$k$e$d$a$l$c[high.ordinal()] = 1;
        AccuracyLevel mediumHigh = AccuracyLevel.MEDIUM_HIGH;
        $SwitchMap$k$e$d$a$l$c[mediumHigh.ordinal()] = 2;
        AccuracyLevel medium = AccuracyLevel.MEDIUM;
        $SwitchMap$k$e$d$a$l$c[medium.ordinal()] = 3;
        AccuracyLevel mediumLow = AccuracyLevel.MEDIUM_LOW;
        $SwitchMap$k$e$d$a$l$c[mediumLow.ordinal()] = 4;
        AccuracyLevel low = AccuracyLevel.LOW;
        $SwitchMap$k$e$d$a$l$c[low.ordinal()] = 5;
        AccuracyLevel zero = AccuracyLevel.ZERO;
        $SwitchMap$k$e$d$a$l$c[zero.ordinal()] = 6;
        AccuracyLevel unknown = AccuracyLevel.UNKNOWN;
        $SwitchMap$k$e$d$a$l$c[unknown.ordinal()] = 7;
        // This array and the next one repeat the same seven entries, 1 through 7. Each array is
        // separate, so editing one leaves the others unchanged.
        $SwitchMap$k$e$d$a$l$c$ = new int[AccuracyLevel.values().length];
        $SwitchMap$k$e$d$a$l$c$[high.ordinal()] = 1;
        $SwitchMap$k$e$d$a$l$c$[mediumHigh.ordinal()] = 2;
        $SwitchMap$k$e$d$a$l$c$[medium.ordinal()] = 3;
        $SwitchMap$k$e$d$a$l$c$[mediumLow.ordinal()] = 4;
        $SwitchMap$k$e$d$a$l$c$[low.ordinal()] = 5;
        $SwitchMap$k$e$d$a$l$c$[zero.ordinal()] = 6;
        $SwitchMap$k$e$d$a$l$c$[unknown.ordinal()] = 7;
        $SwitchMap$k$e$d$a$l$c$$ = new int[AccuracyLevel.values().length];
        $SwitchMap$k$e$d$a$l$c$$[high.ordinal()] = 1;
        $SwitchMap$k$e$d$a$l$c$$[mediumHigh.ordinal()] = 2;
        $SwitchMap$k$e$d$a$l$c$$[medium.ordinal()] = 3;
        $SwitchMap$k$e$d$a$l$c$$[mediumLow.ordinal()] = 4;
        $SwitchMap$k$e$d$a$l$c$$[low.ordinal()] = 5;
        $SwitchMap$k$e$d$a$l$c$$[zero.ordinal()] = 6;
        $SwitchMap$k$e$d$a$l$c$$[unknown.ordinal()] = 7;
        // Only MEDIUM_LOW, LOW and ZERO get case numbers here (1, 2, 3). HIGH, MEDIUM_HIGH, MEDIUM
        // and UNKNOWN read as 0.
        $SwitchMap$k$e$d$a$l$c$$$ = new int[AccuracyLevel.values().length];
        $SwitchMap$k$e$d$a$l$c$$$[mediumLow.ordinal()] = 1;
        $SwitchMap$k$e$d$a$l$c$$$[low.ordinal()] = 2;
        $SwitchMap$k$e$d$a$l$c$$$[zero.ordinal()] = 3;
        // Maps TimeUnitType ordinals to 1 through 5, in order from SECOND to UNKNOWN.
        $SwitchMap$k$e$e$c$a$d = new int[TimeUnitType.values().length];
        $SwitchMap$k$e$e$c$a$d[TimeUnitType.SECOND.ordinal()] = 1;
        $SwitchMap$k$e$e$c$a$d[TimeUnitType.MINUTE.ordinal()] = 2;
        $SwitchMap$k$e$e$c$a$d[TimeUnitType.HOUR.ordinal()] = 3;
        $SwitchMap$k$e$e$c$a$d[TimeUnitType.DAY.ordinal()] = 4;
        $SwitchMap$k$e$e$c$a$d[TimeUnitType.UNKNOWN.ordinal()] = 5;
    }
}
