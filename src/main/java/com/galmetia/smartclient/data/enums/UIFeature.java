/*
 * Names the UI feature areas as plain constants with no fields or behavior. Each constant is known
 * only by its name and position, so reordering them changes ordinal() and the order that values()
 * returns.
 */
package com.galmetia.smartclient.data.enums;

/**
 * The enum Ui features.
 */
public enum UIFeature {
    /**
     * Ad ui features.
     */
    Ad,

    /**
     * Rewards ui features.
     */
    Rewards,

    /**
     * Usage ui features.
     */
    Usage,

    /**
     * Feature card ui features.
     */
    FeatureCard,

    /**
     * DLC ui features.
     */
    DLC,

    /**
     * Promo ui features.
     */
    Promo,

    /**
     * Nearby store ui features.
     */
    NearbyStore,

    /**
     * Impact ui features.
     */
    Impact,

    /**
     * Campaign ui features.
     */
    Campaign,

    /**
     * IQ ui features.
     */
    IQ,

    /**
     * SC ui features.
     */
    SC,

    /**
     * Maintenance ui features.
     */
    Maintenance,

    /**
     * NewSub has no fields either, so its name and its place in this order are all that set it
     * apart.
     */
    NewSub,

    /**
     * Map check in ui features.
     */
    MapCheckIn,

    /**
     * Bills ui features.
     */
    Bills,

    /**
     * Add on ui features.
     */
    AddOn,

    /**
     * The Achievement.
     */
    Achievement,

    /**
     * Fw ui features.
     */
    FW,

    /**
     * Enhanced security ui features.
     */
    EnhancedSecurity,

    /**
     * App settings ui features.
     */
    AppSettings,

}
