/*
 * Fixes the image provider's resource type to Integer resource ids.
 */
package com.galmetia.smartclient.data.scooters.res;

public abstract class DefaultScooterImageResIdProvider extends DefaultScooterImageProvider<Integer> {
}
