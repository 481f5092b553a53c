/*
 * Supplies the base constants for the enhancement variants: both wheels share a 20 to 40 setup
 * range, warnings are 23 front and 28 rear, and inflating suggestions are 33 and 40. Its
 * subclasses in this package keep these ranges and override all four suggestion getters.
 */
package com.galmetia.smartclient.data.scooters.tpms;

import com.galmetia.smartclient.model.pair.IntPair;

public class EnhancementTpmsInfo implements TpmsInfo {
    @Override
    public IntPair getFrontSetupRange() {
        return new IntPair(20, 40);
    }

    @Override
    public IntPair getRearSetupRange() {
        return new IntPair(20, 40);
    }

    @Override
    public float getFrontWarningSuggestionValue() {
        return 23;
    }

    @Override
    public float getRearWarningSuggestionValue() {
        return 28;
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
