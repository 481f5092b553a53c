/*
 * One-method check that decides whether a feature code's settings are included.
 */
package com.galmetia.smartclient.data.scooters.feature;

public interface ICheckAppFeature {
    boolean hasAppFeature(int settingTypeFeatureCode);
}
