/*
 * Names the home-screen error kinds reported through AnalyticsLogger.logAppHomeError, each paired
 * with the lowercase text it sends.
 */
package com.galmetia.smartclient.analytics;

/**
 *  example:
 *  AnalyticsLogger.logAppHomeError(HomeErrorType.OVERDUE_PAYMENT_CARD);
 */
public enum HomeErrorType {
    OVERDUE_PAYMENT_CARD("overdue_payment_card"),
    SCOOTER_ERROR("scooter_error"),
    DASHBOARD_WARNING("dashboard_warning"),
    LEARNING_NOTIFICATION("learning_notification"),
    ON_BOARD_CHARGER_ERROR("on_board_charger_error"),
    ON_BOARD_CHARGER_WARNING("on_board_charger_warning");


    /**
     * Returns the stored text rather than the constant name, so the analytics parameter gets
     * "scooter_error" and not "SCOOTER_ERROR".
     */
    public String toString() {
        return value;
    }

    private String value;
    HomeErrorType(String strVal){
        value = strVal;
    }
}
