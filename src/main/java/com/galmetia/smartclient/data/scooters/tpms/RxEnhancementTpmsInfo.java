/*
 * Supplies fixed tyre values for this model: warning suggestions are 23 front and 28 rear, and
 * inflating suggestions are 33 front and 40 rear.
 */
package com.galmetia.smartclient.data.scooters.tpms;

public class RxEnhancementTpmsInfo extends EnhancementTpmsInfo {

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
