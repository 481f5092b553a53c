/*
 * Service-center node whose Meta holds the ar, filter and gqs toggles; unlike the sibling Meta
 * classes, this one does not extend JsonAble.
 */
package com.galmetia.smartclient.global.service.configuration.map.meta;

import com.galmetia.smartclient.global.service.ItemConfiguration;
import com.google.gson.annotations.Expose;

public class ServiceCenter extends ItemConfiguration {

    public static class Meta {

        @Expose
        public ItemConfiguration ar;

        @Expose
        public ItemConfiguration filter;

        @Expose
        public ItemConfiguration gqs;
    }

    @Expose
    public Meta meta;
}
