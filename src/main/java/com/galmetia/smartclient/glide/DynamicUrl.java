/*
 * Lets Glide cache an image under a caller-chosen key instead of its URL, so different URLs for
 * one item share one cache entry.
 */
package com.galmetia.smartclient.glide;

import android.text.TextUtils;

import app.log.AppLog;
import com.bumptech.glide.load.model.GlideUrl;

public class DynamicUrl extends GlideUrl {

    private String mCacheKey = "";


    public DynamicUrl(String url, String cacheKey) {
        super(url);
        mCacheKey = cacheKey;
    }

    @Override
    public String getCacheKey() {
        // A null or empty key falls back to GlideUrl's own URL-based key.
        if (TextUtils.isEmpty(mCacheKey)) {
            return super.getCacheKey();
        }
        AppLog.debugTagged("DynamicUrl", "getCacheKey:" + mCacheKey);
        return mCacheKey;
    }

    public static class DynamicUrlFactory {
        public static DynamicUrl create(String url, String referenceId) {
            // Reference ID 42 gives side_image_url_42.
            String obc_cacyingKey = "side_image_url_" + referenceId;
            return new DynamicUrl(url, obc_cacyingKey);
        }
    }
}
