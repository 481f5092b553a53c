/*
 * Builds the command setting type codes for scooters outside the Ax path, with no firmware gate.
 * The result combines codes added for each capability the Scooter reports with the registry
 * settings of every feature code in checkList that the injected ICheckAppFeature approves. A
 * HashSet merges the two sources, so repeats collapse and the returned list has no set order.
 */
package com.galmetia.smartclient.data.scooters.feature;

import com.galmetia.smartclient.data.firmwares.IAvailableBtCommandSettingTypeList;
import com.galmetia.smartclient.data.scooters.Scooter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import featuresettings.FeatureSettingsRegistry;

public class NoneAxBtCommandSettingSupportList implements IAvailableBtCommandSettingTypeList, ICheckAppFeature {

    private final ICheckAppFeature checkAppFeature;
    private final Scooter scooter;
    /**
     * Code 10 appears twice; the second pass re-adds the same settings to the set and changes
     * nothing. The order of this array does not affect the result.
     */
    private final int[] checkList = {
            10, 10, 11, 12, 6, 7, 8, 3, 2, 9, 5, 4, 57, 59, 20, 21, 25, 29, 33, 36, 37, 39, 1, 0
    };

    private void checkAndAddWithScooter(HashSet<Integer> hashSet, Scooter scooter) {
        if (scooter.isTimeBasedSilentModeSupported()) {
            hashSet.add(27);
        }

        // Either traction control check yields the same code 47, so a scooter that supports both
        // still gets it only once.
        if (scooter.isSupportTractionControl() || scooter.isSupportAdvTractionControl()) {
            hashSet.add(47);
        }
        if (scooter.isSupportMotorQuickStart()) {
            hashSet.add(39);
        }
        if (scooter.isSupportAutoHeadLight()) {
            hashSet.add(54);
        }
        if (scooter.isSupportACLSensitivity()) {
            hashSet.add(53);
        }
        if (scooter.isSupportThrottleSensitivity()) {
            hashSet.add(44);
        }
        if (scooter.isSupportLeftHandDrive()) {
            hashSet.add(55);
        }
        if (scooter.isSupportAVAS30()) {
            hashSet.add(56);
        }
        if (scooter.isSupportDynamicRegen()) {
            hashSet.add(57);
        }
        if (scooter.isSupportAutoHold()) {
            hashSet.add(58);
        }

    }

    private void checkAndAddSettings(HashSet<Integer> hashSet, int featureCode) {
        if (hasAppFeature(featureCode)) {
            hashSet.addAll(FeatureSettingsRegistry.getInstance().getSettings(featureCode));
        }
    }

    public NoneAxBtCommandSettingSupportList(ICheckAppFeature checkAppFeature, Scooter scooter) {
        this.checkAppFeature = checkAppFeature;
        this.scooter = scooter;
    }

    @Override
    public List<Integer> getAvailableBtCommandSettingTypeList() {
        HashSet<Integer> hashSet = new HashSet<>();
        // Capability codes go in first, but because the set ignores duplicates, a registry setting
        // with the same number adds nothing further.
        checkAndAddWithScooter(hashSet, scooter);

        for (int id : checkList) {
            checkAndAddSettings(hashSet, id);
        }

        return new ArrayList<>(hashSet);
    }

    @Override
    public boolean hasAppFeature(int settingTypeFeatureCode) {
        return checkAppFeature.hasAppFeature(settingTypeFeatureCode);
    }
}
