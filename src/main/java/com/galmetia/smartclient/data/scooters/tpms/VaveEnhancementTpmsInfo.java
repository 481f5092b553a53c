/*
 * Uses the same values as the Ax and Jx enhancement variants: the inherited 20 to 40 ranges,
 * warnings of 24 front and 27 rear, and inflating suggestions of 32 front and 36 rear.
 */
package com.galmetia.smartclient.data.scooters.tpms;

public class VaveEnhancementTpmsInfo extends EnhancementTpmsInfo {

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
