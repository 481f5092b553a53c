/*
 * Fetches the riding statistic for one scooter from the web API, and in syncRidingStatistic saves
 * it through AppConfig for the default scooter. getRidingStatistic only describes the request: the
 * token lookup and the blocking web call run when the Single is subscribed, on whatever scheduler
 * the subscriber chooses. syncRidingStatistic subscribes on the io scheduler and handles the
 * result on the main thread.
 */
package com.galmetia.smartclient.data.repository;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.response.GetRidingStatisticResponse;

import java.util.UUID;

import app.log.AppLog;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ScooterRepository {
    private static final String TAG = "ScooterRepository";

    public static Single<GetRidingStatisticResponse> getRidingStatistic(UUID scooterId) {
        return Single.create(emitter -> {
            // Assumes the stored Context is the App instance; the cast throws otherwise.
            WebApiClient webApi = ((App) AppConfig.getInstance().getContext()).getWebApi();
            OAuth2TokenData validToken = Utils.getValidToken();

            // Without a token, or without access token data, no request is made and the Single
            // fails.
            if (validToken != null && validToken.getAccessTokenData() != null) {
                WebResult<GetRidingStatisticResponse> result = webApi.getRidingStatistic(
                        validToken.getAccessTokenData(),
                        scooterId);

                // request failed or returned an error code
                if (result == null || result.getError().getCode() != WebResult.HTTP_SUCCESS) {
                    emitter.onError(new Throwable("webApi.getRidingHistories error"));
                    return;
                }

                // get data from result
                GetRidingStatisticResponse scooterStatisticResponse = result.getData();

                emitter.onSuccess(scooterStatisticResponse);
            } else {
                emitter.onError(new Throwable("token data is null"));
            }
        });
    }

    public static void syncRidingStatistic() {
        ScooterData scooterData = AppConfig.getInstance().getDefScooter();
        // With no default scooter, nothing is fetched or saved.
        if (scooterData == null) {
            return;
        }

        // The subscription is not kept, so the request runs to its end and is not tied to any
        // lifecycle.
        getRidingStatistic(scooterData.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<GetRidingStatisticResponse>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(GetRidingStatisticResponse getRidingStatisticResponse) {
                        // Any exception while saving, including one caused by a null response, is
                        // caught and logged with its stack trace instead of reaching the observer.
                        try {
                            AppConfig.getInstance().saveJsonObject(getRidingStatisticResponse.getRidingStatistic());
                        } catch (Exception e) {
                            AppLog.error(TAG + " getRidingStatistic:onSuccess:" + e + "," + Utils.getStackTrace(e));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged with the scooter id; a statistic saved earlier
                        // is left unchanged.
                        AppLog.warnTagged(TAG, "getRidingStatistic<" + scooterData.getId() + "> error : " + e.getMessage());
                    }
                });
    }
}
