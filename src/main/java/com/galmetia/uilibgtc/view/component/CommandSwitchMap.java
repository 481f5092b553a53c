/*
 * Numbers the eight listed ControlPanel.Command constants 1 to 8 by ordinal, including HORN, LIGHT
 * and FINDSCOOTER, which the adapter package's command tables leave at 0.
 */
package com.galmetia.uilibgtc.view.component;

public final class CommandSwitchMap {
    public static final int[] $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command = new int[ControlPanel.Command.values().length];

    static {
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command[ControlPanel.Command.LOCK.ordinal()] = 1;
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command[ControlPanel.Command.UNLOCK.ordinal()] = 2;
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command[ControlPanel.Command.TRUNK.ordinal()] = 3;
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command[ControlPanel.Command.HORN.ordinal()] = 4;
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command[ControlPanel.Command.LIGHT.ordinal()] = 5;
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command[ControlPanel.Command.FINDSCOOTER.ordinal()] = 6;
        // Security commands come last as 7 and 8, unlike the 4 and 5 they get in the adapter
        // package's command tables.
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command[ControlPanel.Command.SECURITY_LOCK.ordinal()] = 7;
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command[ControlPanel.Command.SECURITY_UNLOCK.ordinal()] = 8;
    }
}
