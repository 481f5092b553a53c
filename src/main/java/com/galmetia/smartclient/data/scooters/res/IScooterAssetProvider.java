/*
 * Generic source of three tutorial resources, with ResourceType chosen by each implementation.
 */
package com.galmetia.smartclient.data.scooters.res;

public interface IScooterAssetProvider<ResourceType> {

    ResourceType getTutorialGCMobileResource();

    ResourceType getTutorialProximityResource();

    ResourceType getTutorialSecurityResource();
}
