/*
 * Keeps the inherited 20 to 40 setup range for both wheels and replaces only the four suggestion
 * values: warnings 24 front and 27 rear, inflating 32 front and 36 rear.
 */
package com.galmetia.smartclient.data.scooters.tpms;

public class AxEnhancementTpmsInfo extends EnhancementTpmsInfo {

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
