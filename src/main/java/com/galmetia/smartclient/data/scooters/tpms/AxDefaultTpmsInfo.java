/*
 * Narrows the inherited setup ranges to 26 to 32 front and 29 to 36 rear. Each warning suggestion
 * equals its range's upper end. The inflating suggestions stay inherited at 33 and 40.
 */
package com.galmetia.smartclient.data.scooters.tpms;

import com.galmetia.smartclient.model.pair.IntPair;

public class AxDefaultTpmsInfo extends DefaultTpmsInfo {

    @Override
    public IntPair getFrontSetupRange() {
        return new IntPair(26, 32);
    }

    @Override
    public IntPair getRearSetupRange() {
        return new IntPair(29, 36);
    }

    @Override
    public float getFrontWarningSuggestionValue() {
        return 32;
    }

    @Override
    public float getRearWarningSuggestionValue() {
        return 36;
    }
}
