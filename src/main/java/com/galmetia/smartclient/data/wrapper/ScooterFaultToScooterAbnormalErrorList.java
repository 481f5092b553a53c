/*
 * Converts a ScooterFaults collection into a list of ScooterError, one entry per item in
 * getItemArray order, using the nested item converter for each entry.
 */
package com.galmetia.smartclient.data.wrapper;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.model.ScooterFaults;

import java.util.ArrayList;
import java.util.List;

import scooter.convert.BaseValueConverter;
import scooter.convert.Converter;
import app.maintenance.ScooterAbnormal;

public class ScooterFaultToScooterAbnormalErrorList implements
        Converter<ScooterFaults, List<ScooterAbnormal.ScooterError>> {

    @Override
    public List<ScooterAbnormal.ScooterError>
    wrap(@NonNull ScooterFaults scooterFaults) {
        // A new list is built on each call, so an empty item array yields an empty list.
        List<ScooterAbnormal.ScooterError> abnormalErrors = new ArrayList<>();
        ScooterFaultItemToScooterAbnormalError wrapper = new ScooterFaultItemToScooterAbnormalError();

        for (ScooterFaults.ScooterFaultItem item : scooterFaults.getItemArray()) {
            abnormalErrors.add(wrapper.wrap(item));
        }
        return abnormalErrors;
    }

    /**
     * Copies key, value and time from one fault item into a ScooterError without any checks; the
     * item parameter is annotated NonNull.
     */
    public static class ScooterFaultItemToScooterAbnormalError extends BaseValueConverter<ScooterFaults.ScooterFaultItem> {
        @Override
        public ScooterAbnormal.ScooterError wrap(@NonNull ScooterFaults.ScooterFaultItem item) {
            return new ScooterAbnormal.ScooterError(item.key, item.value, item.time);
        }
    }
}
