/*
 * Shows a short toast when the selection moves onto the assist-light button from another button,
 * or from none. The last toast is kept and cancelled before a new one is shown, so fast switching
 * does not queue up several toasts.
 */
package com.galmetia.smartclient.setup.assistlight;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.setup.CapsuleButton;

import app.log.AppLog;

public class AssistLightToastNotifier {

    private static final String TAG = "TurnAssistLightSetupNotice";

    private Toast toast;

    private Toast createToast(Context context) {
        return Toast.makeText(context, R.string.tuner_turn_assist_light_toast, Toast.LENGTH_SHORT);
    }

    public void showToastIfNeeded(CapsuleButton lastActivityButton,
                                  @NonNull CapsuleButton currentButton) {
        AppLog.debugTagged(TAG, "ASSIST_LIGHT_BUTTON_ID : " + R.id.assist_light);
        AppLog.debugTagged(TAG, "showToast lastActivityButton(" + lastActivityButton + "), currentButton " + currentButton.getId());

        // Example: if the previous button is null or another id and the current id is
        // assist_light, a toast is shown; if both are assist_light, nothing is shown.
        if (currentButton.getId() == R.id.assist_light &&
                (lastActivityButton == null || lastActivityButton.getId() != R.id.assist_light)) {

            try {
                if (toast != null) {
                    toast.cancel();
                }

                toast = createToast(currentButton.getContext());
                toast.show();
            } catch (Exception e) {
                AppLog.debugTagged(TAG, e.getMessage());
            }

        }
    }
}
