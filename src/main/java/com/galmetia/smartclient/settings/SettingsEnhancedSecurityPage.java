/*
 * Builds the enhanced security settings list from stored session state and scooter capabilities,
 * then routes taps on its items to passcode screens, handlebar lock dialogs or a stored hide-menu
 * flag. Each created item's id is kept in a field so onItemClicked can tell which row was tapped.
 * A handlebar lock change goes through connection checks, a confirm dialog and a Bluetooth
 * command. A successful reply stores the new setting, refreshes the toggle on the main thread and
 * keeps the returned drive preference. When the page is destroyed, that kept preference is
 * uploaded to the server and synced into the settings page.
 */
package com.galmetia.smartclient.settings;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.BtServiceManager;
import com.galmetia.smartclient.btservice.commands.BtCommand2;
import com.galmetia.smartclient.card.impl.SecurityBoostHowToUseCard;
import com.galmetia.smartclient.data.scooters.Scooter;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.helper.analystic.Analytics;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.helper.analystic.AnalyticsScreen;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.task.GetScooterDataTask;
import com.galmetia.smartclient.helper.task.ScooterSettingsUploadTask;
import com.galmetia.smartclient.helper.task.TaskCallbacks;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import config.AdConfig;
import com.galmetia.smartclient.customize.CustomizeMgr;
import logging.Logger;

public class SettingsEnhancedSecurityPage extends SettingsBasePage {
    /**
     * Bound to the main looper so that list refreshes and dialogs requested from command callbacks
     * run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each id starts at -1 and is replaced only when createSettingItems adds the matching row;
     * onItemClicked compares tapped ids against these fields.
     */
    private int resetPasscodeItemId = -1;
    private int setupPasscodeItemId = -1;
    private int handlebarLockItemId = -1;
    private int hideMenuItemId = -1;
    /**
     * Drive preference returned by the last successful lock command; a non-null value means
     * onDestroy must upload and sync it.
     */
    private ScooterSettings.DrivePreference pendingSettings;

    @Override
    protected String getPageTitle() {
        return getString(R.string.settings_enhanced_security_title);
    }

    @Override
    protected List<SettingItem> createSettingItems() {
        List<SettingItem> result=new ArrayList<>();

        // Passcode rows appear only when security boost is supported, and then exactly one of
        // reset or setup is added, because enabled is the negation of disabled.
        boolean securityBoostSupported2=isSecurityBoostSupported2();
        if(securityBoostSupported2) {
            if(isSecurityBoostEnabled()) {
                SettingItem resetPasscode = SettingItem.createButton(getString(R.string.setting_setup_security_boost_reset_passcode), (v, t) -> onItemClicked(v, t));
                resetPasscodeItemId = resetPasscode.id;
                result.add(resetPasscode);
            }

            if(isSecurityBoostDisabled()){
                SettingItem setupPasscode = SettingItem.createButton(getString(R.string.setting_setup_security_boost_setup_passcode), (v, t)->onItemClicked(v, t));
                setupPasscodeItemId = setupPasscode.id;
                result.add(setupPasscode);
            }
        }

        // The toggle starts checked only when the stored handle lock setting is exactly 1.
        if(isAutoHandlebarLockSupported2()){
            SettingItem handlebarLock = SettingItem.createToggle(getString(R.string.settings_handlebar_lock_button), isHandleLockEnabled(), (v, t) -> onItemClicked(v, t));
            handlebarLockItemId = handlebarLock.id;
            result.add(handlebarLock);
        }

        // The hide-menu toggle is checked for any nonzero stored value, while
        // isSecurityBoostLockHidden treats only 1 as hidden.
        if(isSecurityBoostSupported2() && isSecurityBoostEnabled()) {
            boolean hideHandleLockItem=AppSession.getInstance().getHideSecurityBoostMenu()!=0;
            SettingItem hideMenu = SettingItem.createToggle(getString(R.string.settings_hide_security_boost_lock_menu), hideHandleLockItem, (v, t) -> onItemClicked(v, t));
            hideMenuItemId=hideMenu.id;
            result.add(hideMenu);
        }

        return result;
    }

    /**
     * Checks run in order: engine, then network, then an unlocked Bluetooth connection. The first
     * failure shows its dialog and stops, so analytics are logged and the change-passcode screen
     * opens only when all three pass.
     */
    private void doChangeSecurityBoost(){
        if(BtServiceManager.getInstance().isScooterEngineOn()) {
            Logger.error("SecuBost doChangeSecurityBoost:isScooterEngineOn() is true");
            DialogHelper.showMessageDialog(getActivity(), R.string.setting_setup_security_boost_change_passcode_warning_when_motor_on, null);
            return;
        }

        if(!NetworkUtils.isConnectionAvailable(getActivity())) {
            Logger.error("SecuBost doChangeSecurityBoost:isConnectionAvailable() is fail");
            DialogHelper.showMessageDialog(getActivity(), R.string.security_boost_dlg_no_internet_or_bt_description, null);
            return;
        }

        if(!BtServiceManager.getInstance().isScooterUnlockedConnect()) {
            Logger.error("SecuBost doChangeSecurityBoost:isScooterUnlockedConnect() is fail");
            DialogHelper.showMessageDialog(getActivity(), R.string.security_boost_dlg_no_internet_or_bt_description, null);
            return;
        }

        Analytics.logEvent(AnalyticsEvent.SECURITY_BOOST_SETUP);
        NavigationHelper.openSecurityBoostChangePasscode(getActivity());
    }

    private void openSecurityBoostSetup(){
        Analytics.logEvent(AnalyticsEvent.SECURITY_BOOST_SETUP);
        NavigationHelper.openSecurityBoostHowTo(getActivity());
    }

    /**
     * Any stored value other than 1, including unexpected ones, reads as disabled.
     */
    private boolean isHandleLockEnabled(){
        int data= AppSession.getInstance().getHandleLockSetting();
        return data==1;
    }
    public static boolean isSecurityBoostLockHidden(){
        return AppSession.getInstance().getHideSecurityBoostMenu()==1;
    }
    private boolean isSecurityBoostEnabled(){
        return !isSecurityBoostDisabled();
    }
    private static boolean hasSecurityBoostFeature(){
        return CustomizeMgr.getInstance().hasAppFeature(18);
    }
    /**
     * State 0 means disabled and every other value counts as enabled. A state of -1 is therefore
     * excluded only by isSecurityBoostSupported2, which createSettingItems checks first.
     */
    private boolean isSecurityBoostDisabled(){
        int data= AppSession.getInstance().getSecurityBoostState();
        boolean enabled=data==0;
        return enabled;
    }


    /**
     * Supported only when the app feature flag is present, the stored state is not -1 and the BLE
     * check passes; any one failure returns false and is logged with the state.
     */
    private static boolean isSecurityBoostSupported2(){

        boolean bleSupport= SecurityBoostHowToUseCard.isBleSupportSecurityBoostCard();

        Logger.debug("EnhancedSecurityPage isSecurityBoostSupported() " +
                "security_boost_state="+ AppSession.getInstance().getSecurityBoostState()+
                ", bleSupport="+bleSupport);

        if(!hasSecurityBoostFeature()
                || AppSession.getInstance().getSecurityBoostState()==-1
                || !bleSupport){
            Logger.debug("EnhancedSecurityPage isSecurityBoostSupported() false: getSecurityBoostScooterState="+AppSession.getInstance().getSecurityBoostState());
            return false;
        }
        return true;
    }

    /**
     * Checks run in order: a disabled AdConfig returns false before anything else, and security
     * boost support alone returns true; otherwise either scooter flag suffices. Example: config
     * enabled, boost unsupported and only the enhanced flag set gives true.
     */
    public static boolean isHandlebarLockSupported(){
        if(!AdConfig.getInstance().isEnabled()){
            return false;
        }
        if(isSecurityBoostSupported2()) {
            return true;
        }
        boolean isAutoHandlebarLockSupported = ScooterFactory.getScooter().isAutoHandlebarLockSupported();
        if(!isAutoHandlebarLockSupported){
            isAutoHandlebarLockSupported = ScooterFactory.getScooter().isEnhancedAutoHandlebarLockSupported();
        }
        return isAutoHandlebarLockSupported;
    }

    /**
     * Unlike isHandlebarLockSupported, this ignores AdConfig and security boost and looks only at
     * the two scooter flags.
     */
    private boolean isAutoHandlebarLockSupported2(){
        return  ScooterFactory.getScooter().isAutoHandlebarLockSupported()
                || ScooterFactory.getScooter().isEnhancedAutoHandlebarLockSupported();
    }

    private void showNoInternetOrBtDialog(){
        DialogHelper.showMessageDialog(getActivity(), R.string.security_boost_dlg_no_internet_or_bt_description, null);
    }


    /**
     * Item ids are compared in branch order. The handlebar branch passes the toggle's current
     * checked value to the firmware-specific dialog rather than saving it directly.
     */
    private void onItemClicked(View view, SettingItem item){
        Logger.log("EnhancedSecurityPage", "onItemClicked : " + item);

        if(item.id==resetPasscodeItemId){
            doChangeSecurityBoost();
        }
        else if(item.id==setupPasscodeItemId){
            openSecurityBoostSetup();
        }
        else if(item.id==handlebarLockItemId){
            boolean checked = item.checked;

            showHandleLockDialogByFw(checked);
        }
        else if(item.id==hideMenuItemId){
            // A checked toggle stores 0 and an unchecked one stores 1. The row is then set checked
            // exactly when the stored value is 1, so checked true gives a stored 0 and an
            // unchecked row.
            int enableHooLock=item.checked?0:1;
            boolean enable=enableHooLock==1;
            setHideMenuItemChecked(enable);

            AppSession.getInstance().setHideSecurityBoostMenu(enableHooLock);
        }
    }

    /**
     * Restores the toggle to the stored setting after a command reply. Values other than 0 and 1
     * leave the row unchanged and are logged, and any exception from the adapter lookup is logged
     * rather than thrown.
     */
    private void resetHandleLockDisableItem(){
        try {
            int handleLockSettingVal= AppSession.getInstance().getHandleLockSetting();
            if(handleLockSettingVal==1) {
                setHandleLockItemChecked(true);
            }
            else if(handleLockSettingVal==0){
                setHandleLockItemChecked(false);
            }
            else{
                Logger.error("EnhancedSecurityPage resetHandleLockDisableItem: data fail:"+handleLockSettingVal);
            }
        }
        catch (Exception e){
            Logger.error("EnhancedSecurityPage resetHandleLockDisableItem:"+NetworkUtils.getExceptionDetail(e));
        }
    }


    /**
     * Sends the handle lock value as a Bluetooth command; without an unlocked scooter connection
     * it only posts the dialog and sends nothing.
     */
    private void setSpecificHandleLock(boolean lock){

        if(!BtServiceManager.getInstance().isScooterUnlockedConnect()){
            postNoInternetDialog();
            return;
        }


        ScooterSettings sendSettings= ScooterSettings.create();
        // Converts the flag to 1 or 0 and timestamps it with the current Joda-Time DateTime.
        sendSettings.setHandleLock(lock?1:0, DateTime.now());

        BtServiceManager.getInstance().sendCommand(134, new int[]{134}, sendSettings,
                new BtServiceManager.CommandCallback() {

                    private void refreshHandleLock(){
                        Logger.debug("EnhancedSecurityPage setSpecificHandleLock.main.run");
                        resetHandleLockDisableItem();
                    }
                    @Override
                    public void onProgress(int statusCode, int requestId) {
                        Logger.debug("EnhancedSecurityPage setSpecificHandleLock.onProgress:"+statusCode+","+requestId);
                    }

                    @Override
                    public void onSuccess(int mid, BtCommand2 cmd) {
                        Logger.debug("EnhancedSecurityPage setSepcificHandleLock.onSuccess()"+mid);
                        // The session is updated only on success; onFail just logs, leaving both
                        // session and toggle as they were.
                        AppSession.getInstance().setHandleLockSetting(lock?1:0);

                        // Keeps the returned drive preference for upload in onDestroy; a null
                        // result leaves any earlier pending value in place.
                        if(cmd.getResult()!=null){
                            pendingSettings=cmd.getResult().getDrivePreference();
                        }

                        // Posted because the adapter update must run on the main thread, whichever
                        // thread delivers the callback.
                        mainHandler.post(()-> refreshHandleLock());
                    }

                    @Override
                    public void onFail(BtCommand2 cmd) {
                        Logger.debug("EnhancedSecurityPage setSpecificHandleLock.onFail()");
                    }
                });
    }

    /**
     * lock true picks the disabling texts and false picks the enabling texts. Confirm sends the
     * opposite of lock, so lock true sends 0. Cancel does nothing, so the toggle state is not
     * restored there.
     */
    private void showEnhanceHandleLockDialog(boolean lock){
        int title;
        int content;
        int ok;
        if(lock){
            title= R.string.settings_enhanced_handlebar_lock_title_disabling;
            content=R.string.settings_enhanced_handlebar_lock_description_disabling;
            ok=R.string.settings_enhanced_handlebar_lock_button_disabling;
        }
        else {
            title= R.string.settings_enhanced_handlebar_lock_title_enabling;
            content=R.string.settings_enhanced_handlebar_lock_description_enabling;
            ok=R.string.settings_enhanced_handlebar_lock_button_enabling;
        }

        try {
            DialogHelper.showDualButtonDialog(getActivity(), title, content, ok, R.string.settings_enhanced_handlebar_lock_button_cancel, new DialogHelper.DialogListener() {
                @Override
                public void onConfirm() {
                    setSpecificHandleLock(!lock);
                }

                @Override
                public void onCancel() {
                }
            });
        }
        catch (Exception e){
            Logger.error("EnhancedSecurityPage showEnhanceHandleLockDialog:"+e+","+NetworkUtils.getExceptionDetail(e));
        }
    }

    /**
     * Enhanced support is checked before plain auto support, so a scooter with both gets the
     * dual-button dialog; with neither flag, nothing happens.
     */
    private void showHandleLockDialogByFw(boolean lock){
        if(!canEnableSpecificHandleLock()){
            return;
        }

        try {
            Scooter scooter = ScooterFactory.getScooter();
            if (scooter.isEnhancedAutoHandlebarLockSupported()) {
                Analytics.logEvent(AnalyticsEvent.DUAL_METHOD_AUTOHANDLEBAR_LOCK);
                showEnhanceHandleLockDialog(lock);
            } else if (scooter.isAutoHandlebarLockSupported()) {
                Analytics.logEvent(AnalyticsEvent.AUTO_HANDLEBAR_LOCK);
                // The lock argument is not used on this path; the dialog's own buttons decide the
                // value sent.
                showSpecificHandleLockDialog();
            }
        }
        catch (Exception e){
            Logger.error("EnhancedSecurityPage showHandleLockDialogByFw:"+e+","+NetworkUtils.getExceptionDetail(e));
        }
    }

    /**
     * Requires an unlocked scooter connection and then network; either failure posts the dialog
     * and returns false. If a check throws, the exception is logged and true is returned.
     */
    private boolean canEnableSpecificHandleLock(){

        try {

            if (!BtServiceManager.getInstance().isScooterUnlockedConnect()) {
                Logger.debug("EnhancedSecurityPage enableSpecificHandleLock:skip (isScooterUnlockedConnect is false)");
                postNoInternetDialog();
                return false;
            }

            if (!NetworkUtils.isConnectionAvailable(getActivity())) {
                Logger.debug("EnhancedSecurityPage enableSpecificHandleLock:skip (isConnectionAvailable is false)");
                postNoInternetDialog();
                return false;
            }
        }
        catch (Exception e){
            Logger.error("EnhancedSecurityPage showHandleLockDialog:"+e+","+NetworkUtils.getExceptionDetail(e));
        }

        return true;
    }

    /**
     * Posting defers the dialog to the main looper, so callers on any thread can use it.
     */
    private void postNoInternetDialog(){
        mainHandler.post(()-> showNoInternetOrBtDialog());
    }

    private void showSpecificHandleLockDialog(){

        try {
            DialogHelper.showHandleLockConfirmDialog(getActivity(), new DialogHelper.DialogListener() {
                @Override
                public void onConfirm() {
                    // Confirm sends lock 1 and cancel sends 0, so dismissing with cancel still
                    // issues a command.
                    setSpecificHandleLock(true);
                }

                @Override
                public void onCancel() {
                    setSpecificHandleLock(false);
                }
            });
        }
        catch (Exception e){
            Logger.error("EnhancedSecurityPage showSpecificHandleLockDialog:"+e+","+NetworkUtils.getExceptionDetail(e));
        }
    }

    /**
     * Looks the row up by its stored id, changes it, and pushes it back to the adapter so it
     * redraws.
     */
    private void setHandleLockItemChecked(boolean checked){
        final SettingItem item = getAdapter().findItem(handlebarLockItemId);
        item.checked = checked;
        getAdapter().updateItem(item);
    }

    private void setHideMenuItemChecked(boolean checked){
        final SettingItem item = getAdapter().findItem(hideMenuItemId);
        item.checked = checked;
        getAdapter().updateItem(item);
    }

    @Override
    protected String getContentText() {
        return getString(R.string.settings_enhanced_security_content_text);
    }



    @Override
    public void onDestroy() {
        // The upload runs after the superclass teardown, and only when a lock command on this page
        // succeeded with a result.
        super.onDestroy();

        Logger.debug("EnhancedSecurityPage onDestroy()"+AppSession.getInstance().getHandleLockSetting()+","+pendingSettings);

        if(pendingSettings!=null) {
            // The preference is written under the default value id, both on the server and in the
            // settings page sync.
            int valueId = ScooterSettings.DEFAULT_VALUE;
            uploadScooterSettings(valueId, pendingSettings);
            SettingsPage.syncHandleLockSettingsFromPreference(pendingSettings, valueId);
        }
    }

    /**
     * Fetches the current scooter data first, so the upload carries all existing settings with
     * only the drive preference at valueId replaced. The checksum is then recomputed from the
     * edited settings. A failed fetch is only logged and nothing is uploaded; exceptions in
     * parsing or upload setup are logged and dropped.
     */
    public static void uploadScooterSettings(int valueId, ScooterSettings.DrivePreference value){
        ScooterData scooterData= AppSession.getInstance().getDefaultScooter();
        GetScooterDataTask task=new GetScooterDataTask(NetworkUtils.getApiUrl(AppSession.getInstance().getAccountId()), scooterData.getPlate(), scooterData.getId(), new TaskCallbacks.TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                try{
                    Logger.debug("uploadScooterSettings: GetScooterDataTask: onSuccess");
                    ScooterData data=(ScooterData)result;

                    ScooterSettings settings= ScooterSettings.parse(data.getSettings());

                    settings.setDrivePreference(valueId, value);

                    String settingsJson=settings.getSettingsJson();
                    String checksum=settings.getChecksum();
                    ScooterSettingsUploadTask.ScooterSettingsPayload payload=ScooterSettingsUploadTask.ScooterSettingsPayload.create(settingsJson, data.getId(), checksum);
                    // No callback is passed, so the upload's outcome is not observed here.
                    ScooterSettingsUploadTask task = new ScooterSettingsUploadTask(NetworkUtils.getApiUrl(AppSession.getInstance().getAccountId()), payload, null);
                    task.execute();
                }
                catch (Exception e){
                    Logger.error("uploadScooterSettings onSuccess:"+e+","+NetworkUtils.getExceptionDetail(e));
                }
            }

            @Override
            public void onFail(ErrorData error) {
                Logger.debug("uploadScooterSettings GetScooterDataTask: onFail");
            }
        });
        task.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen view every time the page resumes, not only when it is first created.
        Analytics.logScreen(AnalyticsScreen.SETTINGS_ENHANCED_SECURITY);
    }



}
