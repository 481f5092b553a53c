/*
 * Supplies the same fixed tyre values as RxEnhancementTpmsInfo: warnings of 23 front and 28 rear,
 * and inflating suggestions of 33 and 40.
 */
package com.galmetia.smartclient.data.scooters.tpms;

public class UxEnhancementTpmsInfo extends EnhancementTpmsInfo {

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
