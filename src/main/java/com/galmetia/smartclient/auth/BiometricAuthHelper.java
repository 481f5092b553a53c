/*
 * Gates the remote scooter commands (light and sound, trunk, unlock) behind a confirmation dialog
 * and, when the stored biometric setting is on, a system BiometricPrompt. triggerCommand gathers
 * three device checks (feature presence, enrolled weak biometrics, device credential) and the
 * AppConfig flag. It then shows the remote-operation dialog, whose confirm action calls the
 * AuthCallback directly, shows an unable-to-authenticate dialog, or hands off to
 * authenticateAndSend. After a prompt, only a successful authentication reaches the AuthCallback;
 * errors and rejected attempts are logged. The helper keeps no state of its own, and the on/off
 * flag lives in the AppConfig singleton, which openBiometricSettings writes.
 */
package com.galmetia.smartclient.auth;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.log.AppLog;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.DialogHelper;

import java.util.concurrent.Executor;

public class BiometricAuthHelper
{
    private static final String TAG = "BioAuthorize";

    /**
     * Classifies the hardware from system feature flags only, so a value other than NONE says
     * nothing about whether anything is enrolled.
     */
    public enum BiometricType
    {
        NONE, FACE, TOUCH, FACE_AND_TOUCH
    }

    /**
     * Receives the go-ahead to send a command; it runs either straight from the dialog's confirm
     * action or from the prompt's success callback on the main executor.
     */
    public interface AuthCallback
    {
        void onAuthenticated();
    }

    /**
     * Shows a prompt titled from the two string resources and returns at once; the outcome arrives
     * later through the callback built by buildAuthCallback, and a null activity is only logged.
     */
    private static void authenticateAndSend(final FragmentActivity context, final int titleId, final int descriptionId, final AuthCallback authCallback)
    {
        if (context == null)
        {
            AppLog.errorTagged(TAG, "triggerCmdWithPermit: FragmentActivity is null");
            return;
        }

        // Both ids must name existing string resources, or getString throws before any prompt is
        // built.
        final String title = context.getString(titleId);
        final String description = context.getString(descriptionId);

        BiometricPrompt.PromptInfo.Builder biometricBuilder =
                new BiometricPrompt.PromptInfo.Builder();
        biometricBuilder.setTitle(title);
        biometricBuilder.setDescription(description);
        // biometrics or device credential (PIN, pattern, or password)
        biometricBuilder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL);

        // Because DEVICE_CREDENTIAL is allowed, no negative button text is set before build().
        BiometricPrompt.PromptInfo biometricInfo = biometricBuilder.build();

        BiometricPrompt.AuthenticationCallback authCallbackSigleton = buildAuthCallback(context, authCallback);

        // The main executor makes every callback, including authCallback.onAuthenticated, run on
        // the UI thread.
        Executor executor = ContextCompat.getMainExecutor(context);
        // A new prompt is created per call and attached to this activity.
        BiometricPrompt biometric = new BiometricPrompt(context, executor, authCallbackSigleton);
        biometric.authenticate(biometricInfo);
    }

    /**
     * Define authentication common callback
     *
     * @param activity caller activity
     * @param authCallback callback after authentication done.
     * @return callback instance
     */
    private static BiometricPrompt.AuthenticationCallback buildAuthCallback(final FragmentActivity activity, final AuthCallback authCallback)
    {
        // Errors such as cancellation and each rejected attempt while the prompt stays open are
        // only logged, so authCallback fires only after a successful authentication.
        return new BiometricPrompt.AuthenticationCallback()
        {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString)
            {
                super.onAuthenticationError(errorCode, errString);
                AppLog.warnTagged(TAG, "Authentication error code:" + errorCode + ", message:" + errString);
            }

            @Override
            public void onAuthenticationFailed()
            {
                super.onAuthenticationFailed();
                AppLog.warnTagged(TAG, "Authentication failed");
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result)
            {
                super.onAuthenticationSucceeded(result);
                AppLog.debugTagged(TAG, "Authentication succeed.");
                // authCallback is used without a null check, so callers must pass one.
                authCallback.onAuthenticated();
            }
        };
    }

    /**
     * The context is used without a null check here; the public checks below guard it before
     * calling. Example: a device reporting only the fingerprint feature on API 23+ returns TOUCH,
     * and one reporting both features returns FACE_AND_TOUCH.
     */
    public static BiometricType getBiometricType(final FragmentActivity context)
    {
        PackageManager packageManager = context.getPackageManager();
        boolean fingerprint = false;

        // Below Android M the fingerprint feature is never queried, so such devices can only
        // report FACE or NONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            fingerprint = packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);

        boolean face = packageManager.hasSystemFeature(PackageManager.FEATURE_FACE);

        if (fingerprint && face)
            return BiometricType.FACE_AND_TOUCH;
        else if (face)
            return BiometricType.FACE;
        else if (fingerprint)
            return BiometricType.TOUCH;

        return BiometricType.NONE;
    }

    /**
     * True whenever a fingerprint or face feature exists, even if nothing is enrolled.
     */
    public static boolean isBiometricSupported(final FragmentActivity context)
    {
        if (context == null)
        {
            AppLog.errorTagged(TAG, "isSupportBiometric: FragmentActivity is null");
            return false;
        }

        return getBiometricType(context) != BiometricType.NONE;
    }

    /**
     * Any canAuthenticate status other than BIOMETRIC_SUCCESS yields false, for example when no
     * weak-class biometric is enrolled.
     */
    public static boolean isBiometricAvailable(final FragmentActivity context)
    {
        if (context == null)
        {
            AppLog.errorTagged(TAG, "isBiometricAvailable: FragmentActivity is null");
            return false;
        }

        int result = BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
        return result == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Asks about DEVICE_CREDENTIAL alone: true only when a PIN, pattern or password can be used.
     */
    public static boolean isPasswordAvailable(final FragmentActivity context)
    {
        if (context == null)
        {
            AppLog.errorTagged(TAG, "isPasswordAvailable: FragmentActivity is null");
            return false;
        }

        int result = BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.DEVICE_CREDENTIAL);
        return result == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Shows the face-ID enable dialog and stores the answer in AppConfig: true on the positive
     * button, false on the negative one.
     */
    public static void openBiometricSettings(final FragmentActivity context)
    {
        if (context == null)
        {
            AppLog.errorTagged(TAG, "toEnableSettings: FragmentActivity is null");
            return;
        }

        DialogHelper.showFaceIdEnableDialog(context, new DialogHelper.PosNegListener()
        {
            @Override
            public void onPosClicked()
            {
                AppConfig.getInstance().setFaceIdEnable(true);
            }

            @Override
            public void onNegClicked()
            {
                AppConfig.getInstance().setFaceIdEnable(false);
            }
        });
    }

    /**
     * Each of these three wrappers only picks the title and description string pair for its
     * command before delegating to triggerCommand.
     */
    public static void triggerLightSoundCommand(final FragmentActivity context, final AuthCallback authCallback)
    {
        triggerCommand(context, R.string.iq_connect_scooter_light_sound_remotely_title,
                R.string.iq_connect_scooter_light_sound_remotely_description,
                authCallback);
    }

    public static void triggerTrunkCommand(final FragmentActivity context, final AuthCallback authCallback)
    {
        triggerCommand(context, R.string.iq_connect_scooter_open_trunk_remotely_title,
                R.string.iq_connect_scooter_open_trunk_remotely_description,
                authCallback);
    }

    public static void triggerUnlockCommand(final FragmentActivity context, final AuthCallback authCallback)
    {
        triggerCommand(context, R.string.iq_connect_scooter_unlock_remotely_title,
                R.string.iq_connect_scooter_unlock_remotely_description,
                authCallback);
    }

    /**
     * Trigger command with biometric authentication
     *
     * @param context caller activity for getText() of strings
     * @param titleId main title string id for authentication
     * @param descriptionId sub title string id for authentication
     * @param authCallback callback after authentication done.
     */
    public static void triggerCommand(final FragmentActivity context, final int titleId, final int descriptionId, final AuthCallback authCallback)
    {
        if (context == null)
        {
            AppLog.errorTagged(TAG, "triggerCommand: FragmentActivity is null");
            return;
        }

        // These three checks are independent, and only the last two decide below whether a prompt
        // can be shown once the setting is on.
        boolean support = isBiometricSupported(context);        //與硬體相關的
        boolean isAvailable = isBiometricAvailable(context);    //能不能用手機或手錶驗證
        boolean passPwdEnable = isPasswordAvailable(context);   //能不能手機/手錶用密碼(PIN, pattern, or password)

        // The user's stored choice decides whether a prompt is used at all.
        boolean isEnableBio = AppConfig.getInstance().isFaceIdEnable();

        AppLog.debugTagged(TAG, "Biometric support:" + support + ", available:" + isAvailable + ", password enable:" + passPwdEnable);

        // The boolean is true only when the setting is off yet the device has the feature and an
        // enrolled biometric; for example, false, true and true give true.
        DialogHelper.showRemoteOperationDialog(context, (!isEnableBio && support && isAvailable), titleId, descriptionId, () ->
        {
            //使用沒帶Face ID的方法
            if (!isEnableBio)
            {
                // With the setting off the command proceeds without any prompt, even when
                // biometrics are usable.
                authCallback.onAuthenticated();
                return;
            }

            //打開了Face ID生物驗證, 卻又沒有手機可用 (無法驗證)
            if (!isAvailable && !passPwdEnable)
            {
                // The setting is on but neither an enrolled biometric nor a device credential
                // exists, so the command is not sent.
                DialogHelper.showUnableBioAuthDialog(context);
                return;
            }

            // Reached when at least one method works. For example, no enrolled biometric but a PIN
            // set still shows the prompt, which then accepts the credential.
            authenticateAndSend(context, titleId, descriptionId, authCallback);
        });
    }
}
