/*
 * Holds three ordinal-indexed case tables, one for ConnectionHolder.Mode and two for
 * ControlPanel.Command. Mode maps KEY 1, CONNECT 2, BT 3 and NONE 4. The two Command tables agree
 * on LOCK 1, UNLOCK 2 and TRUNK 3 but number the security commands differently, so they are not
 * interchangeable. The static block builds them in field order, and commands not listed read 0.
 */
package com.galmetia.uilibgtc.view.adapter;

import com.galmetia.uilibgtc.view.component.ControlPanel;

public final class ConnectionSwitchMap {
    public static final int[] $SwitchMap$com$galmetia$uilibgtc$view$adapter$ConnectionHolder$Mode = new int[ConnectionHolder.Mode.values().length];
    public static final int[] $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command;
    public static final int[] $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command$;

    static {
        $SwitchMap$com$galmetia$uilibgtc$view$adapter$ConnectionHolder$Mode[ConnectionHolder.Mode.KEY.ordinal()] = 1;
        $SwitchMap$com$galmetia$uilibgtc$view$adapter$ConnectionHolder$Mode[ConnectionHolder.Mode.CONNECT.ordinal()] = 2;
        $SwitchMap$com$galmetia$uilibgtc$view$adapter$ConnectionHolder$Mode[ConnectionHolder.Mode.BT.ordinal()] = 3;
        $SwitchMap$com$galmetia$uilibgtc$view$adapter$ConnectionHolder$Mode[ConnectionHolder.Mode.NONE.ordinal()] = 4;
        // First command table, with SECURITY_LOCK 4 and SECURITY_UNLOCK 5; HORN, LIGHT and
        // FINDSCOOTER are not set and stay 0.
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command = new int[ControlPanel.Command.values().length];
        ControlPanel.Command lock = ControlPanel.Command.LOCK;
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command[lock.ordinal()] = 1;
        ControlPanel.Command unlock = ControlPanel.Command.UNLOCK;
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command[unlock.ordinal()] = 2;
        ControlPanel.Command trunk = ControlPanel.Command.TRUNK;
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command[trunk.ordinal()] = 3;
        ControlPanel.Command securityLock = ControlPanel.Command.SECURITY_LOCK;
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command[securityLock.ordinal()] = 4;
        ControlPanel.Command securityUnlock = ControlPanel.Command.SECURITY_UNLOCK;
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command[securityUnlock.ordinal()] = 5;
        // Reverses the security numbers: SECURITY_UNLOCK is 4 and SECURITY_LOCK is 5. A value of 4
        // therefore means unlock here but lock in the previous table.
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command$ = new int[ControlPanel.Command.values().length];
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command$[lock.ordinal()] = 1;
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command$[unlock.ordinal()] = 2;
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command$[trunk.ordinal()] = 3;
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command$[securityUnlock.ordinal()] = 4;
        $SwitchMap$com$galmetia$uilibgtc$view$component$ControlPanel$Command$[securityLock.ordinal()] = 5;
    }
}
