/*
 * Routes navigation requests through static helpers. Most open methods build a page fragment, set
 * its options and call switchPage. switchPage passes the page to the activity's connection,
 * through removeControl when replace is true and addControl otherwise, and only when the activity
 * is a DeviceProvider with a non-null connection. Menu ids go through dispatchMenuItem, and deep
 * links map their authority onto those ids; some ids change the connection's state with setState
 * instead. Web help opens in a Custom Tab with a browser fallback. activePage is the one piece of
 * shared state, and the trailing aliases each forward to one of these methods.
 */
package com.galmetia.smartclient.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.log.AppLog;

import com.galmetia.smartclient.ForceUpdateFragment;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.batteryjam.BatteryJamPage;
import com.galmetia.smartclient.battexp.BattExpListFragment;
import com.galmetia.smartclient.chatbot.ChatBotFragment;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.device.ControlObserver;
import com.galmetia.smartclient.device.DeviceProvider;
import com.galmetia.smartclient.device.ScooterConnection;
import com.galmetia.smartclient.diagnostic.DiagnosticPage;
import com.galmetia.smartclient.learning.LearningPage;
import com.galmetia.smartclient.model.r.MapLocation;
import com.galmetia.smartclient.model.r.ServiceCenter;
import com.galmetia.smartclient.myprofile.MyProfileFragment;
import com.galmetia.smartclient.pages.achievement.Achievement;
import com.galmetia.smartclient.pages.achievement.AchievementDetailFragment;
import com.galmetia.smartclient.pages.achievement.BadgeInfo;
import com.galmetia.smartclient.pages.tutorial.AppwidgetTutorialPage;
import com.galmetia.smartclient.pages.tutorial.LandingPageIntro;
import com.galmetia.smartclient.pairwizard.ConnWizardFragment;
import com.galmetia.smartclient.pairwizard.RideStatusFragment;
import com.galmetia.smartclient.servicereservation.ServiceReservationPage;
import com.galmetia.smartclient.setup.BirthdayDateFragment;
import com.galmetia.smartclient.setup.BirthdayShareFragment;
import com.galmetia.smartclient.setup.FotaBatteryPage;
import com.galmetia.smartclient.setup.FotaScooterPage;
import com.galmetia.smartclient.setup.HcPairPage;
import com.galmetia.smartclient.setup.HowToUseFragment;
import com.galmetia.smartclient.setup.LightHowToUsePage;
import com.galmetia.smartclient.setup.ProximityHowToUsePage;
import com.galmetia.smartclient.setup.SecurityBoostIntroPage;
import com.galmetia.smartclient.setup.SecurityBoostSetupFragment;
import com.galmetia.smartclient.setup.SecurityBoostUserAccountPage;
import com.galmetia.smartclient.setup.SecurityBoostValidatePage;
import com.galmetia.smartclient.setup.SetupPage;
import com.galmetia.smartclient.settings.EnhancedSecurityPage;
import com.galmetia.smartclient.settings.EulaPage;
import com.galmetia.smartclient.settings.FotaAutoUpdatePage;
import com.galmetia.smartclient.settings.FotaSettingPage;
import com.galmetia.smartclient.settings.SelectScooterPage;
import com.galmetia.smartclient.settings.SettingsPage;
import com.galmetia.smartclient.settings.SettingsPage2;
import com.galmetia.smartclient.settings.SetupDebugPage;
import com.galmetia.smartclient.settings.SmartWetModeOptionPage;
import com.galmetia.smartclient.settings.SmartWetModePage;
import com.galmetia.smartclient.settings.SmartWetModeProviderListPage;

import java.util.List;
import java.util.Locale;

public class NaviUtils {

    /**
     * Menu ids read by dispatchMenuItem; the values 6, 7, 14 to 17 and 19 have no constant.
     */
    private static final int MENU_ITEM_HOME = 0;
    private static final int MENU_ITEM_PROFILE = 1;
    private static final int MENU_ITEM_GO_STATION = 2;
    private static final int MENU_ITEM_RIDE_STATUS = 3;
    private static final int MENU_ITEM_DIAGNOSTIC = 4;
    private static final int MENU_ITEM_CUSTOMIZE = 5;
    private static final int MENU_ITEM_HC_PAIR = 8;
    private static final int MENU_ITEM_FAQ = 9;
    private static final int MENU_ITEM_SETTING = 10;
    private static final int MENU_ITEM_SERVICE = 11;
    private static final int MENU_ITEM_FOTA_BATTERY = 12;
    private static final int MENU_ITEM_FOTA_SCOOTER = 13;
    private static final int MENU_ITEM_ACHIEVEMENT = 18;
    private static final int MENU_ITEM_ENHANCED_SECURITY = 20;
    private static final int MENU_ITEM_BIRTHDAY = 21;
    private static final int MENU_ITEM_SHARE_BIRTHDAY = 22;
    private static final int MENU_ITEM_BATTERY_JAM_PREDICTION = 23;
    private static final int MENU_ITEM_START_VERIFY = 24;

    /**
     * Disconnects the activity's connection when there is one and changes nothing else;
     * toLoginPage comes here.
     */
    public static void resetPage(FragmentActivity activity)
    {
        if (activity instanceof DeviceProvider) {
            ScooterConnection connection = ((DeviceProvider) activity).getConnection();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Home is a switch of the connection to state 0 with isReset false, not a fragment switch.
     */
    public static void showMainPage(FragmentActivity activity) {
        setStateZero(activity, false);
    }

    public static void openDefaultPage(FragmentActivity activity) {
        switchPage(activity, LightHowToUsePage.newInstance(), true);
    }

    /**
     * Same as openPageWithArgs with null args, so pages built from args receive null.
     */
    public static void openPage(FragmentActivity activity, int pageId) {
        openPageWithArgs(activity, pageId, null);
    }

    public static void openPageWithArgs(FragmentActivity activity, int pageId, Bundle args) {
        dispatchMenuItem(activity, pageId, args, true);
    }

    /**
     * Holds one case per menu id, and an id matching no case does nothing. saveTrace gates the
     * tracking calls, and openPageWithArgs passes true.
     */
    private static void dispatchMenuItem(FragmentActivity activity, int pageId, Bundle args, boolean saveTrace) {
        switch (pageId) {
            case MENU_ITEM_HOME:
                showMainPage(activity);
                break;

            case MENU_ITEM_PROFILE:
                switchPage(activity, MyProfileFragment.newInstance(args), true);
                break;


            case MENU_ITEM_GO_STATION:
                setStateThree(activity);
                break;

            case MENU_ITEM_RIDE_STATUS:
                if (saveTrace)
                {
                    TrackHelper.logTrackScreen("menu_bar", "ride_status_btn");
                }
                switchPage(activity, RideStatusFragment.newInstance(args), true);
                break;

            case MENU_ITEM_DIAGNOSTIC:
                if (saveTrace)
                {
                    TrackHelper.logTrackScreen("menu_bar", "diagnostic_btn");
                }
                switchPage(activity, DiagnosticPage.newInstance(), true);
                break;

            case MENU_ITEM_CUSTOMIZE:
                if (saveTrace)
                {
                    TrackHelper.logTrackScreen("menu_bar", "customize_btn");
                }
                switchPage(activity, SetupPage.newInstance(), true);
                break;

            case MENU_ITEM_HC_PAIR:
                // Unlike the other cases, the flag here gates the page switch itself, so with
                // saveTrace false this id opens nothing.
                if (saveTrace)
                {
                    switchPage(activity, HcPairPage.newInstance(), false);
                }
                break;

            case MENU_ITEM_FAQ:
                if (saveTrace)
                {
                    TrackHelper.logTrackScreen("menu_bar", "faq_btn");
                }
                // The FAQ opens outside the app, and the app underneath is moved home (state 0) in
                // the same step.
                openFaq(activity);
                showMainPage(activity);
                break;

            // This resource id shares the switch with the small menu ids, so for the switch to
            // compile it must be a constant equal to none of them. It opens the same settings page
            // as MENU_ITEM_SETTING.
            case R.id.settings_moto_quick_start: // the motor quick start card: its row is in the settings
            case MENU_ITEM_SETTING:
                if (saveTrace) {
                    TrackHelper.logTrackScreen("menu_bar", "setting_btn");
                }
                switchPage(activity, SettingsPage2.newInstance(), false);
                break;
            case MENU_ITEM_SERVICE:
                if (saveTrace)
                {
                    TrackHelper.logTrackScreen("menu_bar", "service_btn");
                }
                // ServiceReservationPage here and BatteryJamPage below read the Bundle through
                // fromArguments, so args from openPageWithArgs reach them. Cases that call a
                // newInstance() with no arguments don't use args.
                switchPage(activity, ServiceReservationPage.fromArguments(args), true);
                break;

            case MENU_ITEM_FOTA_BATTERY:
                switchPage(activity, FotaBatteryPage.newInstance(), false);
                break;

            case MENU_ITEM_FOTA_SCOOTER:
                switchPage(activity, FotaScooterPage.newInstance(), false);
                break;

            case MENU_ITEM_ACHIEVEMENT:
                if (saveTrace) {
                    TrackHelper.logTrackScreen("menu_bar", "achievement_btn");
                }
                switchPage(activity, Achievement.newInstance(), true);
                break;

            case MENU_ITEM_ENHANCED_SECURITY:
                switchPage(activity, EnhancedSecurityPage.newInstance(), false);
                break;

            case MENU_ITEM_BIRTHDAY:
                switchPage(activity, BirthdayDateFragment.newInstance(), false);
                break;

            case MENU_ITEM_SHARE_BIRTHDAY:
                switchPage(activity, BirthdayShareFragment.newInstance(), false);
                break;

            case MENU_ITEM_BATTERY_JAM_PREDICTION:
                switchPage(activity, BatteryJamPage.fromArguments(args), true);
                break;

            case MENU_ITEM_START_VERIFY:
                // State 1 with isSaveActPage false, the same call clearStateOne makes.
                setStateOne(activity, false);
                break;
        }
    }

    /**
     * Public and static, so any code can assign it. switchPage never writes it; it changes through
     * setActivePage, clearActivePage, their aliases or direct assignment.
     */
    public static HostedFragment activePage;

    public static HostedFragment getActivePage()
    {
        return activePage;
    }

    public static boolean isFotaScooterPageActive()
    {
        // The field is read once into a local, so both checks look at the same page even if
        // another call replaces it meanwhile.
        HostedFragment page = activePage;
        return page != null && page instanceof FotaScooterPage;
    }

    public static boolean isSecurityBoostValidatePageActive()
    {
        HostedFragment page = activePage;
        return page != null && page instanceof SecurityBoostValidatePage;
    }

    public static void switchPage(FragmentActivity activity, HostedFragment page, boolean replace)
    {
        // Nothing happens unless the activity is a DeviceProvider with a non-null connection.
        // Callers' flags named saveTrace or bAddToControl arrive here as this replace value.
        if (activity instanceof DeviceProvider)
        {
            ControlObserver conn = ((DeviceProvider) activity).getConnection();
            if (conn != null) {
                if (replace)
                    conn.removeControl(page);
                else
                    conn.addControl(page);
            }
        }
    }

    /**
     * The authority chooses the page: a URL whose authority is "setting" opens MENU_ITEM_SETTING
     * (10). Any other authority matches no case and is dropped without a log; only a missing or
     * empty authority is logged.
     */
    public static void openDeepLink(FragmentActivity activity, String url) {
        final Uri uri = Uri.parse(url);
        final String host = uri.getAuthority();

        if (host != null && !host.isEmpty()) {
            switch (host) {
                case "main":
                    openPage(activity, MENU_ITEM_HOME);
                    break;
                case "setting":
                    openPage(activity, MENU_ITEM_SETTING);
                    break;
                case "faq":
                    openPage(activity, MENU_ITEM_FAQ);
                    break;
                case "ridinginfo":
                    openPage(activity, MENU_ITEM_RIDE_STATUS);
                    break;
                case "achievement":
                    openPage(activity, MENU_ITEM_ACHIEVEMENT);
                    break;
                case "service":
                    openPage(activity, MENU_ITEM_SERVICE);
                    break;
                case "gostation":
                    openPage(activity, MENU_ITEM_GO_STATION);
                    break;

                case "customize":
                    openPage(activity, MENU_ITEM_CUSTOMIZE);
                    break;

                case "diagnostic":
                    openPage(activity, MENU_ITEM_DIAGNOSTIC);
                    break;
                case "setting_enhanced_security":
                    openPage(activity, MENU_ITEM_ENHANCED_SECURITY);
                    break;
                case "share_happy_birthday":
                    openPage(activity, MENU_ITEM_SHARE_BIRTHDAY);
                    break;
                case "setting_happy_birthday":
                    openPage(activity, MENU_ITEM_BIRTHDAY);
                    break;
            }
        } else {
            AppLog.warn("[NaviUtils] url empty.");
        }
    }

    public static void openRegistrationPage(FragmentActivity activity) {
        switchPage(activity, ProximityHowToUsePage.newInstance(), true);
    }

    public static void openRideDetail(FragmentActivity activity, ServiceCenter op) {
        // A null service center gives a null region to ServiceReservationPage.newInstance.
        String region = op == null ? null : op.getRegion();
        switchPage(activity, ServiceReservationPage.newInstance(region), true);
    }

    public static void openSetupWizard(FragmentActivity activity, boolean fotaComplete) {
        // Opens the wizard page with replace false and eulaOnly false.
        openSetupWizardWithOptions(activity, fotaComplete, false);
    }

    public static void openSetupWizardWithOptions(FragmentActivity activity, boolean fotaComplete, boolean replace) {
        openSetupWizardFull(activity, fotaComplete, false, replace);
    }

    /**
     * Both flags are set on the page before switchPage, so they are in place when the connection
     * receives it.
     */
    public static void openSetupWizardFull(FragmentActivity activity, boolean fotaComplete, boolean eulaOnly, boolean replace) {
        FotaScooterPage page = FotaScooterPage.newInstance();
        page.setFotaSuccess(fotaComplete);
        page.setEulaOnly(eulaOnly);
        switchPage(activity, page, replace);
    }

    public static void openSecurityBoostIntro(FragmentActivity activity) {
        switchPage(activity, SecurityBoostIntroPage.newInstance(), true);
    }

    public static void openSecurityBoostSetup(FragmentActivity activity, boolean forceSetup) {
        SecurityBoostSetupFragment page = SecurityBoostSetupFragment.newInstance();
        // Usage tracking is turned on for the page before it is switched in.
        page.setUsageTracking(true);
        switchPage(activity, page, true);
    }

    public static void openSecurityBoostWithAccount(FragmentActivity activity, String accName, String accPassword) {
        SecurityBoostSetupFragment page = SecurityBoostSetupFragment.newInstance();
        // The name and password are passed only to the page, through setAccountCredentials with a
        // true flag.
        page.setAccountCredentials(true, accName, accPassword);
        switchPage(activity, page, true);
    }

    public static void openHowToUse(FragmentActivity activity) {
        switchPage(activity, HowToUseFragment.newInstance(), true);
    }

    public static void openSecurityBoostAccount(FragmentActivity activity) {
        switchPage(activity, SecurityBoostUserAccountPage.newInstance(), true);
    }

    public static void openSecurityBoostValidate(FragmentActivity activity) {
        switchPage(activity, SecurityBoostValidatePage.newInstance(), true);
    }

    public static void openSelectScooter(FragmentActivity activity, boolean saveTrace) {
        // saveTrace is passed as switchPage's replace flag, as in the other methods here that take
        // it.
        switchPage(activity, SelectScooterPage.newInstance(), saveTrace);
    }

    public static void openEnhancedSecurity(FragmentActivity activity, boolean saveTrace) {
        switchPage(activity, EnhancedSecurityPage.newInstance(), saveTrace);
    }

    public static void openSettings(FragmentActivity activity) {
        // Logs the same setting_btn event as the MENU_ITEM_SETTING case, but switches with replace
        // true where that case uses false.
        TrackHelper.logTrackScreen("menu_bar", "setting_btn");
        switchPage(activity, SettingsPage2.newInstance(), true);
    }

    public static void openSettingsScrollTo(FragmentActivity activity, int resourceId) {
        TrackHelper.logTrackScreen("menu_bar", "setting_btn");
        SettingsPage2 page = SettingsPage2.newInstance();
        // The scroll target, a settings row id as openPageById passes, is set before the switch.
        page.setScrollTarget(resourceId);
        switchPage(activity, page, true);
    }

    public static void openSetupDebug(FragmentActivity activity) {
        switchPage(activity, SetupDebugPage.newInstance(), true);
    }

    public static void openProximitySetup(FragmentActivity activity) {
        SetupPage page = SetupPage.newInstance();
        // SetupPage opens focused on the R.id.proximity item.
        page.setDefaultFocusId(R.id.proximity);
        switchPage(activity, page, true);
    }

    public static void openSmartWetModeOption(FragmentActivity activity, boolean saveTrace) {
        switchPage(activity, SmartWetModeOptionPage.newInstance(), saveTrace);
    }

    public static void openSmartWetMode(FragmentActivity activity, boolean saveTrace) {
        switchPage(activity, SmartWetModePage.newInstance(), saveTrace);
    }

    public static void openSmartWetModeProviderList(FragmentActivity activity, boolean saveTrace) {
        switchPage(activity, SmartWetModeProviderListPage.newInstance(), saveTrace);
    }

    public static void openFaq(FragmentActivity activity) {
        // openTrackUrl runs first either way. The help URL is then chosen by whether the default
        // locale string, lowercased, contains LocaleTypefaces.chineseCode.
        TrackHelper.openTrackUrl(activity, "FAQ");

        if (Locale.getDefault().toString().toLowerCase().contains(LocaleTypefaces.chineseCode)) {
            launchCustomTabs(activity, "https://help.example/tw/");
        } else {
            launchCustomTabs(activity, "https://help.example/en/");
        }

    }

    public static void launchBrowser(FragmentActivity activity, String url) {
        // A null activity or empty url does nothing. The intent carries FLAG_ACTIVITY_NEW_TASK,
        // and when no app can handle it the failure is only logged.
        if (activity != null && !TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent in = new Intent(Intent.ACTION_VIEW, uri);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(in);
            } catch (ActivityNotFoundException e) {
                // present ui to tell user that there is no browser app installed ?
                AppLog.debugTagged("NaviUtils", "launchBrowser failed... do nothing.");
            }
        }
    }

    public static void openSettingsPage(FragmentActivity activity) {
        // Opens SettingsPage, not the SettingsPage2 that openSettings and the menu use, with
        // replace false.
        switchPage(activity, SettingsPage.newInstance(), false);
    }

    public static void launchCustomTabs(FragmentActivity activity, String url) {
        // A null activity or empty url does nothing. If no app can show the Custom Tab, the
        // ActivityNotFoundException sends the same url to launchBrowser.
        if (activity != null && !TextUtils.isEmpty(url)) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShowTitle(true);
            builder.setToolbarColor(Color.WHITE);

            CustomTabsIntent cTabsIntent = builder.build();

            try {
                cTabsIntent.launchUrl(activity, Uri.parse(url));
            } catch (ActivityNotFoundException e) {
                AppLog.debugTagged("NaviUtils", "launchCustomTabs failed... use Browser to open it.");
                launchBrowser(activity, url);
            }
        }
    }

    public static void openAppwidgetTutorial(FragmentActivity activity)
    {
        switchPage(activity, AppwidgetTutorialPage.newInstance(), true);
    }

    public static void clearActivePage()
    {
        activePage = null;
    }

    public static void setActivePage(HostedFragment page)
    {
        // Logs the page's class, or null, before storing it; registerPage, setCurrentPage and
        // prepareFragment all end here.
        AppLog.debug("setActivePage: act_page=" + (page == null ? null : page.getClass()));
        activePage = page;
    }

    public static void openBadgeInfo(FragmentActivity activity, BadgeInfo badgeInfo, boolean isGalmeTiaUser, boolean bAddToControl) {
        // bAddToControl becomes switchPage's replace flag, so true goes to removeControl.
        switchPage(activity, AchievementDetailFragment.newInstance(badgeInfo, isGalmeTiaUser), bAddToControl);
    }

    public static void openFotaBatteryPage(FragmentActivity activity) {
        switchPage(activity, FotaBatteryPage.newInstance(), false);
    }

    public static void openBirthdayDate(FragmentActivity activity, boolean saveTrace) {
        switchPage(activity, BirthdayDateFragment.newInstance(), saveTrace);
    }

    public static void openChatBot(FragmentActivity activity) {
        // Logs chatbot_btn, then switches with replace true; openChatbot comes here too.
        TrackHelper.logTrackScreen("menu_bar", "chatbot_btn");
        switchPage(activity, ChatBotFragment.newInstance(), true);
    }

    public static void openConnectionWizard(FragmentActivity activity) {
        // Logs the calling thread as a warning, then switches in a ConnWizardFragment made with
        // its constructor rather than a factory.
        AppLog.warnThread("toConnectionWizard", Thread.currentThread());
        switchPage(activity, new ConnWizardFragment(), true);
    }

    public static void openEula(FragmentActivity activity) {
        switchPage(activity, EulaPage.newInstance(), false);
    }

    public static void openForceUpdate(FragmentActivity activity, String url) {
        // The url goes straight into ForceUpdateFragment.newInstance.
        switchPage(activity, ForceUpdateFragment.newInstance(url), false);
    }

    public static void openFotaSetting(FragmentActivity activity) {
        switchPage(activity, FotaSettingPage.newInstance(), false);
    }

    public static void openFotaAutoUpdate(FragmentActivity activity) {
        switchPage(activity, FotaAutoUpdatePage.newInstance(), false);
    }

    public static void openBattExpList(FragmentActivity activity, List<MapLocation> ops,
                                       boolean isCharging) {
        // The ops list and isCharging flag go unchanged into BattExpListFragment.newInstance.
        switchPage(activity, BattExpListFragment.newInstance(ops, isCharging), false);
    }

    public static void openServiceCenterList(FragmentActivity activity, boolean isCharging)
    {
        switchPage(activity, BattExpListFragment.newServiceCenterInstance(isCharging), false);
    }

    public static void openBirthdayShare(FragmentActivity activity) {
        switchPage(activity, BirthdayShareFragment.newInstance(), false);
    }

    public static void openHcPair(FragmentActivity activity)
    {
        switchPage(activity, HcPairPage.newInstance(), true);
    }

    public static void setStateOne(FragmentActivity activity, boolean isSaveActPage)
    {
        // Like each setState helper, this does nothing without a DeviceProvider activity and a
        // non-null connection; the flag is forwarded unchanged with state 1.
        if (activity instanceof DeviceProvider) {
            ScooterConnection connection = ((DeviceProvider) activity).getConnection();
            if (connection != null)
                connection.setState(1, isSaveActPage);
        }
    }

    public static void setStateZero(FragmentActivity activity, boolean isReset)
    {
        if (activity instanceof DeviceProvider) {
            ScooterConnection connection = ((DeviceProvider) activity).getConnection();
            if (connection != null)
                connection.setState(0, isReset);
        }
    }

    public static void setStateThree(FragmentActivity activity)
    {
        // Logs gostation_btn on every call, even when there is no connection to change; toMap,
        // openMap, openAbnormalPage and MENU_ITEM_GO_STATION all come here.
        TrackHelper.logTrackScreen("menu_bar", "gostation_btn");
        if (activity instanceof DeviceProvider)
        {
            ScooterConnection connection = ((DeviceProvider) activity).getConnection();
            if (connection != null)
                connection.setState(3, false);
        }
    }

    public static void clearStateOne(FragmentActivity activity) {
        // Same effect as setStateOne(activity, false).
        if (activity instanceof DeviceProvider)
        {
            ScooterConnection connection = ((DeviceProvider) activity).getConnection();
            if (connection != null)
                connection.setState(1, false);
        }
    }

    public static void openLandingIntro(FragmentActivity activity)
    {
        switchPage(activity, LandingPageIntro.newInstance(), true);
    }

    public static void openLearningPage(FragmentActivity activity, int marketId, int learnId) {
        // marketId and learnId go unchanged into LearningPage.newInstance; openBatteryPage
        // forwards here.
        switchPage(activity, LearningPage.newInstance(marketId, learnId), false);
    }

    /**
     * The switchPage extra's value when the intent names no page.
     */
    public static final int PAGE_DEFAULT = -1;

    // The names below are the ones the callers use; each goes to the member above that does the
    // same work.

    public static HostedFragment getCurrentFragment() {
        return getActivePage();
    }

    public static void registerPage(HostedFragment page) {
        setActivePage(page);
    }

    public static void setCurrentPage(HostedFragment page) {
        setActivePage(page);
    }

    public static void prepareFragment(HostedFragment page) {
        setActivePage(page);
    }

    public static void reset() {
        clearActivePage();
    }

    public static boolean isSetupWizardActive() {
        return isFotaScooterPageActive();
    }

    public static void refreshMenu(FragmentActivity activity) {
        // Only a MainActivity has its side menu updated; any other activity is left alone.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).updateSideMenu();
        }
    }

    /**
     * The sign-in overlay is removed by MainActivity's local broadcast handler.
     */
    public static void closeSignInPage(FragmentActivity activity) {
        // Nothing is sent for a null activity. The broadcast goes through LocalBroadcastManager,
        // so only receivers registered with it in this process see it.
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity)
                    .sendBroadcast(new Intent("com.galmetia.action.local.hide_google_sign_in"));
        }
    }

    /**
     * Going back is the activity's back handling, which pops the page stack.
     */
    public static void navigateBack(FragmentActivity activity) {
        // A null activity is ignored; otherwise the activity's own back handling runs.
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public static void navigateBack(FragmentActivity activity, boolean isClicked) {
        navigateBack(activity);
    }

    public static void returnToPreviousPage(FragmentActivity activity) {
        navigateBack(activity);
    }

    public static void dismiss(FragmentActivity activity) {
        navigateBack(activity);
    }

    public static void navigateTo(FragmentActivity activity, int pageId) {
        openPage(activity, pageId);
    }

    /**
     * This overload takes a menu id instead of a page and goes through openPage, not the fragment
     * switch above.
     */
    public static void switchPage(FragmentActivity activity, int pageId) {
        openPage(activity, pageId);
    }

    public static void toPage(FragmentActivity activity, int pageId, Bundle args) {
        openPageWithArgs(activity, pageId, args);
    }

    public static void openPageNine(FragmentActivity activity) {
        // Uses MENU_ITEM_FAQ (9), so it also logs faq_btn and moves the app home.
        openPage(activity, MENU_ITEM_FAQ);
    }

    /**
     * The id is a settings row; the settings page opens scrolled to it.
     */
    public static void openPageById(FragmentActivity activity, int resourceId) {
        openSettingsScrollTo(activity, resourceId);
    }

    public static void openHomePage(FragmentActivity activity, boolean isReset) {
        // Unlike showMainPage, this passes the caller's isReset along with state 0.
        setStateZero(activity, isReset);
    }

    public static void backToHome(FragmentActivity activity, boolean animated) {
        showMainPage(activity);
    }

    public static void openMainPageAnimated(FragmentActivity activity, boolean animated) {
        showMainPage(activity);
    }

    public static void toLoginPage(FragmentActivity activity) {
        resetPage(activity);
    }

    public static void logoutInUi(FragmentActivity activity) {
        Utils.logoutInUi(activity);
    }

    public static void toMap(FragmentActivity activity) {
        setStateThree(activity);
    }

    public static void openMap(FragmentActivity activity) {
        setStateThree(activity);
    }

    /**
     * The abnormal-scooter message is shown by the map page.
     */
    public static void openAbnormalPage(FragmentActivity activity) {
        setStateThree(activity);
    }

    /**
     * The scooter's dashboard is the IQ landing page (tab 1), which takes the widget's commands.
     */
    public static void toDashboard(FragmentActivity activity, boolean isSaveActPage) {
        setStateOne(activity, isSaveActPage);
    }

    public static void openChatbot(FragmentActivity activity) {
        openChatBot(activity);
    }

    public static void showSettingsPage(FragmentActivity activity, boolean saveTrace) {
        // Goes through openSettings, so the setting_btn event is logged and SettingsPage2 opens
        // with replace true.
        openSettings(activity);
    }

    public static void openVersionPage(FragmentActivity activity) {
        // This and toSettingsPage both open SettingsPage with replace false.
        openSettingsPage(activity);
    }

    public static void toSettingsPage(FragmentActivity activity) {
        openSettingsPage(activity);
    }

    public static void openTermsPage(FragmentActivity activity) {
        openEula(activity);
    }

    public static void openEulaPage(FragmentActivity activity) {
        openEula(activity);
    }

    public static void openEulaAgreement(FragmentActivity activity) {
        // Opens FotaAutoUpdatePage through openFotaAutoUpdate, not the EULA page.
        openFotaAutoUpdate(activity);
    }

    public static void openFirmwareUpdate(FragmentActivity activity) {
        openFotaSetting(activity);
    }

    public static void setupWizardFinish(FragmentActivity activity, boolean fotaComplete) {
        // Opens the setup wizard page again with replace false, passing fotaComplete through.
        openSetupWizard(activity, fotaComplete);
    }

    public static void openForceUpdatePage(FragmentActivity activity, String url) {
        openForceUpdate(activity, url);
    }

    public static void openHomeChargerSetup(FragmentActivity activity) {
        openHcPair(activity);
    }

    public static void openBtPairing(FragmentActivity activity) {
        // This and openBtPairSettings both open the connection wizard.
        openConnectionWizard(activity);
    }

    public static void openBtPairSettings(FragmentActivity activity) {
        openConnectionWizard(activity);
    }

    public static void openScooterList(FragmentActivity activity, boolean saveTrace) {
        openSelectScooter(activity, saveTrace);
    }

    public static void openStationList(FragmentActivity activity, List<MapLocation> stations, boolean isServiceCenterOnly) {
        // isServiceCenterOnly is passed as BattExpListFragment's isCharging argument.
        openBattExpList(activity, stations, isServiceCenterOnly);
    }

    public static void openBatteryPage(FragmentActivity activity, int marketId, int learnId) {
        openLearningPage(activity, marketId, learnId);
    }

    public static void openWidgetTips(FragmentActivity activity) {
        openAppwidgetTutorial(activity);
    }

    public static void openBirthdayPage(FragmentActivity activity) {
        // The one-argument form passes true, which openBirthdayDate uses as switchPage's replace
        // flag.
        openBirthdayDate(activity, true);
    }

    public static void openBirthdayPage(FragmentActivity activity, boolean saveTrace) {
        openBirthdayDate(activity, saveTrace);
    }

    public static void openSmartWetModePage(FragmentActivity activity, boolean saveTrace) {
        openSmartWetMode(activity, saveTrace);
    }

    public static void toSmartWetModeOptionPage(FragmentActivity activity, boolean saveTrace) {
        openSmartWetModeOption(activity, saveTrace);
    }

    public static void toSmartWetModeProviderListPage(FragmentActivity activity, boolean saveTrace) {
        openSmartWetModeProviderList(activity, saveTrace);
    }

    public static void gotoProximitySetup(FragmentActivity activity) {
        openProximitySetup(activity);
    }

    public static void openSecurityBoostPage(FragmentActivity activity) {
        openSecurityBoostIntro(activity);
    }

    public static void showSecurityBoostPage(FragmentActivity activity) {
        openSecurityBoostIntro(activity);
    }

    public static void gotoSecurityBoostSetup(FragmentActivity activity, boolean forceSetup) {
        openSecurityBoostSetup(activity, forceSetup);
    }

    public static void openSecurityBoostSetupPage(FragmentActivity activity) {
        openSecurityBoostSetup(activity, true);
    }

    /**
     * A new passcode is set on the setup page once the old one was accepted.
     */
    public static void openChangePinResult(FragmentActivity activity, boolean forceSetup) {
        openSecurityBoostSetup(activity, forceSetup);
    }

    public static void openChangePasscode(FragmentActivity activity) {
        openSecurityBoostValidate(activity);
    }

    public static void toSecurityValidate(FragmentActivity activity) {
        openSecurityBoostValidate(activity);
    }

    public static void setAccountCredentials(FragmentActivity activity, String accName, String accPassword) {
        openSecurityBoostWithAccount(activity, accName, accPassword);
    }

    /**
     * A forgotten passcode is reset through the user account page.
     */
    public static void openForgotPinPage(FragmentActivity activity) {
        openSecurityBoostAccount(activity);
    }

    public static void openPinCodeReset(FragmentActivity activity) {
        openSecurityBoostAccount(activity);
    }

    public static void openSecurityBoostTips(FragmentActivity activity) {
        openHowToUse(activity);
    }

    public static void toSecurityTips(FragmentActivity activity) {
        openHowToUse(activity);
    }

    public static void openSecurityBoostHowToUsePage(FragmentActivity activity) {
        openHowToUse(activity);
    }

    public static void openSecuritySettings(FragmentActivity activity) {
        // Opens EnhancedSecurityPage with replace true, where the MENU_ITEM_ENHANCED_SECURITY case
        // uses false.
        openEnhancedSecurity(activity, true);
    }
}
