/*
 * Immutable holder for three drawable resource ids, one per image type.
 */
package com.galmetia.smartclient.data.scooters.res.impl;

import com.galmetia.smartclient.data.scooters.res.DefaultScooterImageResIdProvider;

public class DefaultScooterImageResId extends DefaultScooterImageResIdProvider {
    final int front45;
    final int slide;
    final int alertWarning;

    /**
     * The parameter order (alertWarning, front45, slide) differs from the field order, so callers
     * must pass the alert id first.
     */
    public DefaultScooterImageResId(int alertWarning, int front45, int slide) {
        this.alertWarning = alertWarning;
        this.front45 = front45;
        this.slide = slide;
    }

    @Override
    public Integer getAlertWarningImageResource() {
        return alertWarning;
    }

    @Override
    public Integer getFront45ImageResource() {
        return front45;
    }

    @Override
    public Integer getSlideImageResource() {
        return slide;
    }
}
