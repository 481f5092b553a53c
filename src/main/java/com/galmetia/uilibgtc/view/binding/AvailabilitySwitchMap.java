/*
 * Maps Availability ordinals to case numbers, Available 1 and Unavailable 2, so the numbers stay
 * the same if the enum's declaration order changes.
 */
package com.galmetia.uilibgtc.view.binding;

import com.galmetia.uilibgtc.landing.Availability;

public final class AvailabilitySwitchMap {
    public static final int[] $SwitchMap$com$galmetia$uilibgtc$landing$Availability = new int[Availability.values().length];

    static {
        $SwitchMap$com$galmetia$uilibgtc$landing$Availability[Availability.Available.ordinal()] = 1;
        $SwitchMap$com$galmetia$uilibgtc$landing$Availability[Availability.Unavailable.ordinal()] = 2;
    }
}
