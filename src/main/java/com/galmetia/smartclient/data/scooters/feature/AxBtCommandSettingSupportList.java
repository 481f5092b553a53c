/*
 * Builds the list of command setting type codes offered for a scooter on this path.
 * getAvailableBtCommandSettingTypeList returns an empty list unless the scooter is an
 * AxVaveScooter or the firmware data reports MR3 or newer. When that gate passes, it merges four
 * sources: a fixed base set, codes gated on the scooter's own capability checks, registry settings
 * for feature codes 20, 21 and 25 that the injected ICheckAppFeature approves, and codes 128 and
 * 129. A HashSet collapses repeats across these sources, so the returned list has no fixed order.
 */
package com.galmetia.smartclient.data.scooters.feature;

import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.data.firmwares.IAvailableBtCommandSettingTypeList;
import com.galmetia.smartclient.data.scooters.AxScooter;
import com.galmetia.smartclient.data.scooters.AxVaveScooter;
import com.galmetia.smartclient.data.scooters.Scooter;
import com.galmetia.smartclient.model.AppSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import featuresettings.FeatureSettingsRegistry;

public class AxBtCommandSettingSupportList implements IAvailableBtCommandSettingTypeList, ICheckAppFeature {

    private final ICheckAppFeature checkAppFeature;
    /**
     * Each feature code listed here is passed to hasAppFeature, and every approved code adds
     * whatever settings FeatureSettingsRegistry holds for it.
     */
    private final int[] checkList = {
            20, 21, 25
    };

    private final Scooter scooter;
    private final FWVersionData fwVersionData;

    private void addSupportCommand(HashSet<Integer> hashSet) {
        hashSet.add(20);
        hashSet.add(21);
        hashSet.add(17);
        hashSet.add(0);
        hashSet.add(2);
        hashSet.add(5);
        hashSet.add(6);
        hashSet.add(7);
        hashSet.add(8);
        hashSet.add(9);
        hashSet.add(10);
        hashSet.add(12);
    }

    private boolean isAx() {
        return scooter instanceof AxScooter;
    }

    private boolean isAxVave() {
        return scooter instanceof AxVaveScooter;
    }

    // Vave scooters always qualify; others need MR3 firmware or newer.
    private boolean isMoreThanMR3A() {
        return isAxVave() ||
                (fwVersionData != null && fwVersionData.isEqualOrLargerThanMR3());
    }

    /**
     * Takes its Scooter as a parameter but is only called with the field, so the capability checks
     * always apply to this instance's scooter.
     */
    private void checkAndAddWithScooter(HashSet<Integer> hashSet, Scooter scooter) {
        if (scooter.isTimeBasedSilentModeSupported()) {
            hashSet.add(27);
        }

        if (scooter.isSupportMotorQuickStart()) {
            hashSet.add(39);
        }
        if (scooter.isSupportSetupTurnSignalAutoOff()) {
            hashSet.add(135);
        }
    }

    private void checkAndAddSettings(HashSet<Integer> hashSet, int featureCode) {
        if (hasAppFeature(featureCode)) {
            hashSet.addAll(FeatureSettingsRegistry.getInstance().getSettings(featureCode));
        }
    }

    @Override
    public List<Integer> getAvailableBtCommandSettingTypeList() {
        HashSet<Integer> hashSet = new HashSet<>();
        // With a null fwVersionData and a scooter that is not an AxVaveScooter, this is false and
        // the method returns an empty list.
        if (isMoreThanMR3A()) {
            addSupportCommand(hashSet);

            checkAndAddWithScooter(hashSet, scooter);

            for (int id : checkList) {
                checkAndAddSettings(hashSet, id);
            }

            hashSet.add(128);
            hashSet.add(129);
        }
        // The result is a new list, so callers never hold the working set; its order follows
        // HashSet iteration, not the order of insertion.
        return new ArrayList<>(hashSet);
    }

    @Override
    public boolean hasAppFeature(int settingTypeFeatureCode) {
        return checkAppFeature.hasAppFeature(settingTypeFeatureCode);
    }

    public AxBtCommandSettingSupportList(ICheckAppFeature checkAppFeature, Scooter scooter) {
        // Reads firmware data from the AppSession singleton once, at construction; this instance
        // never reads it again.
        this(checkAppFeature, scooter, AppSession.getInstance().getFwVersionData());
    }

    public AxBtCommandSettingSupportList(ICheckAppFeature checkAppFeature, Scooter scooter, FWVersionData fwVersionData) {
        this.checkAppFeature = checkAppFeature;
        this.scooter = scooter;
        this.fwVersionData = fwVersionData;
    }
}
