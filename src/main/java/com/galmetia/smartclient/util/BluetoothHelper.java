/*
 * Static wrappers around the default Bluetooth adapter: queries of power state, enabling the
 * adapter, checks of whether a device is paired, and creating, cancelling or removing a bond
 * through reflection on BluetoothDevice. The class holds no state; the adapter is fetched again on
 * each call. The BLE peripheral check stores its outcome in AppConfig, and getScooterState maps
 * the BLE connection state kept in AppConfig to a ScooterEvent. Failures of the reflective bond
 * calls are logged and swallowed rather than thrown.
 */
package com.galmetia.smartclient.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.data.wrapper.StateBtBleManagerToScooterStateEnum;
import com.galmetia.smartclient.model.AppConfig;

import java.util.Set;

import scooter.domain.ScooterEvent;
import app.log.AppLog;

public class BluetoothHelper {
    //region [ Helper methods ]

    public static boolean isBluetoothOn() {
        // Get the local Bluetooth adapter
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported.
        if(btAdapter == null)
            return false;

        // STATE_TURNING_ON counts as on here, while isEnabled is only true at STATE_ON. So during
        // start-up, isBluetoothOn and isBluetoothDisabled both return true.
        return btAdapter.getState() == BluetoothAdapter.STATE_ON ||
                btAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON;
    }

    public static boolean isBluetoothDisabled() {
        // Get the local Bluetooth adapter
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported.
        if(btAdapter == null)
            return true; // we should assume it is disabled.
        // A device without an adapter counts as disabled, unlike in isBluetoothOn, where it counts
        // as not on.
        return !btAdapter.isEnabled();
    }

    /**
     * Other names of isBluetoothDisabled: the caller enables Bluetooth when it is off.
     */
    public static boolean enableBluetoothIfDisabled() {
        // Returns only the disabled check and changes nothing.
        return isBluetoothDisabled();
    }

    public static boolean isBluetoothOff() {
        return isBluetoothDisabled();
    }

    public static void enableBluetooth() {
        // Get the local Bluetooth adapter
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported.
        if(btAdapter == null) {
            return;
        }
        // enable() only starts the power-up and returns at once; the adapter reaches STATE_ON
        // later. Its boolean result is not used.
        btAdapter.enable();
    }

    /**
     * Checks if the given MAC address represents a paired device.
     */
    public static boolean isPaired(String mac) {
        // A null address gives false without touching the adapter.
        if(mac == null) {
            AppLog.w("BluetoothHelper:isPaired: mac is null");
            return false;
        }

        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if(ba == null) {
            AppLog.w("BluetoothHelper:isPaired: ba is null");
            return false;
        }
        // Bonded addresses are compared ignoring case, so "aa:bb:..." matches "AA:BB:...".
        Set<BluetoothDevice> devices = ba.getBondedDevices();
        if(devices != null) {
            for (BluetoothDevice dev : devices) {
                if (mac.equalsIgnoreCase(dev.getAddress())) {
                    AppLog.d("BluetoothHelper:isPaired: true:"+mac);
                    return true;
                }
            }
        }

        // Fallback when the address is not in the bonded set: ask the device object for its bond
        // state directly. getRemoteDevice throws IllegalArgumentException for a malformed address,
        // and it is not caught here.
        BluetoothDevice dev = ba.getRemoteDevice(mac);
        boolean bBonded = dev.getBondState() == BluetoothDevice.BOND_BONDED;
        AppLog.w("BluetoothHelper:isPaired: bond state:" + dev.getBondState() + "," + bBonded);
        return bBonded;
    }

    public static void cancelBond(String btMac) {
        // Any failure is logged and swallowed, including a missing adapter, a bad address or a
        // missing method.
        try {
            BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btMac);
            java.lang.reflect.Method m = dev.getClass().getMethod("cancelBondProcess");
            m.invoke(dev);
        }
        catch(Exception ex) {
            AppLog.w("[BTHelper] cancelBond fail. " + ex);
        }
    }

    // will create BOND state if scooter is not paired yet
    public static boolean requestPairing(BluetoothDevice btDev) {
        try {
            AppLog.d("[BTHelper] Request pairing. "+btDev.getAddress());
            // The platform advises stopping discovery before starting a connection, because
            // discovery slows it down.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            java.lang.reflect.Method m = btDev.getClass().getMethod("createBond");
            m.invoke(btDev);
            // true only means createBond was invoked; bonding finishes later and may still fail.
            return true;
        }
        catch(Exception ex) {
            AppLog.e("[BTHelper] Request pair fail. " + ex);
        }
        return false;
    }

    // will create BOND state if scooter is not paired yet
    public static boolean requestPairingByAddress(String address) {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if(ba == null) {
            AppLog.d("[BTHelper] requestPairing. ba is null");
            return false;
        }
        BluetoothDevice btDev = ba.getRemoteDevice(address);
        return requestPairing(btDev);
    }

    public static void removeBond(BluetoothDevice d) {
        try {
            java.lang.reflect.Method m = d.getClass().getMethod("removeBond");
            m.invoke(d);
        }
        catch(Exception ex) {
            AppLog.w("[BTHelper] remove bond fail. " + ex);
        }
    }

    /**
     * Unlike removeBond, Errors are caught too, and the stack trace is logged.
     */
    public static void removeBondByAddress(String address) {
        try {
            BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            java.lang.reflect.Method m = d.getClass().getMethod("removeBond");
            m.invoke(d);
        }
        catch(Exception ex) {
            AppLog.w("[BTHelper] remove bond fail. " + ex + "," + Utils.getStackTrace(ex));
        }
        catch(Error er) {
            AppLog.w("[BTHelper] remove bond fail. " + er + "," + Utils.getStackTrace(er));
        }
    }


    /**
     * The ble advertising is only supported on api level 21 or above
     */
    public static boolean isPeripheralSupported(Activity act) {

        // The result stays false unless multiple advertisement is supported; any Exception or
        // Error also leaves it false. AppConfig's stored check result becomes 1 on support. It
        // becomes 0 only when support is missing and the stored value was -1; otherwise the stored
        // value is left unchanged.
        boolean res = false;
        int precheck = 0;
        try {
            int ver = android.os.Build.VERSION.SDK_INT;
            // Peripheral mode needs API level 21; earlier versions return before the adapter is
            // touched.
            if (ver < 21) {
                AppLog.w("[BTHelper] peripheral: false, sdk version is less than 21. ver=" + ver);
                return false;
            }
            if (act == null) {
                AppLog.w("[BTHelper] peripheral: act null");
                return false;
            }
            BluetoothManager bm = (BluetoothManager) act.getSystemService(Context.BLUETOOTH_SERVICE);
            if(bm == null) {
                AppLog.w("[BTHelper] peripheral: manager null");
                return false;
            }
            BluetoothAdapter adapter = bm.getAdapter();
            if(adapter == null) {
                AppLog.w("[BTHelper] peripheral: bluetoothAdapter null");
                return false;
            }

            precheck = AppConfig.getInstance().getPeripheralCheckRes();
            if (adapter.isMultipleAdvertisementSupported()) {
                res = true;
                AppConfig.getInstance().setPeripheralCheckRes(1);
            } else {
                if(precheck == -1) {
                    AppLog.d("[BTHelper] peripheral: setPeripheralCheckRes=0");
                    AppConfig.getInstance().setPeripheralCheckRes(0);
                }
            }
            AppLog.d("[BTHelper] peripheral>" + res + ", precheck=" + precheck);
        } catch (Exception er) {
            AppLog.d("[BTHelper] Exception>" + er + "," + Utils.getStackTrace(er));
        } catch (Error er) {
            AppLog.d("[BTHelper] Error>" + er + "," + Utils.getStackTrace(er));
        }
        return res;
    }

    /**
     * If the wrapper throws GalmetiaException, UNKNOWN is returned.
     */
    public static ScooterEvent getScooterState() {
        ScooterEvent scooterState = ScooterEvent.UNKNOWN;
        try {
            scooterState = (new StateBtBleManagerToScooterStateEnum()).wrap(
                    AppConfig.getInstance().getBleClientConnectionState()
            );
        } catch (GalmetiaException e) {
            e.printStackTrace();
        }
        return scooterState;
    }

    //endregion
}
