/*
 * Produces the URL and POST body for up-sell requests. Each public method fixes one Env and picks
 * a content class by Type. getUrlAndPostData then reads that object's URL and body into an
 * immutable UrlAndPostData. AXM uses AxmPostUrlContent, while DLC and TIRE share
 * DlcTirePostUrlContent, which is also given the Type.
 */
package com.galmetia.smartclient.data.request;

import android.content.Context;
import android.os.Bundle;

import com.galmetia.smartclient.helper.NetworkUtils;

import upsell.AxmPostUrlContent;
import upsell.DlcTirePostUrlContent;

public class PostUrlFactory {
    private static final String TAG = PostUrlFactory.class.getSimpleName();

    public enum Type {
        UP_SELL_DLC,
        UP_SELL_TIRE,
        UP_SELL_AXM
    }

    public enum Env {
        DEV,
        PA,
        PRO
    }

    public static UrlAndPostData getDevUrlAndPostData(Type type, Bundle bundle) {
        // Every current Type has a case, so the trailing null is reached only for a Type added
        // without one. A null type throws NullPointerException at the switch.
        switch (type) {
            case UP_SELL_AXM:
                return getUrlAndPostData(new AxmPostUrlContent(type, Env.DEV, bundle));
            case UP_SELL_DLC:
            case UP_SELL_TIRE:
                return getUrlAndPostData(new DlcTirePostUrlContent(type, Env.DEV, bundle));
        }
        return null;
    }

    public static UrlAndPostData getPaUrlAndPostData(Type type, Bundle bundle) {
        // Same mapping as the DEV method, with Env.PA passed to the content object.
        switch (type) {
            case UP_SELL_AXM:
                return getUrlAndPostData(new AxmPostUrlContent(type, Env.PA, bundle));
            case UP_SELL_DLC:
            case UP_SELL_TIRE:
                return getUrlAndPostData(new DlcTirePostUrlContent(type, Env.PA, bundle));
        }
        return null;
    }

    public static UrlAndPostData getProUrlAndPostData(Type type, Bundle bundle) {
        switch (type) {
            case UP_SELL_AXM:
                return getUrlAndPostData(new AxmPostUrlContent(type, Env.PRO, bundle));
            case UP_SELL_DLC:
            case UP_SELL_TIRE:
                return getUrlAndPostData(new DlcTirePostUrlContent(type, Env.PRO, bundle));
        }
        return null;
    }

    /**
     * Calls getUrl before getPostData and stores both strings as returned.
     */
    private static UrlAndPostData getUrlAndPostData(IPostUrlContent content) {
        return new UrlAndPostData(content.getUrl(), content.getPostData());
    }

    public static class UrlAndPostData {
        public final String url;
        public final String postData;

        public UrlAndPostData(String url, String postData) {
            this.url = url;
            this.postData = postData;
        }

        /**
         * Joins with '?', so url must not already have a query string. For example, "/a" becomes
         * "/a?lang=" followed by NetworkUtils.getLanguage(context).
         */
        public String getLocaleUrl(Context context) {
            return this.url + "?lang=" + NetworkUtils.getLanguage(context);
        }
    }

    public interface IPostUrlContent {
        String getUrl();
        String getPostData();
    }
}
