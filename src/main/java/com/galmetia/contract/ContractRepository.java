package com.galmetia.contract;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.UUID;

import app.maintenance.Resource;
import app.maintenance.Usage;

/**
 * Source of the contract usage (riding statistic) of the default scooter. A subclass fetches it in
 * syncCurrentUsage and hands the result to updateCurrentUsage; observers read usageLiveData.
 */
public abstract class ContractRepository {

    private final MutableLiveData<Resource<Usage>> usageLiveData = new MutableLiveData<>();

    public LiveData<Resource<Usage>> getUsageLiveData() {
        return usageLiveData;
    }

    /**
     * May be called from any thread: the value reaches observers on the main thread.
     */
    protected void updateCurrentUsage(Resource<Usage> usage) {
        usageLiveData.postValue(usage);
    }

    public abstract void syncCurrentUsage(String scooterInfoId, UUID scooterId);
}
