/*
 * Unlike sibling nodes, this one starts with non-null defaults: the no-arg constructor, which Gson
 * also uses, builds a Meta whose goStation and co2 entries are already enabled.
 */
package com.galmetia.smartclient.global.service.configuration.home;

import com.galmetia.smartclient.data.dto.webview.JsonAble;
import com.galmetia.smartclient.global.service.ItemConfiguration;
import com.google.gson.annotations.Expose;

public class GalmetiaImpact extends ItemConfiguration {
    public GalmetiaImpact() {
        this.meta = new Meta();
    }

    @Expose
    public Meta meta;

    public static class Meta extends JsonAble {

        /**
         * Both entries start enabled with no url, so a missing key reads as on through isEnabled,
         * while getPath returns an empty string.
         */
        Meta() {
            this.goStation = new ItemConfiguration();
            this.goStation.enabled = true;

            this.co2 = new ItemConfiguration();
            this.co2.enabled = true;
        }

        @Expose
        public ItemConfiguration goStation;

        @Expose
        public ItemConfiguration co2;
    }
}
