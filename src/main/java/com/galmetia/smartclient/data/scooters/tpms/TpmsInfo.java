/*
 * Contract for per-model tyre-pressure constants: one setup range per wheel as an IntPair, plus a
 * warning suggestion and an inflating suggestion value for each wheel.
 */
package com.galmetia.smartclient.data.scooters.tpms;

import com.galmetia.smartclient.model.pair.IntPair;

public interface TpmsInfo {
    IntPair getFrontSetupRange();

    IntPair getRearSetupRange();

    float getFrontInflatingSuggestionValue();

    float getFrontWarningSuggestionValue();

    float getRearInflatingSuggestionValue();

    float getRearWarningSuggestionValue();
}
