/*
 * Holds the four resource ids that PaymentDetailPage reads to fill its title, description, footer
 * and icon. The getters are package-private, so only code in this package can read them.
 */
package com.galmetia.smartclient.pages.payment;

public class PaymentPageContent {
    private int titleResId;
    private int descriptionResId;
    private int iconResId;
    private int footerResId;
    /**
     * Arguments arrive in the order title, description, footer, text, icon. The titleText string
     * is not kept; only the four ids are stored.
     */
    public PaymentPageContent(int titleResId, int descriptionResId, int footerResId, String titleText, int iconId) {
        this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
        this.footerResId = footerResId;
        this.iconResId = iconId;
    }

    int getDescriptionResId()
    {
        return this.descriptionResId;
    }
    int getFooterResId()
    {
        return this.footerResId;
    }
    int getIconResId()
    {
        return this.iconResId;
    }
    int getTitleResId()
    {
        return this.titleResId;
    }
}
