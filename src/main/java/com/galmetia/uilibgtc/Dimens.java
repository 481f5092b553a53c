package com.galmetia.uilibgtc;

/**
 * Resource ids under the names this module's code uses for them.
 */
public final class Dimens {
    public static final int actionItemCornerRadius = com.galmetia.uilibgtc.R.dimen.actionItemCornerRadius;
    public static final int bottomShadowHeight = com.galmetia.uilibgtc.R.dimen.bottomShadowHeight;
    public static final int dividerHeight = com.galmetia.uilibgtc.R.dimen.dividerHeight;
    public static final int findScooterGap = com.galmetia.uilibgtc.R.dimen.findScooterGap;
    public static final int findScooterGapUnsupported = com.galmetia.uilibgtc.R.dimen.findScooterGapUnsupported;
    public static final int layoutMargin = com.galmetia.uilibgtc.R.dimen.layoutMargin;
    public static final int parkingHeightActive = com.galmetia.uilibgtc.R.dimen.parkingHeightActive;
    public static final int parkingHeightInactive = com.galmetia.uilibgtc.R.dimen.parkingHeightInactive;
    public static final int toggleHeight = com.galmetia.uilibgtc.R.dimen.toggleHeight;

    private Dimens() {
    }
}
