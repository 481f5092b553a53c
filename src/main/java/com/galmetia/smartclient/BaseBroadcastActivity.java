/*
 * Forwards a fixed set of app-local broadcast actions to the subclass's handleIntent while the
 * activity is in the foreground. onCreate fetches the process-wide LocalBroadcastManager, onResume
 * registers one shared receiver once per action filter, and onPause removes it, so intents sent
 * while the activity is paused are not delivered to it.
 */
package com.galmetia.smartclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmetia.smartclient.control.IntentHandler;

public abstract class BaseBroadcastActivity extends FragmentActivity implements IntentHandler {

    /**
     * Set in onCreate; onResume and onPause assume it is non-null, which the activity lifecycle
     * order guarantees.
     */
    private LocalBroadcastManager localBroadcastManager;

    private BroadcastReceiver localReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers through the main looper, so subclass handlers run on
            // the UI thread and may touch views directly.
            handleIntent(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onPause() {
        // A single unregisterReceiver call drops every filter registered for this receiver, so the
        // next onResume can register them all again without duplicates building up.
        localBroadcastManager.unregisterReceiver(localReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each call adds a separate filter registration for the same receiver; an intent matching
        // any of these actions reaches handleIntent.
        localBroadcastManager.registerReceiver(localReceiver, new IntentFilter("com.galmetia.action.local.invalid_auth"));
        localBroadcastManager.registerReceiver(localReceiver, new IntentFilter("com.galmetia.action.local.invalid_token"));
        localBroadcastManager.registerReceiver(localReceiver, new IntentFilter("com.galmetia.action.local.navigate_to_login_page"));
        localBroadcastManager.registerReceiver(localReceiver, new IntentFilter("com.galmetia.action.local.show_google_sign_in"));
        localBroadcastManager.registerReceiver(localReceiver, new IntentFilter("com.galmetia.action.local.hide_google_sign_in"));
        localBroadcastManager.registerReceiver(localReceiver, new IntentFilter("com.galmetia.action.local.show_map_detail_page"));
        localBroadcastManager.registerReceiver(localReceiver, new IntentFilter("com.galmetia.action.local.hide_map_detail_page"));
        localBroadcastManager.registerReceiver(localReceiver, new IntentFilter("com.galmetia.action.local.collapse_map_detail_page"));
        localBroadcastManager.registerReceiver(localReceiver, new IntentFilter("com.galmetia.action.local.expand_map_detail_page"));
        localBroadcastManager.registerReceiver(localReceiver, new IntentFilter("com.galmetia.action.local.update_dp_map_detail_page"));
        localBroadcastManager.registerReceiver(localReceiver, new IntentFilter("com.galmetia.action.local.wet_mode_dlg"));

        localBroadcastManager.registerReceiver(localReceiver, new IntentFilter("com.galmetia.smartclient.egnine.act"));
    }
}
