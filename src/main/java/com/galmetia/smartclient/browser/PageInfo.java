package com.galmetia.smartclient.browser;

/**
 * What a BrowserPage loads: the page's URL for each server (production, PA, PA-UAT, dev), the title
 * shown in the action bar and the body posted to the page. The implementation is the hand-kept
 * AutoValue_PageInfo.
 */
public abstract class PageInfo {
    abstract String getProductionUrl();

    abstract String getPaUrl();

    abstract String getPaUatUrl();

    abstract String getDevUrl();

    abstract int getTitleStringResId();

    abstract String getPostBody();

    public static Builder builder() {
        return new AutoValue_PageInfo.Builder();
    }

    public abstract static class Builder {
        public abstract Builder setProductionUrl(String productionUrl);

        public abstract Builder setPaUrl(String paUrl);

        public abstract Builder setPaUatUrl(String paUatUrl);

        public abstract Builder setDevUrl(String devUrl);

        public abstract Builder setTitleStringResId(int titleStringResId);

        public abstract Builder setPostBody(String postBody);

        public abstract PageInfo build();
    }
}
