/*
 * Gives TiltMessage.Kind constants stable case numbers by ordinal, Tow 1 and TiltDown 2; any other
 * Kind reads the array default 0.
 */
package com.galmetia.uilibgtc.message;

public final class TiltStateSwitchMap {
    public static final int[] $SwitchMap$com$galmetia$uilibgtc$message$TiltMessage$Kind = new int[TiltMessage.Kind.values().length];

    static {
        $SwitchMap$com$galmetia$uilibgtc$message$TiltMessage$Kind[TiltMessage.Kind.Tow.ordinal()] = 1;
        $SwitchMap$com$galmetia$uilibgtc$message$TiltMessage$Kind[TiltMessage.Kind.TiltDown.ordinal()] = 2;
    }
}
