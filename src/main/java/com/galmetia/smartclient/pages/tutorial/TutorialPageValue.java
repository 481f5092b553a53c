/*
 * Concrete immutable TutorialPage holding the four values; it is built only through its nested
 * builder, since the constructor is private. Equality and hashing use all four values, so two
 * pages built with the same arguments are equal.
 */
package com.galmetia.smartclient.pages.tutorial;

final class TutorialPageValue extends TutorialPage
{
    private final int resId;
    private final int titleResId;
    private final int descriptionResId;
    private final boolean withLottieAnimation;

    @Override
    int getDescriptionResId()
    {
        return this.descriptionResId;
    }

    @Override
    int getResId()
    {
        return this.resId;
    }

    @Override
    int getTitleResId()
    {
        return this.titleResId;
    }

    @Override
    boolean isWithLottieAnimation()
    {
        return this.withLottieAnimation;
    }

    @Override
    public boolean equals(Object other)
    {
        boolean result;
        // The same instance is equal without comparing any fields.
        if(other == this) {
            result = true;
        }
        else if(other instanceof TutorialPage) {
            TutorialPage page = (TutorialPage)other;
            if(this.resId == page.getResId() && this.titleResId == page.getTitleResId() && this.descriptionResId == page.getDescriptionResId() && this.withLottieAnimation == page.isWithLottieAnimation()) {
                result = true;
                return result;
            }

            result = false;
        }
        else {
            result = false;
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // Each field is mixed in with multiplier 1000003, and 0xF4243 is that same number. The
        // boolean contributes 1231 or 1237, matching Boolean.hashCode, so equal pages always get
        // equal hashes.
        int hash = (((this.resId ^ 0xF4243) * 1000003 ^ this.titleResId) * 1000003 ^ this.descriptionResId) * 1000003 ^ (this.withLottieAnimation ? 1231 : 1237);
        return hash;
    }

    @Override
    public String toString()
    {
        // Lists all four values, for example TutorialPage{resId=0, titleResId=…,
        // descriptionResId=…, withLottieAnimation=true} for the landing intro page.
        return "TutorialPage{resId=" + this.resId + ", titleResId=" + this.titleResId + ", descriptionResId=" + this.descriptionResId + ", withLottieAnimation=" + this.withLottieAnimation + "}";
    }

    private TutorialPageValue(int resId, int titleResId, int descriptionResId, boolean withLottieAnimation)
    {
        super();
        this.resId = resId;
        this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
        this.withLottieAnimation = withLottieAnimation;
    }

    static final class TutorialPageValueBuilder extends TutorialPage.Builder
    {
        /**
         * Boxed so that null can mean "never set"; build relies on this to detect missing
         * properties.
         */
        private Integer descriptionResId;
        private Integer resId;
        private Integer titleResId;
        private Boolean withLottieAnimation;

        TutorialPageValueBuilder()
        {
            super();
        }

        @Override
        public TutorialPage build()
        {
            // Collects every unset property instead of stopping at the first. If resId and
            // withLottieAnimation were never set, the message is "Missing required properties:
            // resId withLottieAnimation".
            String missing = this.resId == null ? "" + " resId" : "";
            if(this.titleResId == null) {
                missing = missing + " titleResId";
            }

            if(this.descriptionResId == null) {
                missing = missing + " descriptionResId";
            }

            if(this.withLottieAnimation == null) {
                missing = missing + " withLottieAnimation";
            }

            if(!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }

            // The values are unboxed only after the check above, so no null can reach intValue or
            // booleanValue here.
            return new TutorialPageValue(this.resId.intValue(), this.titleResId.intValue(), this.descriptionResId.intValue(), this.withLottieAnimation.booleanValue());
        }

        @Override
        public TutorialPage.Builder setDescriptionResId(int descriptionResId)
        {
            // Each setter may be called again; the last value wins, and the builder returns itself
            // for chaining.
            this.descriptionResId = Integer.valueOf(descriptionResId);
            return this;
        }

        @Override
        public TutorialPage.Builder setResId(int resId)
        {
            this.resId = Integer.valueOf(resId);
            return this;
        }

        @Override
        public TutorialPage.Builder setTitleResId(int titleResId)
        {
            this.titleResId = Integer.valueOf(titleResId);
            return this;
        }

        @Override
        public TutorialPage.Builder setWithLottieAnimation(boolean withLottieAnimation)
        {
            this.withLottieAnimation = Boolean.valueOf(withLottieAnimation);
            return this;
        }
    }

}
