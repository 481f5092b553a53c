/*
 * Keeps the inherited 20 to 40 setup ranges and overrides all four suggestions with lower values:
 * warnings 21 front and 23 rear, inflating 30 front and 33 rear.
 */
package com.galmetia.smartclient.data.scooters.tpms;

public class ByEnhancementTpmsInfo extends EnhancementTpmsInfo {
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
