/*
 * Hand-written value implementation and builder for NotificationData. The builder rejects a null
 * title or message as soon as it is set, and build() checks both again. As a result every instance
 * holds a non-null title and message, while url and trackUrl may be null; equals and hashCode rely
 * on that.
 */
package com.galmetia.smartclient.notify;

import java.util.Objects;

final class NotificationDataImpl extends NotificationData {

    private final String title;
    private final String message;
    private final String url;
    private final String trackUrl;

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getTrackUrl() {
        return trackUrl;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof NotificationData) {
            NotificationData that = (NotificationData) o;
            // title and message are compared without null checks because the builder guarantees
            // them; the other side is read through its getters, so any NotificationData
            // implementation can match.
            return this.title.equals(that.getTitle())
                    && this.message.equals(that.getMessage())
                    && (this.url == null ? that.getUrl() == null : this.url.equals(that.getUrl()))
                    && (this.trackUrl == null ? that.getTrackUrl() == null : this.trackUrl.equals(that.getTrackUrl()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is mixed in by multiplying by 1000003 and then XORing its hash, with a null
        // optional field counting as 0, so instances that are equal by equals get equal hashes.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= title.hashCode();
        h$ *= 1000003;
        h$ ^= message.hashCode();
        h$ *= 1000003;
        h$ ^= (url == null) ? 0 : url.hashCode();
        h$ *= 1000003;
        h$ ^= (trackUrl == null) ? 0 : trackUrl.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "NotificationCreateData{"
                + "title=" + title + ", "
                + "message=" + message + ", "
                + "url=" + url + ", "
                + "trackUrl=" + trackUrl
                + "}";
    }

    /**
     * Private, so instances come only from the builder's build().
     */
    private NotificationDataImpl(
            String title,
            String message,
            String url,
            String trackUrl) {
        this.title = title;
        this.message = message;
        this.url = url;
        this.trackUrl = trackUrl;
    }

    static final class NotificationDataBuilderImpl extends NotificationData.NotificationDataBuilder {
        private String title;
        private String message;
        private String url;
        private String trackUrl;

        @Override
        public NotificationData.NotificationDataBuilder setTitle(String title) {
            // A null title throws NullPointerException here rather than at build().
            Objects.requireNonNull(title, "Null title");
            this.title = title;
            return this;
        }

        @Override
        public NotificationData.NotificationDataBuilder setMessage(String message) {
            Objects.requireNonNull(message, "Null message");
            this.message = message;
            return this;
        }

        @Override
        public NotificationData.NotificationDataBuilder setUrl(String url) {
            // url and trackUrl accept null, which leaves them unset.
            this.url = url;
            return this;
        }

        @Override
        public NotificationData.NotificationDataBuilder setTrackUrl(String trackUrl) {
            this.trackUrl = trackUrl;
            return this;
        }

        @Override
        public NotificationData build() {
            // Names of unset required fields are collected so one exception reports all of them;
            // with neither set the message reads "Missing required properties: title message".
            String missing = "";
            if (this.title == null) {
                missing += " title";
            }
            if (this.message == null) {
                missing += " message";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // The builder stays usable after build(); later setter calls do not change instances
            // already built.
            return new NotificationDataImpl(
                    this.title,
                    this.message,
                    this.url,
                    this.trackUrl);
        }
    }

}
