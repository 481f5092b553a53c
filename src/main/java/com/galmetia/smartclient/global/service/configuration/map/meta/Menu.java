/*
 * Map menu node whose Meta toggles the checkIn and filter entries; meta and each entry stay null
 * unless present in the JSON.
 */
package com.galmetia.smartclient.global.service.configuration.map.meta;

import com.galmetia.smartclient.data.dto.webview.JsonAble;
import com.galmetia.smartclient.global.service.ItemConfiguration;
import com.google.gson.annotations.Expose;

public class Menu extends ItemConfiguration {

    public static class Meta extends JsonAble {

        @Expose
        public ItemConfiguration checkIn;

        @Expose
        public ItemConfiguration filter;
    }

    @Expose
    public Meta meta;
}
