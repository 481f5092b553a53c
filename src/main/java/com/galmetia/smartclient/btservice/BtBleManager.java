/*
 * Decides whether the default scooter counts as paired and connected, and routes find, lock,
 * unlock and trunk requests to a ScooterBTService over classic Bluetooth or BLE. AppConfig's
 * feature-101 flag picks the model. When it is off, pairing means a bonded classic device plus a
 * stored classic pairing value, and connection checks use the classic state in AppConfig and the
 * service's BLE link. When it is on, pairing means a stored BLE id and the checks read this
 * instance's bleState. setState is the only writer of bleState; it also notifies the registered
 * BoolCallback and copies the value to AppConfig.
 */
package com.galmetia.smartclient.btservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.log.AppLog;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.btservice.callback.BoolCallback;
import com.galmetia.smartclient.data.wrapper.StateBtBleManagerToScooterStateEnum;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.ScooterData;

import java.util.Iterator;
import java.util.Set;

public class BtBleManager {

    // 0: disconnected, 1: BLE locked, 2: BLE unlocked, 3: classic BT unlocked
    private int bleState = 0;
    /**
     * Receives true from setState for any non-zero bleState, so the classic-unlocked value 3 also
     * reports connected.
     */
    private BoolCallback callback = null;

    /**
     * Pairing test used when feature 101 is on; it only checks that a non-empty BLE paired id is
     * stored and never queries the adapter.
     */
    private static boolean hasBlePairedId() {
        String mac = AppConfig.getInstance().getBlePairedId();
        return (mac != null && mac.length() != 0);
    }
    /**
     * A missing default scooter or an empty MAC returns false before the adapter is touched.
     */
    private static boolean isBtPaired() {
        ScooterData sd = AppConfig.getInstance().getDefScooter();
        String mac = null;
        if (sd == null) {
            AppLog.error("BtBleMgr isBTPaired sd is null");
            return false;
        }
        mac = sd.getBtMac();
        if (mac == null || mac.length() == 0) {
            AppLog.error("BtBleMgr isBTPaired mac is null" + mac);
            return false;
        }

        return isBtPairedWithMac(mac);
    }

    /**
     * Returns true only when the MAC matches a bonded device, compared without case, and the
     * stored classic pairing value is neither -1 nor 0. A device without a Bluetooth adapter
     * always yields false.
     */
    private static boolean isBtPairedWithMac(String mac) {
        BluetoothDevice scooter;
        boolean foundScooter = false;
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null) {
            AppLog.error("BtBleMgr isBTPaired ba is null" + ba + "," + mac);
            return false;
        }

        // 這個方法來取得已配對設備，所含有的實例
        Set<BluetoothDevice> pairedDevices = ba.getBondedDevices();
        Iterator<BluetoothDevice> iter = pairedDevices.iterator();

        // 跑迴圈，所有己配對過的設備
        while (iter.hasNext()) {
            scooter = iter.next();
            if (mac.compareToIgnoreCase(scooter.getAddress()) == 0) {
                foundScooter = true;
                break;
            }
        }
        // Checked after the scan, so a stored value of 0 turns a bonded match into false.
        long pair = AppConfig.getInstance().getClassicBtPaired();
        if (pair == -1L)
            return false;
        if (pair == 0L)
            return false;
        return foundScooter;
    }
    public static boolean isPaired() {
        return (!AppConfig.getInstance().isFeature101Enabled()) ? isBtPaired() : hasBlePairedId();
    }

    /**
     * With feature 101 on, the mac argument is ignored and only the stored BLE id is checked.
     */
    public static boolean isPairedWith(String mac) {
        return (!AppConfig.getInstance().isFeature101Enabled()) ? isBtPairedWithMac(mac) : hasBlePairedId();
    }

    private boolean isBleUnlockConnected() {
        boolean bret = (bleState == 2) ? true : false;
        AppLog.debug("BtBleMgr isBleUnlockConnected:"+bret+", vale="+ bleState + "(DISCN0,BLE_LK1,BLE_UNLK2,BT_UNLK3)");
        return bret;
    }

    private void notifyCallback(boolean b) {
        if (callback != null) {
            callback.onResult(b);
        }
    }

    /**
     * volCnt is passed through unchanged; with no service the request is only logged and dropped.
     */
    public void findScooter(ScooterBTService svr, int volCnt) {
        if (svr == null) {
            AppLog.error("doFindScooter:skip (svr is nul)");
            return;
        }
        svr.findScooter(volCnt);
    }

    /**
     * Returns true when a lock command was sent. Feature 101 off: needs the classic connection
     * (state 0 in AppConfig) and sends the classic command. Feature 101 on: needs bleState 2 and
     * sends the BLE command. svr is used without a null check, so callers must pass a service.
     */
    public boolean lock(ScooterBTService svr, boolean wearTagOp) {
        if (!AppConfig.getInstance().isFeature101Enabled()) {
            if (isBtConnected()) {
                svr.classicBtLock(wearTagOp);
                return true;
            }
            AppLog.debug("BtBleMgr doLock:skip (bt con state wrong,bt)");
        } else {
            if (isBleUnlockConnected()) {
                svr.bleLock(wearTagOp);
                return true;
            }
            AppLog.debug("BtBleMgr doLock:skip (con state wrong,ble)");
        }
        return false;
    }

    /**
     * Feature 101 off: a BLE link on the service wins over the classic connection, and when
     * neither is up nothing is sent or logged. Feature 101 on: bleState 1 or 2 allows the BLE
     * trunk command.
     */
    public void openTrunk(ScooterBTService svr) {
        if (!AppConfig.getInstance().isFeature101Enabled()) {
            boolean bBle = (svr != null) ? svr.isBleConnected() : false;
            boolean bBt = isBtConnected();
            if (bBle) {
                svr.bleOpenTrunk();
            } else if (bBt) {
                svr.classicBtOpenTrunk();
            }
        } else {
            if (isBleLockConnected() || isBleUnlockConnected()) {
                svr.bleOpenTrunk();
            } else {
                AppLog.error("doOpenTrunk: no any ble connection:"+AppConfig.getInstance().isFeature101Enabled());
            }
        }
    }

    /**
     * Unlock always goes over BLE. Feature 101 off: any BLE link on the service is enough. Feature
     * 101 on: only bleState 1 (locked) allows it, so an already unlocked scooter returns false.
     */
    public boolean unlock(ScooterBTService svr) {
        if (svr == null) {
            AppLog.debug("doUnlock:skip (svr is null)");
            return false;
        }
        if (!AppConfig.getInstance().isFeature101Enabled()) {
            boolean bBle = svr.isBleConnected();
            if (bBle) {
                svr.bleUnlock();
                return true;
            }
        } else {
            if (isBleLockConnected()) {
                svr.bleUnlock();
                return true;
            }
        }
        AppLog.debug("doUnlock:0 (not lock state)");
        return false;
    }

    /**
     * Toggle whose return code says what was sent. Feature 101 off: a BLE link gives unlock (1),
     * otherwise a classic connection gives a classic lock (2). Feature 101 on: bleState 1 gives
     * unlock, bleState 2 gives lock. Any other case, such as bleState 0 or 3 with the feature on,
     * sends nothing and returns 0.
     */
    public int unlockOrLock(ScooterBTService svr, boolean wearTagOpen) {
        //1: unlock, 2: lock, 0: no action
        if (!AppConfig.getInstance().isFeature101Enabled()) {
            boolean bBle = (svr != null) ? svr.isBleConnected() : false;
            boolean bBt = isBtConnected();

            if (bBle) {
                svr.bleUnlock();
                return 1;
            } else if(bBt) {
                svr.classicBtLock(wearTagOpen);
                return 2;
            }
        } else {
            if (isBleLockConnected()) {
                svr.bleUnlock();
                return 1;
            } else if(isBleUnlockConnected()) {
                svr.bleLock(wearTagOpen);
                return 2;
            }
        }
        return 0;
    }


    //-------------------------------getter -----------------------------------
    public int getBtConnectionState() {
        // Read from AppConfig on every call rather than held in a field.
        return AppConfig.getInstance().getBtClientConnectionState(1);
    }
    public int getState() {
        return bleState;
    }
    public boolean isBleLockConnected() {
        return (bleState == 1) ? true: false;
    }
    public boolean isBleUnlocked() {
        return (bleState == 2)?true:false;
    }
    /**
     * True only when the stored classic state is 0, which setBtConnected writes; setBtDisconnected
     * writes 1, the same value an unset state reads as.
     */
    public boolean isBtConnected() {
        return (getBtConnectionState() == 0);
    }
    /**
     * Feature 101 off: disconnected when neither link is up, or when the service has a BLE link
     * but bleState is still 0. Example: classic state 0 and no BLE link gives false. Feature 101
     * on: only bleState 1 or 2 count as connected, so 3 reads as disconnected.
     */
    public boolean isDisconnected(ScooterBTService svr) {
        if (!AppConfig.getInstance().isFeature101Enabled()) {
            boolean bBT = isBtConnected();
            boolean bBle = (svr != null) ? svr.isBleConnected() : false;
            return (!bBT && !bBle) || (bBle && bleState == 0);

        } else {
            boolean ble_unlock_connect = isBleUnlockConnected();
            boolean ble_lock_connect = isBleLockConnected();
            return (!ble_unlock_connect && !ble_lock_connect);
        }
    }
    public boolean isLockedConnect() {
        return isBleLockConnected();
    }
    public boolean isUnlockedConnect() {
        // Feature 101 off: a classic connection alone is enough, whatever bleState holds.
        if (!AppConfig.getInstance().isFeature101Enabled()) {
            return isBtConnected();
        } else {
            return isBleUnlockConnected();
        }
    }
    //---------------------------------- setter -------------------------------------


    protected void setBtState(int state) {
        AppConfig.getInstance().setBtClientConnectionState(state);
    }
    /**
     * setBtDisconnected writes 1 and setBtConnected writes 0; these are the only values the two
     * helpers store.
     */
    protected void setBtDisconnected() {
        this.setBtState(1);
    }
    protected void setBtConnected() {
        this.setBtState(0);
    }

    /**
     * Only one listener is held; a later call replaces it, and null stops notifications.
     */
    protected void setConnectStateCallback(BoolCallback cb) {
        callback = cb;
    }
    /**
     * The field is set first, so the callback and the isBle checks already see the new value,
     * while AppConfig receives it only after the callback returns. A failure to map the state to
     * its enum only changes the log line; the state is still stored and reported.
     */
    public void setState(int state) {
        bleState = state;
        try {
            AppLog.debugTagged("BtBleMgr ", "setBLEClientConnectionState : " + new StateBtBleManagerToScooterStateEnum().wrap(state));
        } catch (GalmetiaException e) {
            AppLog.debugTagged("BtBleMgr ", "setBLEClientConnectionState wrap fail ");
        }
        notifyCallback((bleState != 0));
        AppConfig.getInstance().setBleClientConnectionState(bleState);
    }

}
