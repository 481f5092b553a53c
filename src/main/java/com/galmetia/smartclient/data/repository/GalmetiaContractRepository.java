/*
 * Keeps the contract's current usage in step with the server. syncCurrentUsage starts a fetch only
 * when the last one is gone or disposed. Each fetch asks ScooterRepository for the scooter's
 * riding statistic and stores it through AppConfig, falling back to that stored copy if the
 * request fails. It converts the statistic into a Usage based on the default scooter's pricing
 * type and pushes it, with a timestamp, into the inherited current-usage state.
 */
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
import com.galmetia.contract.ContractRepository;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import org.joda.time.DateTime;

public class GalmetiaContractRepository extends ContractRepository
{
    private static final String TAG = "GalmetiaContractRepository";
    /**
     * Holds the subscription of the last fetch started; syncCurrentUsage sets it and checks it
     * before starting another.
     */
    Disposable usageDisposable;

    private void updateUsage(Usage usage)
    {
        // Stamps the usage with the current time before handing it to the inherited
        // updateCurrentUsage.
        updateCurrentUsage(new Resource<>(usage, new DateTime()));
    }

    // Fetches the riding statistic, falling back to the cached copy when the request fails
    private Single<Usage> getRidingStatistic(@org.jetbrains.annotations.NotNull String scooterInfoId)
    {
        // The id comes from UUID.toString in syncCurrentUsage, so parsing it back here succeeds;
        // only a fresh response is saved to AppConfig, before any fallback.
        return Single.just(UUID.fromString(scooterInfoId))
                .flatMap(ScooterRepository::getRidingStatistic)
                .map(GetRidingStatisticResponse::getRidingStatistic)
                .doOnSuccess(ridingStatistic -> AppConfig.getInstance().saveJsonObject(ridingStatistic))
                .onErrorResumeNext(throwable -> {
                    // With no cached RidingStatistic, the fallback returns a
                    // GalmetiaException.InvalidData instead of a usage.
                    RidingStatistic ridingStatistic = AppConfig.getInstance().getJsonObject(RidingStatistic.class);
                    AppLog.debugTagged(TAG, "getRidingStatistic fail : " + throwable.getMessage());
                    AppLog.debugTagged(TAG, "getRidingStatistic fail try to load from cached data ");
                    // A cached statistic re-enters the chain below this handler, so it is
                    // converted and published just like a fresh one; only the save to AppConfig is
                    // skipped.
                    if (ridingStatistic != null)
                        return Single.just(ridingStatistic);
                    return Single.error(new GalmetiaException.InvalidData("Load from cached RidingStatistic failed..."));
                })
                .map((ridingStatistic) -> wrapRidingStatisticToUsage(ridingStatistic))
                .doOnSuccess(usage -> updateUsage(usage));
    }

    private Usage wrapRidingStatisticToUsage(RidingStatistic ridingStatistic)
    {
        // Reads the default scooter twice, once for this log and once for the choice below.
        AppLog.debugTagged(TAG, "wrapRidingStatisticToUsage "
                + (AppConfig.getInstance().getDefScooter().hasDynamicPricing() ? "with" : "without") + " dynamicPrice");
        // Dynamic pricing selects the AH wrapper; otherwise the KM wrapper builds the usage.
        if (AppConfig.getInstance().getDefScooter().hasDynamicPricing())
            return new RidingStatisticToAHUsage().wrap(ridingStatistic);
        return new RidingStatisticToKMUsage().wrap(ridingStatistic);
    }

    /**
     * Converts the scooter UUID to a string here, which getRidingStatistic parses back into a
     * UUID.
     */
    @Override
    public void syncCurrentUsage(@org.jetbrains.annotations.NotNull String bxScooterInfoId, @org.jetbrains.annotations.NotNull UUID bxScooterId)
    {
        // A new fetch starts only when there is no previous one or its isDisposed() check returns true.
        // Otherwise the call is only logged. The success handler is empty and errors are only
        // logged.
        if (usageDisposable == null || usageDisposable.isDisposed())
            usageDisposable = getRidingStatistic(bxScooterId.toString())
                    .subscribe(
                            ridingStatistic -> {
                            },
                            throwable -> AppLog.debugTagged(TAG, "get usage error return : " + throwable.getMessage()));
        else AppLog.debugTagged(TAG, "usage are syncing skip...");
    }
}
