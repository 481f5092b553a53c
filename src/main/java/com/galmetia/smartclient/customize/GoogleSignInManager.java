/*
 * A sign-in helper whose static side reports availability as always true and signed-in state from
 * a static flag that starts false, while its instance side hands out freshly constructed
 * DeviceTokenData objects. Callback and listener types are declared for callers to pass in, and
 * activity results are only logged.
 */
package com.galmetia.smartclient.customize;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.log.AppLog;

import com.galmetia.smartclient.webapi.model.DeviceTokenData;

public class GoogleSignInManager {

    /**
     * Shared by every caller through isSignedIn; it starts false and nothing in this class writes
     * it.
     */
    private static boolean signedIn = false;

    public static boolean isAvailable() {
        return true;
    }

    public static boolean isSignedIn() {
        return signedIn;
    }

    public static void setAutoSignIn(boolean autoSignIn) {

    }

    public static void signOut() {

    }

    public DeviceTokenData createDeviceTokenData() {
        return new DeviceTokenData();
    }

    public void signIn(Fragment fragment, SignInCallback callback) {

    }

    public static void signIn() {

    }

    /**
     * Delegates to createDeviceTokenData, so each call returns a new default-constructed
     * DeviceTokenData.
     */
    public DeviceTokenData getAccountId() {
        return createDeviceTokenData();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the request and result codes with a fixed ",true" suffix; the Intent is not read.
        AppLog.debugTagged("GoogleSignInManager", "onActivityResult " + requestCode + " " + resultCode + ",true");
    }

    public void addListener(SignInListener listener) {

    }

    public interface SignInCallback {

    }

    public interface SignInListener {

    }
}
