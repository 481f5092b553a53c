/*
 * Shows a two-option radio list for traffic direction and pushes the chosen side to the scooter
 * over Bluetooth. A tap first checks the Bluetooth connection and then the network, and shows one
 * shared dialog if either check fails. It then writes the direction into the shared
 * ScooterSettings and sends command 55. On success, the returned drive preference is stored in
 * AppSession and in selectedDirection, and the radio checks are brought back in line on the UI
 * thread. When the page is destroyed, a non-null selectedDirection is uploaded and synced to other
 * settings.
 */
package com.galmetia.smartclient.settings;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.BtServiceManager;
import com.galmetia.smartclient.btservice.commands.BtCommand2;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.model.ScooterSettings;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class LeftHanDrivePage extends SettingsBasePage {
    /**
     * Bound to the main looper, so the dialog posted from postNoInternetDialog runs on the UI
     * thread whatever thread the tap handler runs on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until a command succeeds with response data, and onDestroy uploads only when it
     * is non-null.
     */
    private ScooterSettings.DrivePreference selectedDirection;

    @Override
    protected String getPageTitle()
    {
        return getString(R.string.setup_traffic_direction_title);
    }

    @Override
    protected String getPageDescription()
    {
        return  getString(R.string.setup_traffic_direction_description);
    }

    @Override
    protected List<SettingItem> buildItems()
    {
        List<SettingItem> items = new ArrayList<SettingItem>();

        // This decides which radio starts checked: 1 checks the left item, 0 the right item, and
        // any other value leaves both unchecked.
        int currentSetting = AppSession.getInstance().getDirectionSetting();
        SettingItem.ItemType type =  SettingItem.ItemType.RADIO;
        // Item value 1 is left-hand traffic, 0 is right-hand traffic
        SettingItem leftLock = SettingItem.create(type,1,
                getString(R.string.setup_traffic_direction_left),
                null,null,
                currentSetting == 1,
                (itemView, item)->{onDirectionSelected(itemView, item);});
        items.add(leftLock);

        SettingItem rightLock = SettingItem.create(type,0,
                getString(R.string.setup_traffic_direction_right),
                null,null,
                currentSetting == 0,
                (itemView, item)->{onDirectionSelected(itemView, item);});
        items.add(rightLock);
        return items;
    }

    private void onDirectionSelected(View itemView, SettingItem item) {
        try{

            Logger.info("LeftHanDrivePage","onItemClick:"+item);
            // The scooter connection is checked before the network, and both failures show the
            // same dialog and send nothing.
            if(!BtServiceManager.getInstance().isScooterUnlockedConnect())
            {
                Logger.debug("LeftHanDrivePage enableSpecificHandleLock:skip (isScooterUnlockedConnect is false)");
                postNoInternetDialog();
                return;
            }

            if(!NetworkUtils.isConnectionAvailable(getActivity()))
            {
                Logger.debug("LeftHanDrivePage enableSpecificHandleLock:skip (isConnectionAvailable is false)");
                postNoInternetDialog();
                return;
            }

            // Only value 1 sends left-hand traffic, and every other value sends 0.
            if(item.value == 1)
            {
                setTrafficDirection(1);
            }
            else
            {
                setTrafficDirection(0);
            }

        }catch(Exception ex){
            // Exceptions from the checks or the send are logged and swallowed, so a failed tap
            // leaves the radios as they were.
            Logger.error("LeftHanDrivePage onItemClicked:"+ex+","+ NetworkUtils.getErrorDetail(ex));
        }
    }

    private void postNoInternetDialog(){

        mainHandler.post(()->{
            showNoInternetDialog();
        });

    }

    private void showNoInternetDialog() {
        DialogHelper.showMessage(getActivity(),R.string.security_boost_dlg_no_internet_or_bt_description,null);
    }

    public void setTrafficDirection(int direction)
    {
        // The direction is written into the shared ScooterSettings instance before sending, so the
        // settings object passed to sendCommand already carries it. onFail puts back the last
        // direction held in AppSession.
        ScooterSettings settings = ScooterSettings.getInstance();
        ScooterSettings.DrivePreference drivePreference = settings.getDrivePreference();
        drivePreference.setDirection(direction);

        BtServiceManager.getInstance()
                .sendCommand(55,new int[]{55},settings,new BtServiceManager.CommandCallback(){
                    @Override
                    public void onProgress(int progress, int total)
                    {
                        Logger.info("LeftHanDrivePage","onProgress");
                    }

                    @Override
                    public void onSuccess(int cmdId, BtCommand2 response)
                    {
                        Logger.info("LeftHanDrivePage","onSuccess");
                        if(response.getData() != null)
                        {
                            // The scooter's reply, not the requested value, becomes
                            // selectedDirection and the AppSession preference. With no data,
                            // neither is touched, but the radio refresh below still runs.
                            selectedDirection = response.getData().getDrivePreference();
                            AppSession.getInstance().setDrivePreference(selectedDirection.getValue());
                        }

                        // The callback thread is not known, and adapter changes and
                        // notifyItemChanged must happen on the UI thread.
                        Activity activity = getActivity();
                        if(activity == null)
                        {
                            return;
                        }
                        activity.runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                SettingsAdapter adapter = getAdapter();
                                if(adapter != null && adapter.getItemCount()>0){
                                    int currentDirection = AppSession.getInstance().getDirectionSetting();
                                    for(int i=0;i<adapter.items.size();i++)
                                    {
                                        SettingItem item = adapter.items.get(i);

                                        // An item needs flipping when its checked state disagrees
                                        // with the session value. For example, with
                                        // currentDirection 1, the right item (value 0, checked)
                                        // gives true != false and is unchecked, while the left
                                        // item (value 1, unchecked) gives false != true and is
                                        // checked.
                                        boolean dataChanged =
                                                (item.value == 0 && item.checked != (currentDirection == 0)) ||
                                                        (item.value == 1 && item.checked != (currentDirection == 1));

                                        if(dataChanged)
                                        {
                                            item.checked = !item.checked;
                                            adapter.items.set(i,item);
                                            // Only the flipped row is redrawn, not the whole list.
                                            adapter.notifyItemChanged(i);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    @Override
                    public void onFail(BtCommand2 response)
                    {
                        Logger.info("LeftHanDrivePage","onFail");
                        drivePreference.setDirection(AppSession.getInstance().getDirectionSetting());
                    }
                });
    }

    @Override
    public String getTitle() {
        return "";
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger.debug("LeftHanDrivePage onDestroy()" +AppSession.getInstance().getDirectionSetting()+","+selectedDirection);
        if(selectedDirection!=null)
        {
            // The upload runs once per page lifetime and carries only the last direction confirmed
            // by the scooter.
            SettingsEnhancedSecurityPage.uploadScooterSettings(ScooterSettings.DIRECTION_KEY, selectedDirection);
            SettingsPage.syncHandleLockSettingsFromPreference(selectedDirection, ScooterSettings.DIRECTION_KEY);
        }
    }

}
