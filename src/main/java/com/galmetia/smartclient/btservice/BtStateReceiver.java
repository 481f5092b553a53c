/*
 * Turns system Bluetooth adapter state broadcasts into start requests for ScooterBTService. When
 * the adapter starts turning off, it sends the service an intent flagged "thread_stop". When the
 * adapter is on, it sends one flagged "thread_start". Other states and other actions are only
 * logged, and any exception is caught and logged.
 */
package com.galmetia.smartclient.btservice;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

/**
 * 接收 ACTION_STATE_CHANGED 廣播，關閉或者啟動 ScooterBTService.
 */
public class BtStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                /* ScooterBTService */
                Intent startServiceView = new Intent(context, ScooterBTService.class);
                // A missing state extra falls back to STATE_OFF, which matches neither branch
                // below, so no service intent is sent.
                final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);

                AppLog.debug("[ServiceBtReceiver] Service receiver action - " + action + ", state=" + blueState);
                // This acts on TURNING_OFF rather than OFF, so the service is told to stop its
                // thread while the adapter is still shutting down.
                if (blueState == BluetoothAdapter.STATE_TURNING_OFF){  //13
                    AppLog.debug("[ServiceBtReceiver] BT turned off, unBind server thread.(STATE_TURNING_OFF)");

                    // The two intents target the same service class and differ only in the boolean
                    // extra key, so that key alone selects the action.
                    startServiceView.putExtra("thread_stop", true);
                    context.startService(startServiceView);
                }
                else if (blueState == BluetoothAdapter.STATE_ON){  //12
                    AppLog.debug("[ServiceBtReceiver] Start BT Service(STATE_ON)");

                    startServiceView.putExtra("thread_start", true);
                    context.startService(startServiceView);  //仍開啟ScooterBTService
                }
            }
            else {
                AppLog.debug("[ServiceBtReceiver] Service receiver action - " + action + ", intent=" + intent);
            }
        }
        catch (Exception e) {
            AppLog.error("[ServiceBtReceiver]" + e + "," + Utils.getStackTrace(e));
        }
    }
}
