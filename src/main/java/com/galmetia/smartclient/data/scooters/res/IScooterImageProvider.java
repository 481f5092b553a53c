/*
 * Contract for the three scooter images: front 45-degree view, side view and alert warning.
 */
package com.galmetia.smartclient.data.scooters.res;

public interface IScooterImageProvider<ResourceType> {
    public ResourceType getFront45ImageResource();
    public ResourceType getSlideImageResource();
    public ResourceType getAlertWarningImageResource();
}
