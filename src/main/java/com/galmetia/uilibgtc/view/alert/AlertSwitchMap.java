/*
 * Sets up four case tables for AlertType and AlertCategory, each with a single entry numbered 1.
 * Three separate AlertType tables mark only TiltDownAlert, and the category table marks only
 * ScooterAlert. Every other constant reads 0.
 */
package com.galmetia.uilibgtc.view.alert;

public final class AlertSwitchMap {
    public static final int[] $SwitchMap$com$galmetia$uilibgtc$view$alert$AlertType = new int[AlertType.values().length];
    public static final int[] $SwitchMap$com$galmetia$uilibgtc$view$alert$AlertType$;
    public static final int[] $SwitchMap$com$galmetia$uilibgtc$view$alert$AlertType$$;
    public static final int[] $SwitchMap$com$galmetia$uilibgtc$view$alert$AlertCategory;

    static {
        // Cached once and used as the index into all three AlertType tables.
        AlertType tiltDownAlert = AlertType.TiltDownAlert;
        $SwitchMap$com$galmetia$uilibgtc$view$alert$AlertType[tiltDownAlert.ordinal()] = 1;
        $SwitchMap$com$galmetia$uilibgtc$view$alert$AlertType$ = new int[AlertType.values().length];
        $SwitchMap$com$galmetia$uilibgtc$view$alert$AlertType$[tiltDownAlert.ordinal()] = 1;
        $SwitchMap$com$galmetia$uilibgtc$view$alert$AlertType$$ = new int[AlertType.values().length];
        $SwitchMap$com$galmetia$uilibgtc$view$alert$AlertType$$[tiltDownAlert.ordinal()] = 1;
        $SwitchMap$com$galmetia$uilibgtc$view$alert$AlertCategory = new int[AlertCategory.values().length];
        $SwitchMap$com$galmetia$uilibgtc$view$alert$AlertCategory[AlertCategory.ScooterAlert.ordinal()] = 1;
    }
}
