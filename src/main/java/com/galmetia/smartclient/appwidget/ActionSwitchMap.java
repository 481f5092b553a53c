/*
 * Maps WidgetHelper.UpdateType ordinals to case numbers, INFO to 1 and CONTROL to 2, so any other
 * constant reads 0.
 */
package com.galmetia.smartclient.appwidget;

public final class ActionSwitchMap {
    public static final int[] $SwitchMap$com$galmetia$smartclient$appwidget$a$b = new int[WidgetHelper.UpdateType.values().length];

    static {
        $SwitchMap$com$galmetia$smartclient$appwidget$a$b[WidgetHelper.UpdateType.INFO.ordinal()] = 1;
        $SwitchMap$com$galmetia$smartclient$appwidget$a$b[WidgetHelper.UpdateType.CONTROL.ordinal()] = 2;
    }
}
