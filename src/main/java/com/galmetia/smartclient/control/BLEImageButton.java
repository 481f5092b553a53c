/*
 * Image button that swaps images on press and turns each release into a delayed click delivered on
 * the main thread. A release posts a message 1000 ms later; a new press within that time cancels
 * it. The message carries false, or true when this release came within 1000 ms of the previous
 * one, and is handed to the BleClickListener. A separate blink animation marks a pending status
 * request; when it ends it may request a battery command and, unless cancelled, sends a disconnect
 * intent when Bluetooth is not connected.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;

import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

public class BLEImageButton extends ImageButton {
    /**
     * Static, so one value is shared by every instance; only the static getter and setter touch
     * it.
     */
    protected static long pressedTime;
    /**
     * True while the blink animation runs; cancelRequest clears it.
     */
    protected boolean statusRequested = false;
    protected boolean userCancelled = false;
    protected int normalImageId;
    protected int pressedBackgroundRes;
    protected int pressedImageId;
    /**
     * Remembers that the last drawable-state change was a press, so each release is handled once.
     */
    private boolean pressed = false;
    private long lastPressTime = 0;
    /**
     * Runs on the main looper; exceptions from the click listener are logged, not rethrown.
     * Returning false lets Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            try {
                AppLog.debug("BLEImgBtn handleMessage:" + msg.what + "," + hashCode());
                switch (msg.what) {
                    case BUTTON_CLICK:
                        if (clickListener != null) {
                            clickListener.onClick(BLEImageButton.this, false);
                        }
                        break;
                    case BUTTON_LONG_PRESS:
                        if (clickListener != null) {
                            clickListener.onClick(BLEImageButton.this, true);
                        }
                        break;

                }
            } catch ( Exception e ){
                AppLog.error("BLEImgBtn handleMessage:"+e+","+Utils.getStackTrace(e));
            }

            return false;
        }

    });

    private BleClickListener clickListener;
    private static final int BUTTON_CLICK = 1000;
    private static final int BUTTON_LONG_PRESS = 1001;

    public BLEImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Drops both kinds of pending click so only the latest release can fire.
     */
    private void cancelPendingMessages() {
        handler.removeMessages(BUTTON_CLICK);
        handler.removeMessages(BUTTON_LONG_PRESS);
    }

    public static long getPressedTime() {
        return pressedTime;
    }

    public void setText(String text){
    }

    public static void setPressedTime(long pPressedTime) {
        pressedTime = pPressedTime;
    }

    /**
     * Ignored while a blink is running. The button fades 1→0 over 300 ms after a 300 ms offset,
     * reversing for 49 repeats, 50 passes in all.
     */
    public void startBlinkAnimation() {
        if (true == this.isStatusRequested()){
            return;
        }
        Animation anim = new AlphaAnimation(1, 0);
        anim.setDuration(300);
        anim.setInterpolator(new LinearInterpolator());
        anim.setStartOffset(300);
        anim.setRepeatCount(49);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                statusRequested = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AppLog.debug("[MainPage] remote control buttons animationEnd, request_scooter_status=" + statusRequested);
                // Runs on every end while the feature flag is on, whether or not a request was
                // pending.
                if (AppConfig.getInstance().isFeature101Enabled()) {
                    ScooterServiceBinder.getInstance().requestBatteryCommand();
                }
                if (statusRequested) {
                    statusRequested = false;

                    // userCancelled also blocks the disconnect intent.
                    if (!userCancelled && !ScooterServiceBinder.getInstance().isBtConnected(0)) {
                        ScooterServiceBinder.getInstance().sendDisconnectIntent(getContext());
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        // Cleared before start, so a cancel from an earlier blink does not suppress this one.
        userCancelled = false;
        startAnimation(anim);
    }

    public boolean isStatusRequested() {
        return statusRequested;
    }

    @Override
    protected void drawableStateChanged() {
        if (isPressed()) {
            setBackgroundResource(pressedBackgroundRes);
            setImageResource(pressedImageId);
            pressed = true;
            // A press inside the 1000 ms window cancels the click queued by the previous release.
            cancelPendingMessages();
        } else {
            if (pressed) {
                pressed = false;
                long currentTime = System.currentTimeMillis();

                cancelPendingMessages();
                // Example: first release at t=200 (lastPressTime 0) posts a false click for
                // t=1200; a press at 500 cancels it and a release at 700 (500 ms later) posts a
                // true click for t=1700.
                if ((currentTime - lastPressTime) > 1000) {
                    handler.sendEmptyMessageDelayed(BUTTON_CLICK, 1000);
                } else {
                    handler.sendEmptyMessageDelayed(BUTTON_LONG_PRESS, 1000);
                }
                lastPressTime = currentTime;
            }
            setBackgroundResource(android.R.color.transparent);
            setImageResource(normalImageId);
        }
        // Called after the images are set so the base class handles the new state on top of them.
        super.drawableStateChanged();
    }

    public void setImages(int normal, int pressed, int pressedBackground) {
        normalImageId = normal;
        pressedImageId = pressed;
        pressedBackgroundRes = pressedBackground;
        setImageResource(normal);
    }

    public void updateImage(boolean up) {
        // 0 means setImages has not supplied that image, so nothing changes.
        if (pressedImageId != 0 && normalImageId != 0) {
            if (up) {
                setImageResource(pressedImageId);
            } else {
                setImageResource(normalImageId);
            }
        }
    }


    /**
     * Marks the cancel even if no blink runs; the image and full alpha of 255 are restored only
     * while a blink is active.
     */
    public void cancelRequest() {
        userCancelled = true;

        if (statusRequested) {
            statusRequested = false;
            this.clearAnimation();
            setImageResource(normalImageId);
            this.setImageAlpha(255);
        }
    }



    public static interface BleClickListener {
        /**
         * longClick is true when the release followed the previous one within 1000 ms.
         */
        void onClick(BLEImageButton button, boolean longClick);
    }

    public int getImageId(){
        return normalImageId;
    }

    public void setBleOnClickListener( BleClickListener listener ){
        clickListener = listener;
    }

}
