/*
 * Describes one tutorial slide: a title, a description and either a drawable or a Lottie resource
 * id, plus a flag choosing between them. Instances are immutable and only come from the builder.
 */
package com.galmetia.smartclient.pages.tutorial;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class TutorialPage {

    abstract int getDescriptionResId();

    abstract int getResId();

    abstract int getTitleResId();

    abstract boolean isWithLottieAnimation();

    /**
     * Returns a fresh TutorialPageValue builder; all four setters must be called before build, or
     * it throws IllegalStateException.
     */
    public static TutorialPage.Builder builder() {
        return new TutorialPageValue.TutorialPageValueBuilder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract TutorialPage build();

        public abstract Builder setDescriptionResId(int arg);

        public abstract Builder setResId(int arg);

        public abstract Builder setTitleResId(int arg);

        public abstract Builder setWithLottieAnimation(boolean arg);
    }

}
