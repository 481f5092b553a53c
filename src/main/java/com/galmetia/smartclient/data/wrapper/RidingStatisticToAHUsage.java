/*
 * Extracts the monthly consumption from a RidingStatistic and returns it as an AHUsage, narrowing
 * the Double to a float.
 */
package com.galmetia.smartclient.data.wrapper;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.webapi.dtos.MonthlySummary;
import com.galmetia.smartclient.webapi.dtos.RidingStatistic;

import lombok.SneakyThrows;
import scooter.convert.Converter;
import app.maintenance.Usage;

public class RidingStatisticToAHUsage implements Converter<RidingStatistic, Usage> {
    @SneakyThrows
    @Override
    public Usage wrap(RidingStatistic ridingStatistic) {
        // Checks each level in turn, and the InvalidData message names the first missing one:
        // RidingStatistic, then MonthlySummary, then Consumption.
        if (ridingStatistic == null) {
            throw new GalmetiaException.InvalidData("RidingStatistic");
        }

        MonthlySummary monthlySummary = ridingStatistic.monthlySummary;
        if (monthlySummary == null) {
            throw new GalmetiaException.InvalidData("MonthlySummary");
        }

        Double consumption = monthlySummary.consumption;
        if (consumption == null) {
            throw new GalmetiaException.InvalidData("Consumption");
        }

        // floatValue narrows the double, so precision beyond float is lost; for example,
        // 12.345678901 becomes about 12.345679.
        return new Usage.AHUsage(consumption.floatValue());
    }
}
