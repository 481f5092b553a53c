/*
 * Supplies fixed tyre values for this model: warning suggestions are 21 front and 23 rear, and
 * inflating suggestions are 30 front and 33 rear.
 */
package com.galmetia.smartclient.data.scooters.tpms;

public class JfEnhancementTpmsInfo extends EnhancementTpmsInfo {

    @Override
    public float getFrontWarningSuggestionValue() {
        return 21;
    }

    @Override
    public float getRearWarningSuggestionValue() {
        return 23;
    }

    @Override
    public float getFrontInflatingSuggestionValue() {
        return 30;
    }

    @Override
    public float getRearInflatingSuggestionValue() {
        return 33;
    }
}
