/*
 * Turns RangeLevel and ElapsedTimeUnit constants into small case numbers through int tables
 * indexed by ordinal() and filled once when the class loads. A caller reads
 * table[constant.ordinal()] and gets that constant's case number, or 0 for a constant the table
 * does not list. The first three RangeLevel tables carry the same numbering from HIGH=1 to
 * UNKNOWN=7. The fourth numbers only the three lowest levels, and the ElapsedTimeUnit table
 * numbers five units.
 */
package com.galmetia.smartclient.appwidget;

import app.maintenance.RangeLevel;
import scooter.domain.ElapsedTimeUnit;

public final class AccuracyUnitSwitchMap {
    /**
     * Indexed by RangeLevel ordinal and sized from values(). A level added later gets a slot
     * but reads 0 until it is assigned a case number here.
     */
    public static final int[] $SwitchMap$k$e$d$a$l$c = new int[RangeLevel.values().length];
    /**
     * Assigned in the static block rather than at declaration, but filled with the same seven
     * numbers as the first table, so a level reads the same case number from either.
     */
    public static final int[] $SwitchMap$k$e$d$a$l$c$;
    public static final int[] $SwitchMap$k$e$d$a$l$c$$;
    /**
     * Only MEDIUM_LOW, LOW and ZERO are numbered here, 1 to 3; HIGH, MEDIUM_HIGH, MEDIUM and
     * UNKNOWN all read 0 from this table.
     */
    public static final int[] $SwitchMap$k$e$d$a$l$c$$$;
    public static final int[] $SwitchMap$k$e$e$c$a$d;

    static {
        // Each constant is read once into a local and reused for the later RangeLevel tables, so
        // every table indexes the same ordinals.
        RangeLevel high = RangeLevel.HIGH;
        $SwitchMap$k$e$d$a$l$c[high.ordinal()] = 1;
        RangeLevel mediumHigh = RangeLevel.MEDIUM_HIGH;
        $SwitchMap$k$e$d$a$l$c[mediumHigh.ordinal()] = 2;
        RangeLevel medium = RangeLevel.MEDIUM;
        $SwitchMap$k$e$d$a$l$c[medium.ordinal()] = 3;
        RangeLevel mediumLow = RangeLevel.MEDIUM_LOW;
        $SwitchMap$k$e$d$a$l$c[mediumLow.ordinal()] = 4;
        RangeLevel low = RangeLevel.LOW;
        $SwitchMap$k$e$d$a$l$c[low.ordinal()] = 5;
        RangeLevel zero = RangeLevel.ZERO;
        $SwitchMap$k$e$d$a$l$c[zero.ordinal()] = 6;
        RangeLevel unknown = RangeLevel.UNKNOWN;
        $SwitchMap$k$e$d$a$l$c[unknown.ordinal()] = 7;
        $SwitchMap$k$e$d$a$l$c$ = new int[RangeLevel.values().length];
        $SwitchMap$k$e$d$a$l$c$[high.ordinal()] = 1;
        $SwitchMap$k$e$d$a$l$c$[mediumHigh.ordinal()] = 2;
        $SwitchMap$k$e$d$a$l$c$[medium.ordinal()] = 3;
        $SwitchMap$k$e$d$a$l$c$[mediumLow.ordinal()] = 4;
        $SwitchMap$k$e$d$a$l$c$[low.ordinal()] = 5;
        $SwitchMap$k$e$d$a$l$c$[zero.ordinal()] = 6;
        $SwitchMap$k$e$d$a$l$c$[unknown.ordinal()] = 7;
        $SwitchMap$k$e$d$a$l$c$$ = new int[RangeLevel.values().length];
        $SwitchMap$k$e$d$a$l$c$$[high.ordinal()] = 1;
        $SwitchMap$k$e$d$a$l$c$$[mediumHigh.ordinal()] = 2;
        $SwitchMap$k$e$d$a$l$c$$[medium.ordinal()] = 3;
        $SwitchMap$k$e$d$a$l$c$$[mediumLow.ordinal()] = 4;
        $SwitchMap$k$e$d$a$l$c$$[low.ordinal()] = 5;
        $SwitchMap$k$e$d$a$l$c$$[zero.ordinal()] = 6;
        $SwitchMap$k$e$d$a$l$c$$[unknown.ordinal()] = 7;
        $SwitchMap$k$e$d$a$l$c$$$ = new int[RangeLevel.values().length];
        $SwitchMap$k$e$d$a$l$c$$$[mediumLow.ordinal()] = 1;
        $SwitchMap$k$e$d$a$l$c$$$[low.ordinal()] = 2;
        $SwitchMap$k$e$d$a$l$c$$$[zero.ordinal()] = 3;
        // Maps ElapsedTimeUnit ordinals to 1 through 5, in order from SECOND to UNKNOWN.
        $SwitchMap$k$e$e$c$a$d = new int[ElapsedTimeUnit.values().length];
        $SwitchMap$k$e$e$c$a$d[ElapsedTimeUnit.SECOND.ordinal()] = 1;
        $SwitchMap$k$e$e$c$a$d[ElapsedTimeUnit.MINUTE.ordinal()] = 2;
        $SwitchMap$k$e$e$c$a$d[ElapsedTimeUnit.HOUR.ordinal()] = 3;
        $SwitchMap$k$e$e$c$a$d[ElapsedTimeUnit.DAY.ordinal()] = 4;
        $SwitchMap$k$e$e$c$a$d[ElapsedTimeUnit.UNKNOWN.ordinal()] = 5;
    }
}
