/*
 * Sends app analytics events to Firebase Analytics through static methods that share one lazily
 * created FirebaseAnalytics instance. Each event method logs a debug line and then calls
 * getAnalytics, which creates the instance on first use. Once AppConfig reports a non-empty user
 * id, getAnalytics also attaches that id to Crashlytics and Analytics, together with a
 * scooter_model user property. Most event methods build a Bundle holding one string parameter,
 * usually an enum's toString, and log it under a fixed event name; others send an empty Bundle, a
 * builder's prebuilt Bundle, or a screen view. reset clears the shared state so the next call
 * starts over.
 */
package com.galmetia.smartclient.analytics;

import android.app.Activity;
import android.os.Bundle;

import app.log.AppLog;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AnalyticsLogger {

    /**
     * Shared by every method; created on the first getAnalytics call and dropped again by reset.
     */
    private static FirebaseAnalytics analytics;
    /**
     * Becomes true once a non-empty user id has been pushed to Crashlytics and Analytics, so that
     * is done at most once until reset; while it is false, every getAnalytics call tries again.
     */
    private static boolean userIdSet;

    /**
     * Records the activity as the current screen, passing screenName both as the screen name and
     * as the screen class override, so a call with "Home" reports "Home" for both.
     */
    public static void trackScreenView(Activity activity, String screenName) {
        AppLog.debugTagged("AnalyticEventLogger","trackScreenView " + screenName);

        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        a.setCurrentScreen(activity, screenName, screenName);
    }


    /**
     * Returns the shared instance, creating it from the AppConfig context on first use, and
     * finishes the one-time user setup whenever that is still pending, so any event method can be
     * the first call. The instance must exist before the user block, because that block calls
     * setUserProperty and setUserId on the field directly.
     */
    private static FirebaseAnalytics getAnalytics() {
        if(analytics == null) {
            analytics = FirebaseAnalytics.getInstance(AppConfig.getInstance().getContext());
        }
        if(!userIdSet){

            String userId = AppConfig.getInstance().getUserId();

            // An empty id leaves userIdSet false, so the next event call retries; events sent
            // before then are logged before setUserId has been called on the instance.
            if(!userId.isEmpty()){
                userIdSet = true;

                FirebaseCrashlytics.getInstance().setUserId(userId);

                AppLog.debugTagged("AnalyticEventLogger","UserId = "+userId+", scooter_model = "+ CustomizeMgr.getInstance().getModelName());

                // The model name is read from CustomizeMgr at this moment and is not read again
                // unless reset runs and the user setup repeats.
                analytics.setUserProperty("scooter_model",CustomizeMgr.getInstance().getModelName());
                analytics.setUserId(userId);
            }else{
                AppLog.warn("AnalyticEventLoggeruserId.isEmpty()");
            }
        }

        return analytics;
    }

    /**
     * Sends app_home_error with the constant's toString under "of"; for example
     * HomeErrorType.SCOOTER_ERROR gives of = "scooter_error".
     */
    public static void logAppHomeError(HomeErrorType of){
        AppLog.debugTagged("AnalyticEventLogger","logAppHomeErrorOf:"+of);
        FirebaseAnalytics a = getAnalytics();

        // Like the other event methods, this stops with a debug line instead of logging when
        // getAnalytics yields null.
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }
        Bundle b = new Bundle();
        b.putString("of",of.toString());
        a.logEvent("app_home_error",b);
    }

    /**
     * Sends app_landing_proceed with the category's toString under the "to" key.
     */
    public static void logAppLandingProceed(AnalyticsCategory to){
        AppLog.debugTagged("AnalyticEventLogger","logAppLandingProceed from:"+to);
        FirebaseAnalytics a = getAnalytics();

        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        b.putString("to",to.toString());

        a.logEvent("app_landing_proceed",b);
    }

    /**
     * Sends app_logout with the error type's toString under "due_to".
     */
    public static void logAppLogout(AuthErrorType dueTo){
        AppLog.debugTagged("AnalyticEventLogger","logAppLogoutDueTo dueTo:"+dueTo);

        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        b.putString("due_to",dueTo.toString());
        a.logEvent("app_logout",b);
    }

    public static void logAuthorizedRetailerNavigation(){
        AppLog.debugTagged("AnalyticEventLogger","AuthorizedRetailerNavigation+");
        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        // No parameters: the event is logged with an empty Bundle, as in the other no-argument
        // methods.
        Bundle b = new Bundle();
        a.logEvent("authorized_retailer_navigation",b);
    }

    public static void logBtPaired(){
        AppLog.debugTagged("AnalyticEventLogger","logBTPaired:");
        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        a.logEvent("BT_paired",b);
    }

    public static void logClickAdBanner(String title) {
        AppLog.debugTagged("AnalyticEventLogger","ClickAdBanner:"+title);
        // A null title returns before getAnalytics, so no event is logged and a pending user setup
        // is not attempted on this call.
        if(title == null) {
            AppLog.debugTagged("AnalyticEventLogger","ClickAdBanner:skip (title is null)");
            return;
        }

        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        b.putString("title",title);
        a.logEvent("click_ad_banner",b);
    }

    public static void logFotaCheckUpdate(){
        AppLog.debugTagged("AnalyticEventLogger","logFotaCheckUpdate");
        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        a.logEvent("fota_check_update",b);
    }

    /**
     * Sends handlebar_lock with the source's toString under "from"; logLock and logUnlock use the
     * same key with their own event names.
     */
    public static void logHandlebarLock(HandlebarLockSource from) {
        AppLog.debugTagged("AnalyticEventLogger","HandlebarLockFrom:"+from);
        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        b.putString("from",from.toString());
        a.logEvent("handlebar_lock",b);
    }

    public static void logLock(LockSource from) {
        AppLog.debugTagged("AnalyticEventLogger", "logLockEvent from: " + from);

        FirebaseAnalytics a = getAnalytics();
        if (a == null) {
            AppLog.debugTagged("AnalyticEventLogger", "null == analytics");
            return;
        }

        Bundle b = new Bundle();
        b.putString("from", from.toString());
        a.logEvent("lock", b);
    }

    public static void logMapGoStationDetailView(){
        AppLog.debugTagged("AnalyticEventLogger","MapGoStationDetailView+");
        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        a.logEvent("map_gostation_detail_view",b);
    }

    public static void logPageLanding(AnalyticsEvent on){
        AppLog.debugTagged("AnalyticEventLogger","PageLandingOn:"+on);
        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        b.putString("on",on.toString());
        a.logEvent("page_landing",b);
    }

    public static void logPairingFail(PairingFailReason dueTo){

        AppLog.debugTagged("AnalyticEventLogger","logPairingFailDueTo dueTo:"+dueTo);
        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        b.putString("due_to",dueTo.toString());

        a.logEvent("pairing_fail",b);

    }

    public static void logRetailStoreNavigation(){
        AppLog.debugTagged("AnalyticEventLogger","RetailStoreNavigation+");
        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        a.logEvent("retail_store_navigation",b);
    }

    /**
     * The diagnostic item's toString goes into the "diagnostic_items" parameter of
     * scooter_diagnostics_error.
     */
    public static void logScooterDiagnosticsError(AnalyticsEvent2 diagnosticItem){
        AppLog.debugTagged("AnalyticEventLogger","logScooterDiagnosticsDiagnosticItem diagnosticItem:"+diagnosticItem);
        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        b.putString("diagnostic_items",diagnosticItem.toString());
        a.logEvent("scooter_diagnostics_error",b);
    }

    public static void logScooterUnpair(TrackingAction dueTo){
        AppLog.debugTagged("AnalyticEventLogger","logScooterUnpairDueTo dueTo:"+dueTo);

        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        b.putString("due_to",dueTo.toString());
        a.logEvent("scooter_unpair",b);

    }

    public static void logServiceCenterNavigation(){

        AppLog.debugTagged("AnalyticEventLogger","ServiceCenterNavigation+");
        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        a.logEvent("service_center_navigation",b);
    }

    public static void logServiceCenterReservation(){
        AppLog.debugTagged("AnalyticEventLogger","ServiceCenterReservation+");
        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        // The event name here is map_service_center_reservation, not service_center_reservation.
        a.logEvent("map_service_center_reservation",b);
    }

    /**
     * The type string is put into the "type" parameter of share_badge as it is.
     */
    public static void logShareBadge(String type) {
        AppLog.debugTagged("AnalyticEventLogger","ShareBadge+"+type);
        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        b.putString("type",type);
        a.logEvent("share_badge",b);
    }

    public static void logShareHappyBirthdayCard(){
        AppLog.debugTagged("AnalyticEventLogger","ShareHappyBirthdayCard+");
        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        a.logEvent("share_happy_birthday_card",b);
    }

    public static void logUnlock(LockSource from) {
        AppLog.debugTagged("AnalyticEventLogger","logUnLockEvent from: "+from);

        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        b.putString("from",from.toString());

        a.logEvent("unlock",b);
    }

    /**
     * Sends update_app_settings with the event's toString under "of", the same key
     * logUpdateCustomizeSettings uses.
     */
    public static void logUpdateAppSettings(TrackingEvent of){

        AppLog.debugTagged("AnalyticEventLogger","logUpdateAppSettingsOf of:"+of);
        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        b.putString("of",of.toString());

        a.logEvent("update_app_settings",b);

    }

    public static void logUpdateCustomizeSettings(CustomizeSettingsType of) {

        AppLog.debugTagged("AnalyticEventLogger","logUpdateCustomizeSettingsOf of:"+of);
        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        b.putString("of",of.toString());

        a.logEvent("update_customize_settings",b);
    }

    public static void logVmNavigation(VmEventType from){
        AppLog.debugTagged("AnalyticEventLogger","logVmNavigation from:"+from);
        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }

        Bundle b = new Bundle();
        b.putString("from",from.toString());
        a.logEvent("vm_navigation",b);
    }

    /**
     * Drops the instance and the user flag, so the next event call re-creates the instance and
     * re-applies whatever user id and model name are current at that point.
     */
    public static void reset() {
        analytics = null;
        userIdSet = false;
    }

    /**
     * Logs an event whose name and parameters come entirely from the builder; a null builder
     * returns after the debug line, without calling getAnalytics.
     */
    public static void sendEvent(AnalyticEventData.AnalyticEventBuilder data) {
        AppLog.debugTagged("AnalyticEventLogger","sendAnalyticEvent "+data);
        if(data == null ) return;

        FirebaseAnalytics a = getAnalytics();
        if(a == null){
            AppLog.debugTagged("AnalyticEventLogger","null == analytics");
            return;
        }
        a.logEvent(data.getEventName(), data.getBundle());
    }
}
