/*
 * Immutable notification value with a required title and message and optional url and trackUrl,
 * built through a fluent builder.
 */
package com.galmetia.smartclient.notify;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class NotificationData {
    public abstract String getTitle();

    public abstract String getMessage();

    public abstract String getUrl();

    public abstract String getTrackUrl();

    /**
     * Each call returns a new builder; build() throws IllegalStateException if title or message
     * was never set.
     */
    public static NotificationDataBuilder builder() {
        return new NotificationDataImpl.NotificationDataBuilderImpl();
    }

    @AutoValue.Builder
    public abstract static class NotificationDataBuilder {

        public abstract NotificationDataBuilder setTitle(String title);

        public abstract NotificationDataBuilder setMessage(String message);

        public abstract NotificationDataBuilder setUrl(String url);

        public abstract NotificationDataBuilder setTrackUrl(String url);

        public abstract NotificationData build();
    }
}
