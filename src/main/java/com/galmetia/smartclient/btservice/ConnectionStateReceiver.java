/*
 * Restarts the key change when a network connects while the scooter is connected unlocked. It
 * looks up the network type named in the broadcast extras; if that network is connected and the
 * binder reports an unlocked connection, it reads two per-scooter values for the default scooter
 * from AppConfig. The key-change service starts only when the ECU is recorded as supporting key
 * change (1) and the last result is 0, the value ChangeKeyThread stores after a failure or the
 * 3002 timeout. Every failure is only logged.
 */
package com.galmetia.smartclient.btservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.log.AppLog;

import com.galmetia.smartclient.model.AppConfig;

import java.util.UUID;

public class ConnectionStateReceiver extends BroadcastReceiver {
    /**
     * The system needs a public no-argument constructor to instantiate the receiver.
     */
    public ConnectionStateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent== null || intent.getExtras() == null) {
                AppLog.error("ConnectionStateReceiver intent is null:"+intent);
                return;
            }
            ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr == null) {
                AppLog.error("ConnectionStateReceiver mgr is null:"+connMgr);
                return;
            }
            NetworkInfo networkInfo =
                    connMgr.getNetworkInfo(intent.getExtras().getInt(ConnectivityManager.EXTRA_NETWORK_TYPE));
            if (networkInfo == null) {
                AppLog.error("ConnectionStateReceiver info is null:"+networkInfo);
                return;
            }
            boolean bNetworkConnected = networkInfo.isConnected();
            boolean isBtConnected = ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
            AppLog.debug("ConnectionStateReceiver: netwrok="+bNetworkConnected +", btConn="+isBtConnected);
            if (isBtConnected && bNetworkConnected) {
                UUID id =  AppConfig.getInstance().getDefScooter().getId();
                int savedChange = AppConfig.getInstance().getEcuSupportChangeKey(id);
                int currentChange = AppConfig.getInstance().getChangeKeyResult(id);
                AppLog.debug("ConnectionStateReceiver id, supported, changekey:"+ id +"," + savedChange +","+currentChange);
                // ECU supports key change but the last change failed
                if (savedChange == 1 && currentChange == 0)
                    ScooterServiceBinder.startChangeKeyService(context);
            }
        } catch (Exception ex) {
            AppLog.error("ConnectionStateReceiver excep:"+ex);
        } catch (Error err) {
            AppLog.error("ConnectionStateReceiver error:"+err);
        }
    }
}
