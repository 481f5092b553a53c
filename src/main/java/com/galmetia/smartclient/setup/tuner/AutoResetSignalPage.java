/*
 * Shows a knob with one labelled switch per position and keeps it in step with an integer vehicle
 * setting, by default one of four times. Turning the knob greys the old label, stores the mapped
 * time as the setting's pending value, sends it to the host under the page id and blinks the new
 * label through the inner animator. createView builds the view once and caches it until
 * releaseView clears it. onResume and onRefresh re-read the setting from the host, and onRefresh
 * also moves the knob and highlight to the pending value. The blink's delayed colour refresh is
 * posted to a main-thread handler.
 */
package com.galmetia.smartclient.setup.tuner;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.KnobSelector;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;

import java.lang.ref.WeakReference;

public class AutoResetSignalPage extends TunerPage {
    /**
     * Label resources in knob order; the array length sets how many switch buttons and knob
     * positions the default page has.
     */
    private static final int[] switchLabels = new int[]{
            R.string.setup_auto_reset_signal_param_1,
            R.string.setup_auto_reset_signal_param_2,
            R.string.setup_auto_reset_signal_param_3,
            R.string.setup_auto_reset_signal_param_4,
    };

    private AutoResetBlinker blinker;
    /**
     * Sized from switchLabels by the field initializer; the protected constructor replaces it to
     * match its own labels.
     */
    private FlatButton[] switchButtons = new FlatButton[switchLabels.length];
    private KnobSelector knobSelector;
    private ScooterSettings.IntSetting setting;
    private ViewGroup rootView;
    /**
     * selectedIndex is the knob position whose label is highlighted; createView, the knob listener
     * and onRefresh set it, and it is 0 before any of them runs.
     */
    private int selectedIndex, inactiveColor, activeColor;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int[] labels = switchLabels;
    private int layoutId = R.layout.tuner_4_switch_layout;
    private int titleId = R.string.setup_auto_reset_signal_title;
    private int iconId = R.drawable.icon_indicator_m_light;
    private int messageId = R.string.setup_auto_reset_signal_message;

    public AutoResetSignalPage(TunerPageHost host) {
        super(host);
    }

    /**
     * For a page with the same knob, pending value and command on another setting: it passes its
     * layout (switch buttons named switch1, switch2, ...), labels, title, icon and message, and
     * overrides readSetting and getPageId, and timeToIndex/indexToTime when its values are not
     * these times.
     */
    protected AutoResetSignalPage(TunerPageHost host, int layoutId, int[] labels, int titleId,
                                  int iconId, int messageId) {
        super(host);
        this.layoutId = layoutId;
        this.labels = labels;
        this.titleId = titleId;
        this.iconId = iconId;
        this.messageId = messageId;
        // Field initializers run before this body, so the array still has the default length here
        // and must be resized, or createView and the knob would work on the wrong number of slots.
        switchButtons = new FlatButton[labels.length];
    }

    /**
     * Subclasses return the setting they edit; this page reads getSetting18 from the vehicle
     * settings.
     */
    protected ScooterSettings.IntSetting readSetting(ScooterSettings vehicleSettings) {
        return vehicleSettings.getSetting18();
    }

    /**
     * Blinks one label by animating its text alpha, then restores the colour that matches the
     * knob. The button is held weakly, and every callback does nothing once it has been collected.
     */
    private class AutoResetBlinker implements Animator.AnimatorListener,
            ValueAnimator.AnimatorUpdateListener {
        private ValueAnimator animator;

        private WeakReference<FlatButton> buttonRef;
        private int index;
        /**
         * Runs after the blink ends: the label turns active only if the knob still rests on this
         * blinker's index, so a label that was blinked and then left goes back to grey.
         */
        private Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                FlatButton button = buttonRef.get();
                if (button == null) return;

                int active = knobSelector.getPosition();
                if (active == index) {
                    button.setTextColor(activeColor);
                } else {
                    button.setTextColor(inactiveColor);
                }
            }
        };

        public AutoResetBlinker (int index) {
            this.index = index;
            // index is both a knob position and a switchButtons slot, which match one to one on
            // this page.
            buttonRef = new WeakReference<>(switchButtons[index]);

            // Alpha keyframes are full, down to 60, full, 60 and full again, giving two dips
            // spread over the 520 ms duration.
            animator = ValueAnimator.ofInt(0xff, 60, 0xff, 60, 0xff);
            animator.addUpdateListener(this);
            animator.addListener(this);
            animator.setDuration(520);
        }

        public void cancel() {
            animator.cancel();
        }
        public void start() {
            animator.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            FlatButton button = buttonRef.get();
            if (button == null) return;

            button.setTextColor(inactiveColor);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Each blinker owns its own refreshTask, so this only clears a pending refresh of the
            // same label. Android also calls onAnimationEnd after onAnimationCancel, so a
            // cancelled blink still gets its refresh 260 ms later.
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 260);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {
            FlatButton button = buttonRef.get();
            if (button == null) return;

            // Starts the blink from the inactive colour; onAnimationUpdate keeps that colour and
            // changes only its alpha.
            button.setTextColor(inactiveColor);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            FlatButton button = buttonRef.get();
            if (button == null) return;
            // withAlpha applies the animated value, between 60 and 255, to the current colours, so
            // the label fades without changing hue.
            button.setTextColor(button.getTextColors().withAlpha((Integer)valueAnimator.getAnimatedValue()));
        }
    }

    private void startBlink(int index) {
        // Cancelling the previous blinker greys its label and schedules its refresh, so only the
        // latest label is blinking.
        if (blinker != null) {
            blinker.cancel();
        }
        blinker = new AutoResetBlinker(index);
        blinker.start();
    }

    @Override
    public View createView(ViewGroup _root) {
        // Builds the view only once; later calls return the cached rootView until releaseView
        // clears it.
        if (rootView == null) {
            AppConfig appConfig = AppConfig.getInstance();
            Context context = appConfig.getContext();
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup)inflater.inflate(layoutId, _root, false);

            FlatButton button = (FlatButton) rootView.findViewById(R.id.title);
            button.setText(titleId);
            button.setCompoundDrawablesWithIntrinsicBounds(iconId,
                    0, 0, 0);
            Resources res = context.getResources();
            for (int i=0; i<switchButtons.length; ++i) {
                // Switch views are looked up by the names switch1, switch2, ... in knob order; a
                // name missing from the layout gives 0 and leaves that slot unfilled.
                int resId = res.getIdentifier("switch" + (i+1), "id", context.getPackageName());
                if (resId != 0) {
                    switchButtons[i] = (FlatButton)rootView.findViewById(resId);
                    switchButtons[i].setText(labels[i]);
                }
            }

            button = (FlatButton) rootView.findViewById(R.id.message);
            button.setText(messageId);

            // The setting stays null when the host has no vehicle settings; the listener and the
            // start position then skip it.
            ScooterSettings vehicleSettings = getHost().getVehicleSettings();
            if (vehicleSettings != null) {
                setting = readSetting(vehicleSettings);
            }

            knobSelector = (KnobSelector) rootView.findViewById(R.id.knob_selector);
            knobSelector.setSwitchCount(labels.length);
            knobSelector.setListener(new KnobSelector.Listener() {
                @Override
                public void onStartReached() {}

                @Override
                public void onPositionChanged(int position) {
                    // update ui
                    switchButtons[selectedIndex].setTextColor(inactiveColor);
                    selectedIndex = position;

                    // send data
                    int timeValue = indexToTime(position);
                    if (setting != null) {
                        setting.setPendingValue(timeValue);
                    }
                    getHost().sendCommand(getPageId(), 0, timeValue);

                    // blink the selected label
                    startBlink(position);
                }

                @Override
                public void onAngleChanged(int angle) {}

                @Override
                public void onAngleCommitted(int committedAngle) {}
            });

            // The knob starts at the pending value; for example, 120 gives position 2. Without a
            // setting it starts at position 0.
            selectedIndex = setting != null ? timeToIndex(setting.getPendingValue()) : 0;
            knobSelector.setPosition(selectedIndex);

            // The active colour is the resource CustomizeMgr reports as the highlight; the
            // inactive one is dark grey.
            activeColor = res.getColor(CustomizeMgr.getInstance().getHighlightColorRes());
            inactiveColor = res.getColor(R.color.dark_grey);
            switchButtons[selectedIndex].setTextColor(activeColor);
        }
        return rootView;
    }

    /**
     * Maps a stored time to a knob position: 60, 120 and 180 give 1 to 3, and any other value,
     * including 30, gives 0.
     */
    protected int timeToIndex(int time) {
        switch (time) {
            case 60: return 1;
            case 120: return 2;
            case 180: return 3;
        }
        return 0;
    }

    /**
     * Inverse of timeToIndex: positions 1 to 3 give 60, 120 and 180, and 0 or any other index
     * gives 30, so 30 and position 0 round-trip.
     */
    protected int indexToTime(int idx) {
        switch (idx) {
            case 1: return 60;
            case 2: return 120;
            case 3: return 180;
        }
        return 30;
    }

    @Override
    public void releaseView() {
        // Resets the knob and hides the old view before dropping it, so the next createView
        // inflates a fresh layout and rebinds switchButtons.
        if (knobSelector != null) {
            knobSelector.reset();
        }
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        rootView = null;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onResume() {
        // Only re-reads the setting; the knob and labels are updated by onRefresh or by a new
        // createView.
        ScooterSettings vehicleSettings = getHost().getVehicleSettings();
        if (vehicleSettings != null) {
            setting = readSetting(vehicleSettings);
        }
    }

    @Override
    public int getPageId() {
        return R.id.auto_reset_signal;
    }

    @Override
    public void onRefresh() {
        ScooterSettings vehicleSettings = getHost().getVehicleSettings();
        if (vehicleSettings != null) {
            setting = readSetting(vehicleSettings);
        }

        // Greys the current label, once one exists, even when there is no view; selectedIndex
        // then follows the pending value.
        if (switchButtons[selectedIndex] != null) {
            switchButtons[selectedIndex].setTextColor(inactiveColor);
        }
        if (rootView != null) {
            KnobSelector selector = (KnobSelector) rootView.findViewById(R.id.knob_selector);
            // Without a setting, selectedIndex keeps its current value and the knob is placed
            // there again.
            selectedIndex = setting != null ? timeToIndex(setting.getPendingValue()) : selectedIndex;
            selector.setPosition(selectedIndex);
            switchButtons[selectedIndex].setTextColor(activeColor);
        }
    }
}
