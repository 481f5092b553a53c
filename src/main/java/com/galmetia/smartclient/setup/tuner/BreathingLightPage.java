/*
 * Shows a knob for the breathing-light mode setting read by getSetting8, whose positions depend on
 * which modes the app's customize features report. createView turns those features into a list of
 * available mode numbers and picks a four- or five-switch layout. It then binds each of the five
 * modes to a switch view and a knob position stored as the view's tag, or to a placeholder button
 * when the mode is missing. Turning the knob finds the mode whose tag equals the position, sends
 * that mode number to the host and blinks its label. onResume and onRefresh turn the pending mode
 * back into a knob position through the same tags.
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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BreathingLightPage extends TunerPage {
    /**
     * Labels in mode order: the array index is the mode number sent to the host and compared with
     * the feature types.
     */
    private static final int[] switchLabels = new int[]{
            R.string.setup_off,
            R.string.tuner_breathing_light_slow,
            R.string.tuner_breathing_light_fast,
            R.string.setup_breath_light_auto,
            R.string.setup_breath_light_sleepy,
    };

    private BreathingLightBlinker blinker;
    /**
     * Indexed by mode number. Each entry is a layout view, the shared offButton placeholder for a
     * missing mode, or null when the mode has no switch view at all.
     */
    private FlatButton[] switchButtons = new FlatButton[switchLabels.length];
    /**
     * Detached button tagged -1 that stands in for every unavailable mode, so lookups by knob
     * position pass over those modes.
     */
    private FlatButton offButton;
    private KnobSelector knobSelector;
    private ScooterSettings.IntSetting setting;
    private ViewGroup rootView;
    private int selectedIndex, inactiveColor, activeColor;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Feature types reported under category 8, used as the numbers of the available modes. Its
     * size picks the layout, the knob's switch count and the branches of the mapping methods.
     */
    private List<Integer> availableSwitchIds;

    public BreathingLightPage(TunerPageHost host) {
        super(host);
    }

    private class BreathingLightBlinker implements Animator.AnimatorListener,
            ValueAnimator.AnimatorUpdateListener {
        private ValueAnimator animator;

        private WeakReference<FlatButton> buttonRef;
        private int index;
        private Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                FlatButton button = buttonRef.get();
                if (button == null)
                    return;

                // The label regains the active colour only if the knob still sits on the position
                // this blinker was started for.
                int active = knobSelector.getPosition();
                if (active == index) {
                    button.setTextColor(activeColor);
                } else {
                    button.setTextColor(inactiveColor);
                }
            }
        };

        /**
         * index is a knob position here, not a mode number; indexForTag finds the mode whose
         * button carries it.
         */
        public BreathingLightBlinker(int index) {
            this.index = index;
            int indexToFlash = indexForTag(index);
            buttonRef = new WeakReference<>(switchButtons[indexToFlash]);

            // Alpha keyframes of full, 60, full, 60 and full over 520 ms, applied to the inactive
            // colour in onAnimationUpdate.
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
            if (button == null)
                return;

            button.setTextColor(inactiveColor);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Android calls onAnimationEnd after onAnimationCancel too, so a cancelled blink also
            // restores its label 260 ms later through this task.
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 260);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {
            FlatButton button = buttonRef.get();
            if (button == null)
                return;

            button.setTextColor(inactiveColor);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            FlatButton button = buttonRef.get();
            if (button == null)
                return;
            button.setTextColor(button.getTextColors().withAlpha((Integer) valueAnimator.getAnimatedValue()));
        }
    }

    private void startBlink(int index) {
        // Cancels the previous blink first, which greys that label until its delayed refresh
        // decides its colour.
        if (blinker != null) {
            blinker.cancel();
        }

        blinker = new BreathingLightBlinker(index);
        blinker.start();
    }

    /**
     * Returns the first mode with any button, counting the placeholder, or -1 when none are bound,
     * as before createView.
     */
    private int findFirstEnabledIndex() {
        for (int i = 0; i < switchButtons.length; ++i) {
            if (switchButtons[i] != null)
                return i;
        }
        return -1;
    }

    /**
     * Looks up a mode by knob position: the first slot whose button tag equals tag, skipping null
     * slots. Placeholders carry -1, so they match only a tag of -1.
     */
    private int indexForTag(int tag) {
        for (int i = 0; i < switchButtons.length; ++i) {
            if (switchButtons[i] != null && (Integer) switchButtons[i].getTag() == tag)
                return i;
        }
        return -1;
    }

    // Maps a breathing-light mode to the number of its "switchN" view in the layout
    private int toSwitchNumber(int index, final List<Integer> ids) {
        // The branch is picked by how many modes are available. A pair not listed gives -1, which
        // builds the name switch-1, so createView finds no id and leaves that mode's slot null.
        // For example, with 5 modes, modes 0 to 2 use switch1 to switch3, mode 3 uses switch5 and
        // mode 4 uses switch4.
        switch (ids.size()) {
            case 2: {
                switch (index) {
                    case 0:
                        return 1;
                    case 3:
                        return 4;
                }
                break;
            }

            case 4: {
                switch (index) {
                    case 0:
                        return 1;

                    case 1:
                        return 2;

                    case 2:
                        return (ids.contains(5)) ? 2 : 3;

                    case 3:
                        return 4;

                    case 4:
                        return 3;
                }
                break;
            }

            case 5: {
                switch (index) {
                    case 0:
                    case 1:
                    case 2:
                        return (index + 1);

                    case 3:
                        return 5;

                    case 4:
                        return 4;
                }
                break;
            }

            // Modes 1, 2 and 4 share switch3. With modes 0, 3 and 4, switch3 is hidden for the
            // missing modes 1 and 2, then shown again for mode 4.
            case 3: {
                switch (index) {
                    case 0:
                        return 1;

                    case 1:
                    case 2:
                    case 4:
                        return 3;

                    case 3:
                        return 5;
                }
                break;
            }
        }

        return -1;
    }

    // Maps a breathing-light mode to its knob position
    private int toTagValue(int index, final List<Integer> ids) {
        // Gives the knob position stored in the tag of each mode's view, using the same size
        // branches as toSwitchNumber. For example, in the 2-mode branch, mode 0 is position 0 and
        // mode 3 is position 1; unlisted pairs give -1.
        switch (ids.size()) {
            case 2: {
                switch (index) {
                    case 0:
                        return 0;

                    case 3:
                        return 1;
                }
                break;
            }

            case 3: {
                switch (index) {
                    case 0:
                        return 0;

                    case 1:
                    case 2:
                        return 1;

                    case 3:
                        return 2;

                    case 4:
                        return 1;
                }
                break;
            }

            case 4: {
                switch (index) {
                    case 1:
                        return 1;

                    case 3:
                        return 3;

                    case 4:
                        return 2;

                    case 2:
                        return (ids.contains(5)) ? 1 : 2;

                    case 0:
                        return 0;
                }
                break;
            }

            case 5:
                switch (index) {
                    case 0:
                    case 1:
                    case 2:
                        return index;

                    case 3:
                        return 4;

                    case 4:
                        return 3;
                }
                break;
        }

        return -1;
    }

    @Override
    public View createView(ViewGroup _root) {
        // Builds everything once; releaseView clears rootView and switchButtons so the next call
        // starts afresh.
        if (rootView == null) {
            AppConfig appConfig = AppConfig.getInstance();
            Context context = appConfig.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            offButton = new FlatButton(context);
            offButton.setTag(-1); // placeholder for unavailable modes
            Resources res = context.getResources();

            UUID[] availableFeatures = AppConfig.getInstance().getSoftwareCustomizeFeatures();
            availableSwitchIds = new ArrayList<>();
            if (availableFeatures != null) {
                for (UUID uuid : availableFeatures) {
                    // Each feature UUID carries its feature type in the low 16 bits and its
                    // category in the next 16 bits of the least significant half.
                    long lowbits = uuid.getLeastSignificantBits();
                    long highbits = uuid.getMostSignificantBits();
                    int featureType = (int) (lowbits & 0xffff);
                    int category = (int) ((lowbits >> 16) & 0xffff);
                    if (category == 8 && featureType != 5) {
                        // excludes feature 5
                        availableSwitchIds.add(featureType);
                    }
                }
            }

            final int availableCount = availableSwitchIds.size();
            // Three or five available modes use the five-switch layout, and any other count uses
            // the four-switch one. An empty list gives the four-switch layout with no mode bound,
            // since every mapping returns -1.
            final boolean showAll5Items = (availableCount == 3 || availableCount == 5);
            rootView = (ViewGroup) inflater.inflate(showAll5Items ?
                                R.layout.tuner_5_switch_layout : R.layout.tuner_4_switch_layout,
                                _root, false);

            FlatButton button = (FlatButton) rootView.findViewById(R.id.title);
            button.setText(R.string.setup_breathing_light_title);

            ImageView imageView = (ImageView) rootView.findViewById(R.id.icon);
            imageView.setImageResource(R.drawable.icon_indicator_m_light);

            // Walks the modes in order, so a later available mode can show again a view that an
            // earlier missing mode hid. With modes 0, 1, 3 and 4, mode 2 maps to switch3 and hides
            // it; mode 4 then maps to switch3 too and shows it with its label and tag 2.
            for (int i = 0; i < switchButtons.length; ++i) {
                int resId = res.getIdentifier("switch" + toSwitchNumber(i, availableSwitchIds), "id", context.getPackageName());
                if (resId != 0) {
                    FlatButton btn = ((FlatButton)rootView.findViewById(resId));
                    int tagValue = toTagValue(i, availableSwitchIds);
                    if (!availableSwitchIds.contains(i)) {
                        // mode not available: point it at the placeholder
                        switchButtons[i] = offButton;
                        // The view stays visible when an earlier mode already holds it, because
                        // that mode's label and tag are on it.
                        int compare = 0;
                        for (FlatButton fb : switchButtons) {
                            if (fb == btn) {
                                compare = 1;
                                break;
                            }
                        }
                        if (compare == 0) {
                            // hide the view unless another mode already uses it
                            btn.setVisibility(View.GONE);
                            btn.setTag(-1);
                        }
                    } else {
                        // available mode: the tag holds its knob position
                        switchButtons[i] = btn;
                        btn.setVisibility(View.VISIBLE);
                        btn.setText(switchLabels[i]);
                        btn.setTag(tagValue);
                    }
                }
            }

            button = (FlatButton) rootView.findViewById(R.id.message);
            button.setText(R.string.setup_breathing_light_description);

            final TunerPageHost host = getHost();

            knobSelector = (KnobSelector) rootView.findViewById(R.id.knob_selector);
            // One knob position per available mode.
            knobSelector.setSwitchCount(availableSwitchIds.size());
            knobSelector.setListener(new KnobSelector.Listener() {
                @Override
                public void onStartReached() {
                }

                @Override
                public void onPositionChanged(int position) {
                    // update ui
                    if (selectedIndex >= 0 && null != switchButtons[selectedIndex]) {
                        switchButtons[selectedIndex].setTextColor(inactiveColor);
                    }
                    int index = indexForTag(position);
                    // A position with no bound mode stops here: no value is sent and no blink
                    // starts, though the previous label is already grey.
                    if (index < 0) {
                        return;
                    }
                    selectedIndex = index;

                    // send data
                    setting.setPendingValue(selectedIndex);
                    // The mode number, not the knob position, is stored and sent; for example,
                    // position 2 in the four-mode case above sends 4.
                    host.sendCommand(getPageId(), 0, selectedIndex);

                    // blink the selected label
                    startBlink(position);
                }

                @Override
                public void onAngleChanged(int angle) {
                }

                @Override
                public void onAngleCommitted(int committedAngle) {
                }
            });

            // createView sets no text colour, so the first highlight comes from onResume or
            // onRefresh.
            activeColor = res.getColor(CustomizeMgr.getInstance().getHighlightColorRes());
            inactiveColor = res.getColor(R.color.dark_grey);
        }
        return rootView;
    }

    @Override
    public void releaseView() {
        if (knobSelector != null) {
            knobSelector.reset();
        }
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        rootView = null;
        // Fresh empty slots, so the next createView's shared-view check and null lookups do not
        // see buttons from the dropped layout.
        switchButtons = new FlatButton[switchLabels.length];
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onResume() {
        TrackHelper.logTrackScreen("customize_page", "breathing_light_btn");
        ScooterSettings vehicleSettings = getHost().getVehicleSettings();
        if (vehicleSettings != null) {
            setting = vehicleSettings.getSetting8();
        }
        // Needs setting and knobSelector, that is a host with vehicle settings and an earlier
        // createView. The pending value is a mode number, and an out-of-range value changes
        // nothing.
        int idx = setting.getPendingValue();
        if (idx >= 0 && idx < switchButtons.length) {
            selectedIndex = idx;
            // A mode with no slot falls back to the first mode that has any button.
            if (switchButtons[selectedIndex] == null) {
                selectedIndex = findFirstEnabledIndex();
            }
            if (selectedIndex >= 0 && switchButtons[selectedIndex] != null) {
                switchButtons[selectedIndex].setTextColor(activeColor);
                // The knob is placed at the tag, which is the mode's position, not at the mode
                // number.
                int pendingIndex = (int)switchButtons[selectedIndex].getTag();
                knobSelector.setPosition(pendingIndex);
            }
        }
    }

    @Override
    public int getPageId() {
        return R.id.breathing_light;
    }

    @Override
    public boolean canShow(int deviceId) {
        return true;
    }

    @Override
    public void onRefresh() {
        ScooterSettings vehicleSettings = getHost().getVehicleSettings();
        if (vehicleSettings != null) {
            setting = vehicleSettings.getSetting8();
        }

        if (selectedIndex >= 0 && switchButtons[selectedIndex] != null) {
            switchButtons[selectedIndex].setTextColor(inactiveColor);
        }
        if (knobSelector != null) {
            // Unlike onResume, an out-of-range pending value here falls back to the first bound
            // mode.
            int pendingIndex = setting.getPendingValue();
            if (pendingIndex < 0 || pendingIndex >= switchButtons.length)
                pendingIndex = findFirstEnabledIndex();
            if (pendingIndex >= 0 && switchButtons[pendingIndex] == null)
                pendingIndex = findFirstEnabledIndex();

            if (pendingIndex < 0) {
                return;
            }

            // A mode bound to the placeholder has tag -1, so the refresh stops with every label
            // grey and the knob where it was; mode 2 with modes 0, 1, 3 and 4 available is one
            // such case.
            int tagValue = (switchButtons[pendingIndex] == null)
                    ? -1 : (int) switchButtons[pendingIndex].getTag();
            if (tagValue == -1) {
                // placeholder buttons have no knob position
                return;
            }

            knobSelector.setPosition(tagValue);
            // selectedIndex changes only after a real position is found, so the knob listener
            // greys the right label next time.
            selectedIndex = pendingIndex;
            if (switchButtons[selectedIndex] != null) {
                switchButtons[selectedIndex].setTextColor(activeColor);
            }
        }
    }
}
