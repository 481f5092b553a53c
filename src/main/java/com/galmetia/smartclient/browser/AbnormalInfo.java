/*
 * Defines an immutable AutoValue value holding a title, a subtitle, a description, button text, a
 * plate string and an icon resource id. Instances are built only through the generated Builder.
 */
package com.galmetia.smartclient.browser;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class AbnormalInfo {
    abstract String getTitle();

    abstract String getSubtitle();

    abstract String getDescription();

    abstract String getButtonText();

    abstract String getPlate();

    abstract int getIconRes();

    /**
     * Returns the generated builder. AutoValue's build() throws if any of the four String
     * properties or the plate was never set.
     */
    public static Builder builder() {
        return new AutoValue_AbnormalInfo.Builder();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        public abstract AbnormalInfo build();

        public abstract Builder setTitle(String value);

        public abstract Builder setSubtitle(String value);

        public abstract Builder setDescription(String value);

        public abstract Builder setButtonText(String value);

        public abstract Builder setPlate(String value);

        public abstract Builder setIconRes(int value);
    }

}
