/*
 * Starts ScooterBTService in response to two broadcasts. On boot completion it starts the service
 * when ScooterBTService.isChangeKeySuccess is true. On a Bluetooth bond change it starts the
 * service for the default scooter, when CustomizeMgr.isTypeAx0 is true. Other actions are only
 * logged, and any exception is logged rather than thrown.
 */
package com.galmetia.smartclient.btservice;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

public class ServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // AppConfig is initialised with the application context on every broadcast, before any
            // AppConfig lookup below.
            AppConfig.getInstance().init(context.getApplicationContext());
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                boolean isChangeKeySuccess = ScooterBTService.isChangeKeySuccess();
                AppLog.debug("[ServiceReceiver] Start BT Service(ACTION_BOOT_COMPLETED) isChangeKeySuccess:" + isChangeKeySuccess);
                if (isChangeKeySuccess) {
                    // From Android O, a background start has to use startForegroundService, and
                    // the started service must then call startForeground promptly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //For Android O
                        context.startForegroundService(new Intent(context, ScooterBTService.class));
                    } else {
                        context.startService(new Intent(context, ScooterBTService.class));
                    }
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                AppLog.debug("[ServiceReceiver] Service receiver action - " + action + ", intent=" + intent);
                CustomizeMgr customizeMgr = CustomizeMgr.getInstance();
                if(customizeMgr.isTypeAx0()) {
                    // A missing bond state extra reads as -1, which never equals BOND_BONDED. A
                    // missing device extra makes getAddress throw, which the outer catch logs.
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    BluetoothDevice remoteDevice = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String macAddress = remoteDevice.getAddress();
                    String unionMac = AppConfig.getInstance().getDefScooter().getBtMac();
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        // Only a completed bond with the default scooter's Bluetooth MAC starts
                        // the service; other devices and other bond states are ignored.
                        if (macAddress.equals(unionMac)) {
                            Intent startBTServiceIntent = new Intent(context, ScooterBTService.class);
                            // The service goes foreground only after change key has succeeded.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ScooterBTService.isChangeKeySuccess()) {
                                context.startForegroundService(startBTServiceIntent);
                            } else {
                                context.startService(startBTServiceIntent);
                            }
                        }
                    }
                }
            } else {
                AppLog.debug("[ServiceReceiver] Service receiver action - " + action + ", intent=" + intent);
            }
        } catch (Exception ex) {
            AppLog.error("[ServiceReceiver]" + ex + ","+ Utils.getStackTrace(ex));
        }
    }

}
