/*
 * Holds the LiveData behind both ride-status pages: the unit toggle, the 13-month km and Ah bar
 * charts with their averages, the tapped month and the CO2 total. Billing statistics arrive either
 * from the JSON cache through loadStatistics or from the web API through syncRideData, whose fetch
 * also refreshes that cache; both paths end in applyStatistics. Every update uses postValue, so
 * callers on any thread can feed it. Bar taps and radio changes come back from the views through
 * the two listener interfaces.
 */
package com.galmetia.smartclient.pairwizard;

import android.widget.RadioGroup;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galmetia.common.ui.chart.BarClickListener;
import com.galmetia.common.ui.chart.BarWrapData;
import com.galmetia.smartclient.App;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.galmetia.smartclient.webapi.model.myride.GetBillingStatistics;
import com.galmetia.smartclient.webapi.model.myride.MonthlyData;
import com.galmetia.smartclient.cache.WebResult;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.joda.time.DateTime;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RideStatusViewModel extends ViewModel implements BarClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Seeded once from the default scooter when the view model is built; afterwards only
     * onCheckedChanged changes it.
     */
    public MutableLiveData<Boolean> isKmUnit = new MutableLiveData<>(AppConfig.getInstance().getDefScooter().isKmBase());
    public MutableLiveData<Integer> validMonthCount = new MutableLiveData<>(0);
    public MutableLiveData<String> averageKmText = new MutableLiveData<>("0");
    public MutableLiveData<String> averageAhText = new MutableLiveData<>("0");
    public MutableLiveData<List<BarWrapData>> kmChartData = new MutableLiveData<>(new ArrayList<>());
    public MutableLiveData<List<BarWrapData>> ahChartData = new MutableLiveData<>(new ArrayList<>());
    public MutableLiveData<MonthlyData> selectedMonth = new MutableLiveData<>(new MonthlyData());
    /**
     * After buildChartData reverses its lists, index 12 is the current month, so the newest bar
     * starts out selected.
     */
    public MutableLiveData<Integer> selectedBarIndex = new MutableLiveData<>(12); // default: index 12 in chart data
    public MutableLiveData<Boolean> isEmptyMonthSelected = new MutableLiveData<>(false);
    public MutableLiveData<Co2Saved> carbonSaved = new MutableLiveData<>(new Co2Saved(0.0F));

    /**
     * Builds the bars newest to oldest, then reverses them, so the chart reads from the oldest
     * month at index 0 to the current month at index 12.
     */
    private void buildChartData(final MonthlyData[] montlyDatas) {
        ArrayList<BarWrapData> kmBarEntries = new ArrayList<>();
        ArrayList<BarWrapData> ahBarEntries = new ArrayList<>();
        MonthlyData targetMonthlyData;

        DateTime currentDate = DateTime.now();
        DateTime dataDate = DateTime.now();
        float totalKm = 0;
        float totalAh = 0;
        int monthCount = 0;

        // Current month and the twelve before it, newest first; the averages leave out the current month
        while (kmBarEntries.size() < 13) {
            // A month with no matching record still gets a bar labelled with its month number, so
            // each loop adds one entry per list and both end with 13.
            if ((targetMonthlyData = findMonthData(montlyDatas, dataDate)) != null) {
                kmBarEntries.add(new BarWrapData(targetMonthlyData.getMonth(), targetMonthlyData.CycleKm, targetMonthlyData));
                ahBarEntries.add(new BarWrapData(targetMonthlyData.getMonth(), targetMonthlyData.CycleAh, targetMonthlyData));

                // Only past months with data count toward the averages. Example: 10 km this month,
                // 20 and 30 in the two months before and nothing else gives totalKm 50, monthCount
                // 2, average 25.0.
                if (!Utils.isSameMonth(currentDate, dataDate)) {
                    totalKm += targetMonthlyData.CycleKm;
                    totalAh += targetMonthlyData.CycleAh;

                    ++monthCount;
                }

            } else {
                kmBarEntries.add(new BarWrapData(String.valueOf(dataDate.getMonthOfYear())));
                ahBarEntries.add(new BarWrapData(String.valueOf(dataDate.getMonthOfYear())));
            }

            // minusMonths handles year rollover, so stepping back from January reaches December of
            // the previous year.
            dataDate = dataDate.minusMonths(1);
        }

        Collections.reverse(kmBarEntries);
        Collections.reverse(ahBarEntries);

        kmChartData.postValue(kmBarEntries);
        ahChartData.postValue(ahBarEntries);
        validMonthCount.postValue(monthCount);

        // When no past month is found, the averages are not posted and keep their earlier text
        // ("0" on a fresh view model); validMonthCount is still posted as 0.
        if (monthCount != 0) {
            postAverages(totalKm / monthCount, totalAh / monthCount);
        }
    }

    /**
     * Scans linearly and returns the first record in the same year and month, or null when none
     * matches.
     */
    private MonthlyData findMonthData(final MonthlyData[] montlyDatas, DateTime targetMonth) {
        for (int i = 0; i < montlyDatas.length; ++i) {
            if (montlyDatas[i].isSameYearMonth(targetMonth)) {
                AppLog.debugTagged("MyRideStatusViewModel", "targetMonth: " + targetMonth.getMonthOfYear());
                return montlyDatas[i];
            }
        }

        return null;
    }

    private void postAverages(float averageKm, float averageAh) {
        // One decimal place in the default locale, so 25 posts "25.0" and the decimal separator
        // may be a comma.
        averageKmText.postValue(String.format(Locale.getDefault(), "%.01f", averageKm));
        averageAhText.postValue(String.format(Locale.getDefault(), "%.01f", averageAh));
    }

    private void applyStatistics(GetBillingStatistics statistics) {
        carbonSaved.postValue(new Co2Saved(statistics.TotalCarbonDioxide));
        buildChartData(statistics.getMonthlyData());
    }

    /**
     * Null taps are ignored. A bar without attached data selects an empty MonthlyData, and data of
     * any other type leaves the selection unchanged. The empty-month flag is set only for the
     * current-month bar at index 12 with a value of 0.
     */
    @Override
    public void onBarClick(int index, BarWrapData dataPoint) {
        if (dataPoint == null) {
            return;
        }
        if (dataPoint.getData() == null) {
            selectedMonth.postValue(new MonthlyData());
        } else if (dataPoint.getData() instanceof MonthlyData) {
            selectedMonth.postValue((MonthlyData) dataPoint.getData());
        }
        selectedBarIndex.postValue(index);
        isEmptyMonthSelected.postValue(index == 12 && dataPoint.getValue() == 0);
    }

    public void loadStatistics() {
        // Reads the copy that fetchBillingStatistics last saved; when nothing is cached, no
        // LiveData changes.
        GetBillingStatistics statistics = AppConfig.getInstance().getJsonObject(GetBillingStatistics.class);
        if (statistics == null) {
            return;
        }

        applyStatistics(statistics);
    }

    public void syncRideData() {
        Single<GetBillingStatistics> billingStatisticsSingle = BillingStatisticsLoader.billingStatisticsSingle();
        // The fetch runs on the IO scheduler and results arrive on the main thread; errors are
        // only logged, so the previous values stay in place.
        billingStatisticsSingle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<GetBillingStatistics>() {
            @Override
            public void onSuccess(GetBillingStatistics response) {
                AppLog.debugTagged("MyRideStatusViewModel", "[syncRideData] getBillingStatistic onSuccess TotalCarbonDioxide:" + response.TotalCarbonDioxide);
                RideStatusViewModel.this.applyStatistics(response);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onError(Throwable e) {
                AppLog.errorTagged("MyRideStatusViewModel", "[syncRideData] getBillingStatistic onError: " + e.getMessage());
                AppLog.errorWithStackTrace("MyRideStatusViewModel", e);
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // True only for the km radio button; any other id, including the -1 a cleared group
        // reports, sets false.
        isKmUnit.postValue(checkedId == R.id.rb_toggle_unit_km);
    }

    public static class BillingStatisticsLoader {

        /**
         * Emits an error when there is no valid access token, when there is no default scooter or
         * it has no id, or when the fetch returns null; otherwise emits the fetched statistics.
         * The body runs synchronously on whichever scheduler subscribes.
         */
        public static Single<GetBillingStatistics> billingStatisticsSingle() {
            return Single.create(emitter -> {
                OAuth2TokenData ot = Utils.getValidToken();
                if (ot == null || ot.getAccessTokenData() == null) {
                    emitter.onError(new Throwable("token data is null."));
                    return;
                }

                ScooterData defScooter = AppConfig.getInstance().getDefScooter();
                if (defScooter != null && defScooter.getId() != null) {
                    GetBillingStatistics webResultData = fetchBillingStatistics(ot.getAccessTokenData(), defScooter.getId());
                    if (webResultData == null) {
                        emitter.onError(new Throwable("webApi.getBillingStatistics error"));
                        return;
                    }
                    emitter.onSuccess(webResultData);
                } else {
                    emitter.onError(new Throwable("scooter id is null."));
                }
            });
        }

        /**
         * Calls the web API synchronously and returns null for a null response or an error code
         * other than HTTP_SUCCESS. Otherwise a level-up flag in the body is recorded in AppConfig,
         * and the body is saved as the cached object that loadStatistics reads.
         */
        public static GetBillingStatistics fetchBillingStatistics(TokenData tokenData, UUID scooterId) {
            WebResult<GetBillingStatistics> response = ((App) AppConfig.getInstance().getContext()).getWebApi().getBillingStatistics(tokenData, scooterId);

            if (response == null || (response.getError().getCode() != WebResult.HTTP_SUCCESS)) {
                return null;
            }

            if (response.getData() != null && response.getData().isCO2SavedLvlUp()) {
                AppLog.debugTagged("MyRideStatusViewModel", "CO2 saved level is upgraded.");
                AppConfig.getInstance().setCheckedCo2SavedLevelUp(true);
            }

            AppConfig.getInstance().saveJsonObject(response.getData());
            return response.getData();
        }
    }
}
