package com.galmetia.smartclient.data.repository;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.data.wrapper.RidingStatisticToAHUsage;
import com.galmetia.smartclient.data.wrapper.RidingStatisticToKMUsage;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.dtos.RidingStatistic;
import com.galmetia.smartclient.webapi.response.GetRidingStatisticResponse;

import java.util.UUID;

import app.log.AppLog;
import app.maintenance.Resource;
import app.maintenance.Usage;
import app.core.repository.ContractRepository;

import m.a.m_2;
import m.a.s.b;

import org.joda.time.DateTime;

public class GalmetiaContractRepository extends ContractRepository
{
    private static final String TAG = "GalmetiaContractRepository";
    b usageDisposable;

    /**
     * Stamps the usage with the time it is stored, not the time the statistic was produced.
     */
    private void updateUsage(Usage usage)
    {
        updateCurrentUsage(new Resource<>(usage, new DateTime()));
    }

    // Fetches the riding statistic, falling back to the cached copy when the request fails
    private m_2<Usage> getRidingStatistic(@r.c.a.a String scooterInfoId)
    {
        // The id arrives from UUID.toString in syncCurrentUsage, so UUID.fromString receives a
        // valid form.
        return m_2.o(UUID.fromString(scooterInfoId))
                .n(ScooterRepository::getRidingStatistic)
                .p(GetRidingStatisticResponse::getRidingStatistic)
                .k(ridingStatistic -> AppConfig.getInstance().saveRidingStatistic(ridingStatistic))
                .s(throwable -> {
                    // With no cached RidingStatistic, the fallback returns a
                    // GalmetiaException.InvalidData instead of a usage.
                    RidingStatistic ridingStatistic = AppConfig.getInstance().getJsonObject(RidingStatistic.class);
                    AppLog.debugTagged(TAG, "getRidingStatistic fail : " + throwable.getMessage());
                    AppLog.debugTagged(TAG, "getRidingStatistic fail try to load from cached data ");
                    if (ridingStatistic != null)
                        return m_2.o(ridingStatistic);
                    return m_2.l(new GalmetiaException.InvalidData("Load from cached RidingStatistic failed..."));
                })
                .p((ridingStatistic) -> wrapRidingStatisticToUsage(ridingStatistic))
                .k(usage -> updateUsage(usage));
    }

    /**
     * Dynamic-pricing scooters get RidingStatisticToAHUsage and others get
     * RidingStatisticToKMUsage. The default scooter is read twice, so it must be set before this
     * runs.
     */
    private Usage wrapRidingStatisticToUsage(RidingStatistic ridingStatistic)
    {
        AppLog.debugTagged(TAG, "wrapRidingStatisticToUsage "
                + (AppConfig.getInstance().getDefScooter().hasDynamicPricing() ? "with" : "without") + " dynamicPrice");
        if (AppConfig.getInstance().getDefScooter().hasDynamicPricing())
            return new RidingStatisticToAHUsage().wrap(ridingStatistic);
        return new RidingStatisticToKMUsage().wrap(ridingStatistic);
    }

    @Override
    public void syncCurrentUsage(@r.c.a.a String bxScooterInfoId, @r.c.a.a UUID bxScooterId)
    {
        // A new fetch starts only when there is no previous one or its b() check returns true.
        // Otherwise the call is only logged. The success handler is empty and errors are only
        // logged.
        if (usageDisposable == null || usageDisposable.b())
            usageDisposable = getRidingStatistic(bxScooterId.toString())
                    .x(
                            ridingStatistic -> {
                            },
                            throwable -> AppLog.debugTagged(TAG, "get usage error return : " + throwable.getMessage()));
        else AppLog.debugTagged(TAG, "usage are syncing skip...");
    }
}
