/*
 * Package-private generic base that adds nothing to the image provider contract.
 */
package com.galmetia.smartclient.data.scooters.res;

abstract class DefaultScooterImageProvider<ResourceType> implements IScooterImageProvider<ResourceType> {
}
