/*
 * Works out whether the device's Bluetooth LE hardware supports multiple advertisement and caches
 * the answer in the AppConfig singleton. refreshBleState runs the isBleSupported probe only on API
 * 21 or later with the adapter switched on, records that a check happened, and probes again later
 * only while the cached answer is false. isBleAllowed reads that cache, and isPatternItemBlocked
 * turns it into a block flag for three pattern items.
 */
package com.galmetia.smartclient.btservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

public class BleSupportChecker {

    public static boolean isBleSupported(Context packageContext, PackageManager pm) {
        if (pm == null) {
            return false;
        }

        // set once the feature check has passed; returned if a later step throws
        boolean supported = false;
        try {
            if (true != pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                return false;
            }
            supported = true;

            final BluetoothManager bluetoothManager = (BluetoothManager)packageContext.getSystemService(Context.BLUETOOTH_SERVICE);

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return false;
            }

            // The LE feature alone is not enough; the adapter must also report
            // multiple-advertisement support.
            if(!bluetoothManager.getAdapter().isMultipleAdvertisementSupported()){
                return false;
            }

        } catch (Exception ex) {
            AppLog.debug("checkBLESupport:" + ex + "," + Utils.getStackTrace(ex));
            return supported;
        }
        return true;

    }

    /**
     * Both guards return before the cache is touched, so with Bluetooth off the stored answer
     * stays as it is; once a true answer is stored, it is never probed again.
     */
    public static void refreshBleState(Context appContext) {

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (!isBtAdapterEnabled(appContext)) {
            return;
        }

        if (!AppConfig.getInstance().isPeripheralChecked()) {
            //check peripheral.
            boolean support = isBleSupported(appContext, appContext.getPackageManager());
            AppConfig.getInstance().setPeripheralChecked(true);
            AppConfig.getInstance().setPeripheralSupport(support);
        } else if (!AppConfig.getInstance().isPeripheralSupport()) {
            //update state.
            boolean support = isBleSupported(appContext, appContext.getPackageManager());
            AppConfig.getInstance().setPeripheralSupport(support);
        }
    }

    /**
     * Returns false below API 18 or when the manager has no adapter; otherwise returns whether the
     * adapter is switched on.
     */
    public static boolean isBtAdapterEnabled(Context appContext) {
        final BluetoothManager bluetoothManager = (BluetoothManager)appContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

            if (bluetoothAdapter == null) {
                AppLog.errorTagged("PeripheralChecker", "isBTAdapterEnabled bluetoothAdapter == null");
                return false;
            }

            return bluetoothAdapter.isEnabled();
        } else {
            return false;
        }
    }

    /**
     * Under the Ax0 customization nothing is blocked; otherwise only the three listed ids can be
     * blocked, and only while isBleAllowed is false.
     */
    public static boolean isPatternItemBlocked(int resId) {
        if (CustomizeMgr.getInstance().isTypeAx0()) {
            return false;
        }

        if (resId == R.id.light_pattern ||
                resId == R.id.sound_pattern ||
                resId == R.id.dashboard_color) {

            return !isBleAllowed();
        }
        return false;
    }

    /**
     * Before the first probe is stored this returns true, so items stay usable until
     * refreshBleState records a real answer.
     */
    public static boolean isBleAllowed() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        if (AppConfig.getInstance().isPeripheralChecked() == false) {
            return true;
        } else {
            return AppConfig.getInstance().isPeripheralSupport();
        }
    }
}
