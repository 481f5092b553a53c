/*
 * Fixes the asset provider's resource type to String for concrete subclasses.
 */
package com.galmetia.smartclient.data.scooters.res;

public abstract class DefaultScooterAssetResProvider implements IScooterAssetProvider<String> {
}
