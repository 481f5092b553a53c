/*
 * Shows a two-position knob page that turns a low-speed reminder off or on, stores the choice in a
 * vehicle setting and sends it to the host. createView inflates the layout once, labels the
 * switches, sets the knob from the setting's pending value and installs the knob listener. The
 * view stays cached in rootView until releaseView clears it. Each knob move turns the position
 * into a speed value, stores it as pending, sends it through the host and starts a LowSpeedBlinker
 * that pulses the newly chosen label. onResume and onRefresh fetch the setting from the host
 * again, and onRefresh also moves the knob and highlight to match it.
 */
package com.galmetia.smartclient.setup.tuner;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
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

public class TunerLowSpeedPage extends TunerPage {
    /**
     * Label string ids indexed by knob position: index 0 is off and 1 is on, matching
     * toSpeedSetting and toSwitchIndex.
     */
    private static final int[] SWITCH_LABELS = {
            R.string.setup_off,
            R.string.setup_on
    };

    /**
     * Chosen in createView when neither the Ax0 nor the Ax2 customization applies; it holds the
     * same two labels, so both paths build a two-switch page.
     */
    private static final int[] SWITCH_LABELS_FALLBACK = {
            R.string.setup_off,
            R.string.setup_on
    };

    private ViewGroup rootView;
    /**
     * Switch buttons indexed by knob position and sized from labelIds in createView; an entry
     * stays null when no view id named switchN exists.
     */
    private FlatButton[] switches;
    /**
     * Pending-value holder taken from the host's vehicle settings; it is null when the host has no
     * settings, and then knob moves still send commands but nothing is stored.
     */
    private ScooterSettings.IntSetting setting;
    private int[] labelIds;
    /**
     * Knob position whose label currently shows activeColor; the listener and onRefresh turn that
     * label back to inactiveColor before changing it.
     */
    private int selectedIndex;
    private int activeColor;
    private int inactiveColor;
    /**
     * Main-thread handler that runs each blinker's delayed settle task after its pulse animation
     * ends.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only the latest blinker is kept; startBlink cancels it before replacing it.
     */
    private LowSpeedBlinker blinker;
    private KnobSelector knobSelector;

    /**
     * Cancelling first keeps two pulse animations from writing text colors at once. For a running
     * animator, cancel also delivers onAnimationEnd, so the old blinker still schedules its settle
     * task, and that task compares the knob with the old blinker's own target.
     */
    private void startBlink(int position)
    {
        if( blinker != null )
            blinker.stop();

        blinker = new LowSpeedBlinker(position);
        blinker.start();
    }

    /**
     * Maps a knob position to the value sent to the vehicle. Position 1 gives 20 under both
     * customization branches; 0 and any other position fall to the default and give 0.
     */
    private int toSpeedSetting(int switchPosition)
    {
        int speed;
        switch (switchPosition)
        {
            default:
            case 0:
                speed = 0;      // off
                break;

            case 1:
                if (CustomizeMgr.getInstance().isTypeAx0() || CustomizeMgr.getInstance().isTypeAx2()) {
                    speed = 20 ; // on
                } else {
                    speed = 20;
                }
                break;
        }
        return speed;
    }

    /**
     * Inverse used when restoring the knob, with the same result in both branches: any positive
     * value such as 20, 25 or 30 gives index 1, while 0 or a negative value such as -5 gives 0.
     */
    private int toSwitchIndex(int speedSetting)
    {
        int position;
        // any positive speed selects the "on" switch
        if (CustomizeMgr.getInstance().isTypeAx0() || CustomizeMgr.getInstance().isTypeAx2()) {
            position = (speedSetting != 0 && (speedSetting == 20 || speedSetting == 25 || speedSetting >= 0)) ? 1 : 0;
        } else {
            position = (speedSetting != 0 && (speedSetting == 20 || speedSetting == 30 || speedSetting >= 0)) ? 1 : 0;
        }

        return position;
    }


    /**
     * Pulses one switch label's alpha, then settles its color by comparing the knob's current
     * position with the position the blinker was built for.
     */
    private class LowSpeedBlinker
            implements
            Animator.AnimatorListener,
            ValueAnimator.AnimatorUpdateListener
    {
        /**
         * Weak, so a pending animation or posted task does not keep a released view alive; every
         * callback returns early once the button is gone.
         */
        private WeakReference<FlatButton> viewRef;
        private ValueAnimator animator;
        private int targetIndex;

        /**
         * Runs after the pulse ends. The label becomes active only if the knob still sits at
         * targetIndex, so a label the user has since moved away from is left grey.
         */
        private Runnable updateTask = new Runnable() {
            @Override
            public void run()
            {
                FlatButton view = viewRef.get();
                if( view == null )
                    return;

                int selected = knobSelector.getPosition();

                if( selected == targetIndex )
                    view.setTextColor(activeColor);
                else
                    view.setTextColor(inactiveColor);
            }
        };

        public LowSpeedBlinker(int position)
        {
            this.targetIndex = position;
            // Needs switches[position] to be filled in; a null entry gives a reference whose
            // callbacks do nothing.
            viewRef = new WeakReference<>(switches[position]);

            // Alpha keyframes fade from opaque to 60 and back twice, so the label blinks two times
            // within the 520 ms duration set below.
            animator = ValueAnimator.ofInt(255, 60, 255, 60, 255);
            animator.addUpdateListener(this);
            animator.addListener(this);
            animator.setDuration(1000/2 + 20);
        }

        public void stop()
        {
            animator.cancel();
        }

        public void start()
        {
            animator.start();
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            // Removing first keeps at most one pending settle task per blinker; the 260 ms delay
            // lets the last opaque frame show before the final color is applied.
            handler.removeCallbacks(updateTask);
            handler.postDelayed(updateTask, 1000/4 + 10);
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
            FlatButton view = viewRef.get();
            if( view == null )
                return;

            // Leaves the cancelled label grey, since the next blinker or its settle task decides
            // which label is active.
            view.setTextColor(inactiveColor);
        }

        @Override
        public void onAnimationStart(Animator animation)
        {
            FlatButton view = viewRef.get();
            if( view == null )
                return;

            // Starting from inactiveColor means the alpha updates fade the grey text, not the
            // previous highlight.
            view.setTextColor(inactiveColor);
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
            FlatButton view = viewRef.get();
            if( view == null )
                return;

            // Reapplies the current text colors with only the alpha replaced, so the hue set in
            // onAnimationStart is kept while the alpha moves between 255 and 60.
            ColorStateList colors = view.getTextColors();

            int alpha = (int) animation.getAnimatedValue();
            view.setTextColor(colors.withAlpha(alpha));
        }
    }

    public TunerLowSpeedPage(TunerPageHost host)
    {
        super(host);
    }

    @Override
    public int getPageId()
    { return R.id.low_speed; }

    @Override
    public boolean canShow(int modesetting)
    {
        return true;
    }

    @Override
    public void onShow()
    {
    }

    @Override
    public void onHide()
    {

    }

    @Override
    public View createView(ViewGroup parent)
    {
        // The view is built once; later calls return the cached rootView until releaseView sets it
        // to null.
        if( rootView == null )
        {
            Context context = AppConfig.getInstance().getContext();
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup)inflater.inflate(
                    R.layout.tuner_2_switch_layout,
                    parent, false);

            FlatButton titleView = rootView.findViewById(R.id.title);
            titleView.setText(R.string.setup_low_speed_reminder_title);

            ImageView icon = rootView.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.icon_indicator_m_speed);

            if (CustomizeMgr.getInstance().isTypeAx0() || CustomizeMgr.getInstance().isTypeAx2()) {
                labelIds = SWITCH_LABELS;
            } else {
                labelIds = SWITCH_LABELS_FALLBACK;
            }

            switches = new FlatButton[labelIds.length];
            Resources res = context.getResources();
            for( int idx = 0; idx < switches.length; idx += 1 )
            {
                // Switch views are looked up by name, switch1 for index 0 and so on, because the
                // count comes from labelIds; getIdentifier returns 0 when the name is missing, and
                // that slot is skipped.
                int id = res.getIdentifier("switch" + (idx + 1), "id", context.getPackageName());
                if( id == 0 )
                    continue;

                switches[idx] = rootView.findViewById(id);
                switches[idx].setText(labelIds[idx]);
            }

            FlatButton message = rootView.findViewById(R.id.message);
            message.setText(R.string.setup_low_speed_reminder_description_new);

            ScooterSettings vehicleSettings = getHost().getVehicleSettings();
            if( vehicleSettings != null )
                setting = vehicleSettings.getSetting10();

            knobSelector = rootView.findViewById(R.id.knob_selector);
            // The knob gets one stop per label, two here, so each position passed to
            // onPositionChanged is a valid index into switches and labelIds.
            knobSelector.setSwitchCount(labelIds.length);
            knobSelector.setListener(new KnobSelector.Listener()
            {
                @Override
                public void onAngleCommitted(int angle)
                {
                }

                @Override
                public void onAngleChanged(int angle)
                {
                }

                @Override
                public void onStartReached()
                {
                }

                @Override
                public void onPositionChanged(int position)
                {
                    // Removes the highlight from the previous choice before selectedIndex moves;
                    // the new label's color is then driven by the blinker.
                    switches[selectedIndex].setTextColor(inactiveColor);

                    selectedIndex = position;

                    int speedSetting = toSpeedSetting(position);
                    if( setting != null )
                        setting.setPendingValue(speedSetting);
                    // Sent even when setting is null, so the vehicle gets the speed value, 0 or
                    // 20, whether or not it is stored locally.
                    getHost().sendCommand(getPageId(), 0, speedSetting);

                    startBlink(position);
                }
            });

            // Restores the knob from the pending value and falls back to off when there is no
            // setting; for example, pending 20 gives index 1.
            selectedIndex = setting != null ? toSwitchIndex(setting.getPendingValue()) : 0;
            knobSelector.setPosition(selectedIndex);

            // Colors are resolved after the listener and knob position are set, and the restored
            // label is highlighted directly, without a blink.
            activeColor = res.getColor(CustomizeMgr.getInstance().getFooterBgNegativeColorRes());
            inactiveColor = res.getColor(R.color.dark_grey);
            switches[selectedIndex].setTextColor(activeColor);

        }

        return rootView;
    }

    @Override
    public void releaseView()
    {
        // Resets the knob and hides the old view before dropping rootView, so the next createView
        // inflates a fresh layout and rebuilds switches.
        if( knobSelector != null )
            knobSelector.reset();

        if( rootView != null )
            rootView.setVisibility(View.GONE);

        rootView = null;
    }

    @Override
    public void onResume()
    {
    	TrackHelper.logTrackScreen("customize_page", "low_speed_warning_btn");

        // Reads the setting again on each resume; if the host returns no settings, the previous
        // setting is kept.
        ScooterSettings vehicleSettings = getHost().getVehicleSettings();
        if( vehicleSettings != null )
            setting = vehicleSettings.getSetting10();
    }

    @Override
    public void onRefresh()
    {
        ScooterSettings vehicleSettings = getHost().getVehicleSettings();
        if( vehicleSettings != null )
            setting = vehicleSettings.getSetting10();

        // Clears the old highlight before selectedIndex can change, then finds the knob through
        // rootView and highlights the restored position. This depends on createView having filled
        // switches.
        switches[selectedIndex].setTextColor(inactiveColor);
        if( rootView != null )
        {
            KnobSelector selector = rootView.findViewById(R.id.knob_selector);

            // With no setting, the knob stays at the current selectedIndex instead of going back
            // to off.
            if( setting != null )
                selectedIndex = toSwitchIndex(setting.getPendingValue());
            selector.setPosition(selectedIndex);
            switches[selectedIndex].setTextColor(activeColor);
        }
    }
}
