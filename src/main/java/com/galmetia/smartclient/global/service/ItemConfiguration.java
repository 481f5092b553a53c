/*
 * Holds the enabled flag and optional link target that the remote configuration attaches to each
 * feature node, with Gson filling the @Expose fields. The static helpers accept a null item or
 * null url and fall back to defaults, so callers never need to null-check the tree themselves.
 */
package com.galmetia.smartclient.global.service;

import com.galmetia.smartclient.data.dto.webview.JsonAble;
import com.google.gson.annotations.Expose;

public class ItemConfiguration extends JsonAble {

    @Expose
    public boolean enabled;

    @Expose
    public Url url;

    public static int getLaunchType(ItemConfiguration item) {
        // Launch type is stored as the enum ordinal, so reordering LaunchType constants changes
        // the meaning of every stored value.
        int launchType = Url.LaunchType.BROWSER.ordinal();
        if (item != null && item.url != null) {
            launchType = item.url.launchType;
        }
        return launchType;
    }

    public static String getPath(ItemConfiguration item) {
        String path = "";
        if (item != null && item.url != null) {
            // Can still be null when url exists but the JSON omits path.
            path = item.url.path;
        }
        return path;
    }

    public static boolean isEnabled(ItemConfiguration item) {
        return isEnabled(item, false);
    }

    public static boolean isEnabled(ItemConfiguration item, boolean defaultValue) {
        // A present item always decides by its own flag, and the default applies only to a null
        // item: a present item with enabled false and defaultValue true returns false.
        return (item != null && item.enabled) || (item == null && defaultValue);
    }

    public static class Url extends JsonAble {
        public enum LaunchType {
            BROWSER, IN_APP_WEBVIEW, PHONE
        }

        @Expose
        public int launchType;

        @Expose
        public String path;
    }
}
