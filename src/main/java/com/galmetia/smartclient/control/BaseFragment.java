/*
 * Base fragment holding its host activity, with helpers to keep the screen on and set window
 * brightness. Paused and resumed flags are set only by explicit calls to onFragmentPaused and
 * onFragmentResumed, not by Fragment's own lifecycle, and the two are mutually exclusive.
 * shouldSkipBack returns false here for subclasses to override.
 */
package com.galmetia.smartclient.control;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.log.AppLog;

public class BaseFragment extends Fragment {
    /**
     * Set in onAttach; null before that, which makes setKeepScreenOn do nothing.
     */
    public FragmentActivity host;

    /**
     * Brightness 1.0f is full brightness and -1 follows the user's setting; turning the flag off
     * always restores -1.
     */
    protected void setKeepScreenOn(boolean keepScreenOn, boolean isMaxBrightnessWhenScreenOn) {
        if (host == null) {
            return;
        }

        final Window window = host.getWindow();
        if (window == null) {
            return;
        }

        final WindowManager.LayoutParams params = window.getAttributes();
        if (keepScreenOn) {
            if (isMaxBrightnessWhenScreenOn) {
                params.screenBrightness = 1.0f; // set maximum brightness
            } else {
                params.screenBrightness = -1;   // use system default value
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            params.screenBrightness = -1;
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        AppLog.debugTagged("BaseFragment", "keepScreenOn " + keepScreenOn + " " + params.screenBrightness);
        // The edited attributes only reach the window through setAttributes.
        window.setAttributes(params);
    }

    private boolean resumed = false;
    /**
     * Both start false; resetState keeps at most one of them true.
     */
    private boolean paused = false;

    private void resetState() {
        resumed = paused = false;
    }

    public void onFragmentPaused() {
        resetState();
        paused = true;
        AppLog.debugTagged("BaseFragment", "onFragmentPaused: " + getClass().getSimpleName());
    }

    public void onFragmentResumed() {
        resetState();
        resumed = true;
        AppLog.debugTagged("BaseFragment", "onFragmentResumed: " + getClass().getSimpleName());
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isFragmentResumed() {
        return resumed;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity is not a FragmentActivity.
        host = (FragmentActivity) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.debugTagged("BaseFragment", "onDestroyView: " + getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    public static final class SuperNotCalled extends RuntimeException {
        public SuperNotCalled(String msg) {
            // Example: new SuperNotCalled("onResume") has the message "SuperNotCalled: onResume".
            super(String.format("%s: %s", "SuperNotCalled", msg));
        }
    }

    public boolean shouldSkipBack() {
        return false;
    }
}
