/*
 * Holds the settings for one browser page: four URL strings, a title string resource id and a POST
 * body. Instances are immutable and can only be made through the nested Builder. Each Builder
 * setter rejects null, and build() refuses to create an instance until every property has been
 * set. Because of this, equals and hashCode can use the fields without null checks. equals
 * compares against any PageInfo through its getters, so two different implementations holding the
 * same values are equal.
 */
package com.galmetia.smartclient.browser;

import java.util.Objects;

@SuppressWarnings("ALL")
final class AutoValue_PageInfo extends PageInfo {

    /**
     * The constructor is private and only Builder.build() calls it, after checking that nothing is
     * null, so every field here is non-null for the life of the object.
     */
    private final String productionUrl;
    private final String paUrl;
    private final String paUatUrl;
    private final String devUrl;
    private final int titleStringResId;
    private final String postBody;

    /**
     * Stores the values without checking them; the checks are done earlier by the Builder setters
     * and build().
     */
    private AutoValue_PageInfo(
            String productionUrl,
            String paUrl,
            String paUatUrl,
            String devUrl,
            int titleStringResId,
            String postBody) {
        this.productionUrl = productionUrl;
        this.paUrl = paUrl;
        this.paUatUrl = paUatUrl;
        this.devUrl = devUrl;
        this.titleStringResId = titleStringResId;
        this.postBody = postBody;
    }

    @Override
    String getProductionUrl() {
        return productionUrl;
    }

    @Override
    String getPaUrl() {
        return paUrl;
    }

    @Override
    String getPaUatUrl() {
        return paUatUrl;
    }

    @Override
    String getDevUrl() {
        return devUrl;
    }
    @Override
    int getTitleStringResId() {
        return titleStringResId;
    }

    @Override
    String getPostBody() {
        return postBody;
    }

    @Override
    public String toString() {
        return "PageInfo{"
                + "productionUrl=" + productionUrl + ", "
                + "paUrl=" + paUrl + ", "
                + "paUatUrl=" + paUatUrl + ", "
                + "devUrl=" + devUrl + ", "
                + "titleStringResId=" + titleStringResId + ", "
                + "postBody=" + postBody
                + "}";
    }

    /**
     * Accepts any PageInfo, not only this class, and reads the other side through its getters. The
     * strings are compared with equals and the title id with ==.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PageInfo) {
            PageInfo that = (PageInfo) o;
            return (this.productionUrl.equals(that.getProductionUrl()))
                    && (this.paUrl.equals(that.getPaUrl()))
                    && (this.paUatUrl.equals(that.getPaUatUrl()))
                    && (this.devUrl.equals(that.getDevUrl()))
                    && (this.titleStringResId == that.getTitleStringResId())
                    && (this.postBody.equals(that.getPostBody()));
        }
        return false;
    }

    /**
     * Starts at 1, then for each field in declaration order multiplies by 1000003 and XORs in that
     * field's hash; int overflow simply wraps. After the first step h is 1000003 ^
     * productionUrl.hashCode(). The field set must match the one equals compares, or equal objects
     * could hash differently.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= productionUrl.hashCode();
        h *= 1000003;
        h ^= paUrl.hashCode();
        h *= 1000003;
        h ^= paUatUrl.hashCode();
        h *= 1000003;
        h ^= devUrl.hashCode();
        h *= 1000003;
        // The int id is XORed in directly, since it already is its own hash.
        h ^= titleStringResId;
        h *= 1000003;
        h ^= postBody.hashCode();
        return h;
    }

    static final class Builder extends PageInfo.Builder {
        private String productionUrl;
        private String paUrl;
        private String paUatUrl;
        private String devUrl;
        /**
         * Boxed so that null can mean "never set", which a plain int set to 0 could not express.
         */
        private Integer titleStringResId;
        private String postBody;
        /**
         * Each setter throws NullPointerException right away on null and returns this, so calls
         * can be chained.
         */
        @Override
        public PageInfo.Builder setProductionUrl(String productionUrl) {
            Objects.requireNonNull(productionUrl, "Null productionUrl");
            this.productionUrl = productionUrl;
            return this;
        }
        @Override
        public PageInfo.Builder setPaUrl(String paUrl) {
            Objects.requireNonNull(paUrl, "Null paUrl");
            this.paUrl = paUrl;
            return this;
        }
        @Override
        public PageInfo.Builder setPaUatUrl(String paUatUrl) {
            Objects.requireNonNull(paUatUrl, "Null paUatUrl");
            this.paUatUrl = paUatUrl;
            return this;
        }

        @Override
        public PageInfo.Builder setDevUrl(String devUrl) {
            Objects.requireNonNull(devUrl, "Null devUrl");
            this.devUrl = devUrl;
            return this;
        }
        @Override
        public PageInfo.Builder setTitleStringResId(int titleStringResId) {
            this.titleStringResId = titleStringResId;
            return this;
        }
        @Override
        public PageInfo.Builder setPostBody(String postBody) {
            Objects.requireNonNull(postBody, "Null postBody");
            this.postBody = postBody;
            return this;
        }
        /**
         * Collects the name of every unset property before failing, so one exception lists them
         * all; with paUrl and postBody unset the message is "Missing required properties: paUrl
         * postBody".
         */
        @Override
        public PageInfo build() {
            String missing = "";
            if (this.productionUrl == null) {
                missing += " productionUrl";
            }
            if (this.paUrl == null) {
                missing += " paUrl";
            }
            if (this.paUatUrl == null) {
                missing += " paUatUrl";
            }
            if (this.devUrl == null) {
                missing += " devUrl";
            }
            if (this.titleStringResId == null) {
                missing += " titleStringResId";
            }
            if (this.postBody == null) {
                missing += " postBody";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // titleStringResId is unboxed here, which is safe only because the null check above
            // has passed.
            return new AutoValue_PageInfo(
                    this.productionUrl,
                    this.paUrl,
                    this.paUatUrl,
                    this.devUrl,
                    this.titleStringResId,
                    this.postBody);
        }
    }
}
