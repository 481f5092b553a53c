/*
 * Node for the "scooter" key: a feature flag plus a Meta of per-feature toggles, each a plain
 * ItemConfiguration.
 */
package com.galmetia.smartclient.global.service.configuration;

import com.galmetia.smartclient.data.dto.webview.JsonAble;
import com.galmetia.smartclient.global.service.ItemConfiguration;
import com.google.gson.annotations.Expose;

public class Scooter extends ItemConfiguration {

    /**
     * Null when absent; the outer enabled flag is still read on its own.
     */
    @Expose
    public Meta meta;

    public static class Meta extends JsonAble {

        @Expose
        public ItemConfiguration ridingStats;

        @Expose
        public ItemConfiguration tireSystem;

        @Expose
        public ItemConfiguration scooterFota;

        @Expose
        public ItemConfiguration enhancedSecurity;

        @Expose
        public ItemConfiguration diagnostics;
    }
}
