/*
 * Keeps the scooter's current warnings, errors and learning entries in memory, keyed by each
 * entry's code() in a TreeMap. Lists therefore come out in ascending code order, and a later entry
 * with the same code replaces the earlier one. Every mutating method ends in notifyDataChanged,
 * which posts the full list (or fixed mock data when isMock is set) to the shared observable
 * LiveData and then saves the map as a set of JSON strings in AppConfig; the constructor runs
 * restore to reload that set first. Errors are replaced as a whole list, while warnings and
 * learnings are merged one at a time. One-off query getters return a fresh LiveData that receives
 * a snapshot after a short delay.
 */
package com.galmetia.smartclient.data.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galmetia.smartclient.data.exceptions.NotImplementedException;
import com.galmetia.smartclient.data.wrapper.ScooterFaultToScooterAbnormalErrorList;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterFaults;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import scooter.convert.ListConverter;
import app.log.AppLog;
import app.scooter.cache.AbnormalScooterSource;
import app.maintenance.ScooterAbnormal;
import app.maintenance.ScooterAbnormal.ScooterError;
import app.maintenance.ScooterAbnormal.ScooterLearning;
import app.maintenance.ScooterAbnormal.ScooterWarning;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.joda.time.DateTime;

/**
 * 車輛異常資訊的Repo，包含了過去警告與錯誤
 */
public class ScooterAbnormalRepository implements AbnormalScooterSource {
    private static final String TAG = "ScooterAbnormalRepository";

    /**
     * Delay used by every query getter; because these fields are public, static and non-final,
     * changing them affects all later queries in the process.
     */
    public static long RESULT_DELAY_TIME = 50;
    public static TimeUnit RESULT_DELAY_TIMEUNIT = TimeUnit.MILLISECONDS;

    /**
     * Shared stream handed out by getScooterAbnormalObservable; it is updated with postValue, so
     * mutations may come from any thread.
     */
    private final MutableLiveData<List<ScooterAbnormal>> scooterAbnormalListLiveData = new MutableLiveData<>();

    /**
     * When true, observers receive mockData instead of the stored entries, while store still saves
     * the real map.
     */
    boolean isMock = false;

    /**
     * Not final, because clean swaps in a new empty map rather than clearing this one.
     */
    TreeMap<Integer, ScooterAbnormal> scooterAbnormals = new TreeMap<>();

    public ScooterAbnormalRepository() {
        restore();
    }

    /**
     * A later entry with the same code() overwrites the earlier one; for example, two entries
     * whose code() both return 51 leave only the second.
     */
    private void addOrUpdateAbnormal(@NonNull ScooterAbnormal scooterAbnormal) {
        AppLog.debugTagged(TAG, "addOrUpdateAbnormal : " + scooterAbnormal);
        AppLog.debugTagged(TAG, "addOrUpdateAbnormal index : " + scooterAbnormal.code());

        scooterAbnormals.put(scooterAbnormal.code(), scooterAbnormal);
    }

    private <T> Disposable delayResult(T data, MutableLiveData<T> liveData) {
        return delayResult(data, liveData, RESULT_DELAY_TIME, RESULT_DELAY_TIMEUNIT);
    }

    /**
     * The data is captured when this is called, not when it is delivered. Single.just holds the
     * caller's list, the delay runs on the io scheduler, and the value is set on the main thread.
     * Errors are dropped, and callers in this class do not keep the returned Disposable.
     */
    public static <T> Disposable delayResult(T data, MutableLiveData<T> liveData, long time, TimeUnit unit) {
        return Single.just(data)
                .delay(time, unit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(liveData::setValue, err -> {});
    }

    private List<ScooterAbnormal> getAbnormalAfterTimeList(DateTime time) {
        List<ScooterAbnormal> resultList = new ArrayList<>();

        for (ScooterAbnormal scooterAbnormal : getScooterAbnormalList()) {
            // The check is strictly after, so an entry stamped exactly at the given time is left
            // out.
            if (scooterAbnormal.getDateTime().isAfter(time)) {
                resultList.add(scooterAbnormal);
            }
        }

        return resultList;
    }

    private List<ScooterAbnormal> getScooterAbnormalForType(Class<? extends ScooterAbnormal> clazz) {
        List<ScooterAbnormal> abnormalList = new ArrayList<>();

        for (ScooterAbnormal scooterAbnormal : getScooterAbnormalList()) {
            if (clazz.isInstance(scooterAbnormal)) {
                abnormalList.add(scooterAbnormal);
            }
        }

        return abnormalList;
    }

    @NonNull
    private List<ScooterAbnormal> getScooterAbnormalList() {
        // Copies the values so callers can iterate or keep the list while the map changes.
        return new ArrayList<>(scooterAbnormals.values());
    }

    @NonNull
    private List<ScooterAbnormal> getScooterErrorList() {
        return getScooterAbnormalForType(ScooterError.class);
    }

    @NonNull
    private List<ScooterAbnormal> getScooterWarningList() {
        return getScooterAbnormalForType(ScooterWarning.class);
    }

    /**
     * create some mock data for test
     * @return abnormal list
     */
    private List<ScooterAbnormal> mockData() {
        List<ScooterAbnormal> scooterAbnormals = new ArrayList<>();
        scooterAbnormals.add(new ScooterWarning(51, 0, DateTime.now().minusHours(3)));
        scooterAbnormals.add(new ScooterError(3, 0, DateTime.now().minusHours(2)));
        scooterAbnormals.add(new ScooterError(2, 5, DateTime.now().minusDays(1)));

        return scooterAbnormals;
    }

    /**
     * Storing after posting keeps the saved backup in step with every change, including the
     * restore run from the constructor.
     */
    private void notifyDataChanged() {
        AppLog.debugTagged(TAG, "notifyDataChanged : " + getScooterAbnormalList());

        if (isMock) {
            scooterAbnormalListLiveData.postValue(mockData());
        } else {
            scooterAbnormalListLiveData.postValue(getScooterAbnormalList());
        }
        store();
    }

    /**
     * 目前不提供透過 abnormal 更新，改成用 list 入口
     *
     * @param scooterError error model
     */
    public void addOrUpdateError(ScooterError scooterError) {
        // Always throws; single errors must go through addOrUpdateErrors so the whole error set is
        // replaced at once.
        throw new NotImplementedException("Currently error update by scooter fault it always use list to handle from clean data");
    }

    /**
     * @param scooterErrorList errorList
     */
    public void addOrUpdateErrors(List<ScooterError> scooterErrorList) {
        AppLog.debugTagged(TAG, "addOrUpdateErrors : " + scooterErrorList);

        // drop all existing errors before adding the new list
        Iterator<ScooterAbnormal> iterator = scooterAbnormals.values().iterator();
        while (iterator.hasNext()) {
            ScooterAbnormal abnormal = iterator.next();
            if (abnormal instanceof ScooterError) {
                iterator.remove();
            }
        }

        // A null list still removes the existing errors and notifies, leaving no errors; warnings
        // and learnings are untouched.
        if (scooterErrorList != null) {
            for (ScooterAbnormal scooterError : scooterErrorList) {
                addOrUpdateAbnormal(scooterError);
            }
        }

        notifyDataChanged();
    }

    public void addOrUpdateLearning(ScooterLearning scooterLearning) {
        AppLog.debugTagged(TAG, "addOrUpdateLearning : " + scooterLearning);

        // A null argument is ignored with no notification, unlike addOrUpdateErrors.
        if (scooterLearning != null) {
            addOrUpdateAbnormal(scooterLearning);
            notifyDataChanged();
        }
    }

    public void addOrUpdateLearnings(List<ScooterLearning> scooterLearnings) {
        AppLog.debugTagged(TAG, "addOrUpdateLearnings : " + scooterLearnings);

        // An empty list still notifies and stores; a null list does nothing at all.
        if (scooterLearnings != null) {
            for (ScooterAbnormal learning : scooterLearnings) {
                addOrUpdateAbnormal(learning);
            }

            notifyDataChanged();
        }
    }

    public void addOrUpdateWarning(ScooterWarning scooterWarning) {
        AppLog.debugTagged(TAG, "addOrUpdateWarning : " + scooterWarning);
        if (scooterWarning != null) {
            addOrUpdateAbnormal(scooterWarning);
            notifyDataChanged();
        }
    }

    public void addOrUpdateWarnings(List<ScooterWarning> scooterWarningList) {
        AppLog.debugTagged(TAG, "addOrUpdateWarnings : " + scooterWarningList);

        if (scooterWarningList != null) {

            for (ScooterAbnormal warning : scooterWarningList) {
                addOrUpdateAbnormal(warning);
            }

            notifyDataChanged();
        }
    }

    public void clean() {
        // Replacing the map drops errors, warnings and learnings alike, and the notify also writes
        // the empty set to the backup.
        scooterAbnormals = new TreeMap<>();
        notifyDataChanged();
    }

    public void cleanAndAddAbnormalFromScooterFault(ScooterFaults scooterFaults) {
        AppLog.debugTagged(TAG, "cleanAndAddAbnormalFromScooterFault : " + scooterFaults);
        // Converts the fault report into errors and hands them to addOrUpdateErrors, which
        // replaces every existing error with them.
        List<ScooterError> errors = new ScooterFaultToScooterAbnormalErrorList().wrap(scooterFaults);
        addOrUpdateErrors(errors);
    }

    @NonNull
    public LiveData<List<ScooterAbnormal>> getAbnormalAfterTime(@NonNull DateTime dateTime) {
        // Each call returns a new LiveData that gets one value after RESULT_DELAY_TIME; later
        // changes are not pushed to it, unlike getScooterAbnormalObservable.
        final MutableLiveData<List<ScooterAbnormal>> liveData = new MutableLiveData<>();
        delayResult(getAbnormalAfterTimeList(dateTime), liveData);
        return liveData;
    }

    @NonNull
    public LiveData<List<ScooterAbnormal>> getAllAbnormal() {
        final MutableLiveData<List<ScooterAbnormal>> liveData = new MutableLiveData<>();
        delayResult(getScooterAbnormalList(), liveData);
        return liveData;
    }

    @NonNull
    public LiveData<List<ScooterAbnormal>> getErrors() {
        final MutableLiveData<List<ScooterAbnormal>> liveData = new MutableLiveData<>();
        delayResult(getScooterErrorList(), liveData);
        return liveData;
    }

    @NonNull
    @Override
    public LiveData<List<ScooterAbnormal>> getScooterAbnormalObservable() {
        return scooterAbnormalListLiveData;
    }

    @NonNull
    public LiveData<List<ScooterAbnormal>> getWarnings() {
        final MutableLiveData<List<ScooterAbnormal>> liveData = new MutableLiveData<>();
        delayResult(getScooterWarningList(), liveData);
        return liveData;
    }

    @Override
    public void removeAbnormal(@NonNull ScooterAbnormal scooterAbnormal) {
        // Removes by the code() key, so any stored entry with the same code is removed, even if it
        // is a different object.
        scooterAbnormals.remove(scooterAbnormal.code());
        notifyDataChanged();
    }

    public void removeAbnormalByCode(int code) {
        // Matches on getErrorCode rather than the map key, so one call may remove several entries;
        // it notifies even when nothing matched.
        scooterAbnormals.values().removeIf(abnormal -> abnormal.getErrorCode() == code);
        notifyDataChanged();
    }

    public void restore() {
        Set<String> backupList = AppConfig.getInstance().getScooterAbnormalBackup();

        if (backupList != null) {
            // Entries for which fromJson yields null are skipped. Restored entries are put into
            // the current map by code, overwriting any entry already held under the same code.
            List<ScooterAbnormal> abnormalList = new ListConverter<>(ScooterAbnormal::fromJson).wrap(Lists.newArrayList(backupList));
            for (ScooterAbnormal abnormal : abnormalList) {
                if (abnormal != null) {
                    scooterAbnormals.put(abnormal.code(), abnormal);
                }
            }
        }


        AppLog.debugTagged(TAG, "restore result " + getScooterAbnormalList());

        // Notifying also stores, so the backup is rewritten every time the repository is
        // constructed.
        notifyDataChanged();
    }

    public void store() {
        AppLog.debugTagged(TAG, "store : " + getScooterAbnormalList());
        // Null entries become null strings in the saved list.
        List<String> abnormalJsonList = new ListConverter<ScooterAbnormal, String>(scooterAbnormal -> {
            if (scooterAbnormal != null) {
                return scooterAbnormal.toJson();
            } else {
                return null;
            }
        }).wrap(getScooterAbnormalList());

        // A HashSet is saved, so duplicate JSON strings collapse into one and list order is lost;
        // restore rebuilds the order from the TreeMap keys.
        AppConfig.getInstance().setScooterAbnormalBackup(abnormalJsonList == null ? null : Sets.newHashSet(abnormalJsonList));
    }
}
