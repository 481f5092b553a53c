/*
 * Supplies fixed tyre-pressure constants: setup ranges of 27 to 33 front and 33 to 40 rear,
 * warning suggestions 31 and 38, and inflating suggestions 33 and 40. Subclasses override single
 * getters to change individual values, and each range call builds a new IntPair.
 */
package com.galmetia.smartclient.data.scooters.tpms;

import com.galmetia.smartclient.model.pair.IntPair;

public class DefaultTpmsInfo implements TpmsInfo {

    @Override
    public IntPair getFrontSetupRange() {
        return new IntPair(27, 33);
    }

    @Override
    public IntPair getRearSetupRange() {
        return new IntPair(33, 40);
    }

    @Override
    public float getFrontWarningSuggestionValue() {
        return 31;
    }

    @Override
    public float getRearWarningSuggestionValue() {
        return 38;
    }

    @Override
    public float getFrontInflatingSuggestionValue() {
        return 33;
    }

    @Override
    public float getRearInflatingSuggestionValue() {
        return 40;
    }
}
