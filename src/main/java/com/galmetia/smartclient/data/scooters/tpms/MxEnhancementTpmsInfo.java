/*
 * Supplies fixed tyre values for this model: warning suggestions are 24 front and 27 rear, and
 * inflating suggestions are 32 front and 36 rear.
 */
package com.galmetia.smartclient.data.scooters.tpms;

public class MxEnhancementTpmsInfo extends EnhancementTpmsInfo {

    @Override
    public float getFrontWarningSuggestionValue() {
        return 24;
    }

    @Override
    public float getRearWarningSuggestionValue() {
        return 27;
    }

    @Override
    public float getFrontInflatingSuggestionValue() {
        return 32;
    }

    @Override
    public float getRearInflatingSuggestionValue() {
        return 36;
    }
}
