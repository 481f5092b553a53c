/*
 * Node filled from the "home" key: its own flag and url plus a Meta whose fields switch individual
 * home cards on or off. Every card is a plain ItemConfiguration except galmetiaImpact, which carries
 * its own nested meta.
 */
package com.galmetia.smartclient.global.service.configuration;

import com.galmetia.smartclient.data.dto.webview.JsonAble;
import com.galmetia.smartclient.global.service.ItemConfiguration;
import com.galmetia.smartclient.global.service.configuration.home.GalmetiaImpact;
import com.google.gson.annotations.Expose;

public class ConfigurationFeed extends ItemConfiguration {

    /**
     * Null when the JSON has no meta object, so check it before reading any card.
     */
    @Expose
    public Meta meta;

    public static class Meta extends JsonAble {

        /**
         * Unlike the other cards, this type builds default sub-entries in its constructor.
         */
        @Expose
        public GalmetiaImpact galmetiaImpact;

        @Expose
        public ItemConfiguration featureCard;

        @Expose
        public ItemConfiguration latestNews;

        @Expose
        public ItemConfiguration usage;

        @Expose
        public ItemConfiguration paymentOverdue;

        @Expose
        public ItemConfiguration dlc;

        @Expose
        public ItemConfiguration axm;

        @Expose
        public ItemConfiguration nearByStore;

        @Expose
        public ItemConfiguration scooterPromo;

        @Expose
        public ItemConfiguration rewards;

        @Expose
        public ItemConfiguration floatingPromo;

        @Expose
        public ItemConfiguration adbanner;
    }
}
