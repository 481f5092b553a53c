/*
 * Lets the user choose one of four light delay steps with a knob, and highlights the matching
 * label among four switch buttons. createView builds the view once and places the knob from the
 * setting's stored pending value. Each knob move turns the index into a delay, stores it as the
 * pending value, sends it to the host and blinks the chosen label. onResume and onRefresh fetch
 * the setting again from the host's vehicle settings, and onRefresh also moves the knob and the
 * highlight to match it. Blink timing runs on a main-looper Handler that BlinkAnimator shares.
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
import android.widget.ImageView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.KnobSelector;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.util.TrackHelper;

import java.lang.ref.WeakReference;

public class LightDelayPage extends TunerPage {
    /**
     * Label order defines the switch index: toDelaySeconds maps index i to i * 10, so 0 is off and
     * 3 is 30. The array length also sets the number of buttons and the knob's switch count.
     */
    private final static int[]  DELAY_LABELS = {R.string.setup_off, R.string.setup_light_delay_10, R.string.setup_light_delay_20, R.string.setup_light_delay_30};
    private ViewGroup           rootView;
    /**
     * Comes from getSetting0 of the host's vehicle settings and stays null when the host has none.
     * In that case knob moves are still sent to the host but are not stored as pending.
     */
    private ScooterSettings.IntSetting    settings;
    private KnobSelector        knobSelector;
    private FlatButton[]        delayButtons = new FlatButton[DELAY_LABELS.length];

    /**
     * Index of the highlighted label, and the position the knob is placed at. It is set from knob
     * positions or from toDelayIndex, which clamps it to 0..3.
     */
    private int selectedIndex;
    private int defaultColor;
    private int selectedColor;

    private BlinkAnimator blinkAnimation;

    /**
     * Main-looper handler, so the delayed colour reset after a blink runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public LightDelayPage(TunerPageHost host) {
        super(host);
    }

    @Override
    public boolean canShow(int attributes) {
        return true;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public int getPageId() {
        return R.id.light_delay;
    }

    @Override
    public View createView(ViewGroup parent) {
        // The view is inflated only once and cached. Later calls return the same rootView until
        // releaseView clears it.
        if (rootView == null) {
            Context          context = AppConfig.getInstance().getContext();
            LayoutInflater   inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup)inflater.inflate(R.layout.tuner_4_switch_layout, parent, false);
            FlatButton       title    = rootView.findViewById(R.id.title);
            title.setText(R.string.setup_light_delay_title);
            ImageView icon  = rootView.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.icon_indicator_m_light);
            Resources res = context.getResources();
            String    pkg = context.getPackageName();
            // switch buttons are looked up by id name: switch1, switch2, ...
            for (int i = 0; i < delayButtons.length; ++i) {
                // getIdentifier returns 0 when no id of that name exists, and that slot of
                // delayButtons then stays null.
                int resId = res.getIdentifier("switch" + (i + 1), "id", pkg);
                if (resId != 0) {
                    delayButtons[i] = (FlatButton) rootView.findViewById(resId);
                    delayButtons[i].setText(DELAY_LABELS[i]);
                }
            }
            FlatButton       message  = rootView.findViewById(R.id.message);
            message.setText(R.string.setup_light_delay_description);
            ScooterSettings  vehicleSettings = getHost().getVehicleSettings();
            if (vehicleSettings != null)
                settings = vehicleSettings.getSetting0();
            knobSelector = rootView.findViewById(R.id.knob_selector);
            knobSelector.setSwitchCount(DELAY_LABELS.length);
            knobSelector.setListener(new KnobSelector.Listener() {
                @Override
                public void onStartReached() {}
                @Override
                public void onAngleChanged(int angle) {}
                @Override
                public void onPositionChanged(int index) {
                    // Clears the previous label's highlight before selectedIndex moves on. The new
                    // label gets its final colour when its blink ends.
                    delayButtons[selectedIndex].setTextColor(defaultColor);
                    selectedIndex = index;

                    // For example, knob index 2 gives 20, which is stored as the pending value and
                    // sent to the host.
                    int delay = toDelaySeconds(index);
                    if (settings != null)
                        settings.setPendingValue(delay);
                    getHost().sendCommand(getPageId(), 0, delay);
                    startBlink(index);
                }
                @Override
                public void onAngleCommitted(int angle) {}
            });
            // Restores the earlier choice: a pending value of 20 places the knob on index 2.
            // Without settings, the knob uses the current selectedIndex, which is 0 on the first
            // build.
            if (settings != null)
                selectedIndex = toDelayIndex(settings.getPendingValue());
            knobSelector.setPosition(selectedIndex);

            selectedColor = res.getColor(CustomizeMgr.getInstance().getFooterBgNegativeColorRes());
            defaultColor = res.getColor(R.color.dark_grey);
            // Highlights the initial choice. This needs both colours, so it must stay after they
            // are resolved above.
            delayButtons[selectedIndex].setTextColor(selectedColor);
        }
        return rootView;
    }

    @Override
    public void releaseView() {
        if (knobSelector != null)
            knobSelector.reset();
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        rootView = null;
    }

    @Override
    public void onResume() {
        TrackHelper.logTrackScreen("customize_page", "headlight_deplay_btn ");
        ScooterSettings  vehicleSettings = getHost().getVehicleSettings();
        if (vehicleSettings != null) {
            settings = vehicleSettings.getSetting0();
        }
    }

    @Override
    public void onRefresh() {
        ScooterSettings  vehicleSettings = getHost().getVehicleSettings();
        if (vehicleSettings != null) {
            settings = vehicleSettings.getSetting0();
        }
        // Clears the old highlight before selectedIndex can change; the label at the refreshed
        // index is highlighted below.
        delayButtons[selectedIndex].setTextColor(defaultColor);
        if (rootView != null) {
            KnobSelector knobSelector = rootView.findViewById(R.id.knob_selector);
            if (settings != null)
                selectedIndex = toDelayIndex(settings.getPendingValue());
            knobSelector.setPosition(selectedIndex);
            delayButtons[selectedIndex].setTextColor(selectedColor);
        }
    }

    private void startBlink(int index) {
        // Cancels a running blink so only one label blinks at a time. cancel fires
        // onAnimationCancel, which sets that label back to defaultColor.
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }

        blinkAnimation = new BlinkAnimator(index);
        blinkAnimation.start();
    }

    // maps a stored delay value (tens of seconds) to a switch index
    private int toDelayIndex(int angle) {
        // Integer division, then clamping: 20 gives 2; 45 gives 4, which is clamped to 3; -15
        // gives -1, which is clamped to 0.
        int index = angle / 10;
        if (index < 0) {
            index = 0;
        } else if (index >= DELAY_LABELS.length) {
            index = DELAY_LABELS.length - 1;
        }
        return index;
    }

    // maps a switch index to a delay value, clamped to 0..30
    private int toDelaySeconds(int index) {
        // Index 3 gives 30; index 5 would give 50, which is clamped to 30.
        int seconds = index * 10;
        if (seconds < 0) {
            seconds = 0;
        } else if (seconds > 30) {
            seconds = 30;
        }
        return seconds;
    }

    // blinks the label of the chosen switch by animating its text alpha
    private class BlinkAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        /**
         * Held weakly, so every callback just returns if the button has been collected.
         */
        private WeakReference<FlatButton>   buttonRef;
        private ValueAnimator               animator;
        private int position;

        public BlinkAnimator(int position) {
            this.position = position;
            buttonRef = new WeakReference<>(delayButtons[position]);
            // Alpha keyframes 255, 60, 255, 60, 255: two dips over 520 ms.
            animator = ValueAnimator.ofInt(0xFF, 60, 0xFF, 60, 0xFF);
            animator.addUpdateListener(this);
            animator.addListener(this);
            animator.setDuration(500 + 20);
        }

        public void cancel() {
            animator.cancel();
        }

        public void start() {
            animator.start();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            FlatButton button = buttonRef.get();
            if (button == null) {
                return;
            }
            button.setTextColor(defaultColor);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Replaces only this animator's pending runnable. 260 ms after the blink ends, that
            // runnable sets the label's final colour.
            handler.removeCallbacks(blinkRunnable );
            handler.postDelayed(blinkRunnable, 260);
        }

        @Override
        public void onAnimationStart(Animator animator) {
            FlatButton button = buttonRef.get();
            if (button == null) {
                return;
            }
            button.setTextColor(defaultColor);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            FlatButton button = buttonRef.get();
            if (button == null) {
                return;
            }

            // withAlpha keeps the current text colours and replaces only their alpha, so the
            // defaultColor set in onAnimationStart is the colour that blinks.
            int alpha = (int)animator.getAnimatedValue();
            button.setTextColor(button.getTextColors().withAlpha(alpha));
        }

        private Runnable blinkRunnable = new Runnable() {
            @Override
            public void run() {
                FlatButton button = buttonRef.get();
                if (button == null) {
                    return;
                }

                // The final colour depends on where the knob is now, not where it was when the
                // blink began. If the user has moved on, this label goes back to defaultColor.
                if (knobSelector.getPosition() == position) {
                    button.setTextColor(selectedColor);
                } else {
                    button.setTextColor(defaultColor);
                }
            }
        };
    }
}
