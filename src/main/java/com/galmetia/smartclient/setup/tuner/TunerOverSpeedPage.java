/*
 * Shows a five-position knob page for an over-speed reminder, set to off or to one of four speed
 * limits, and stores the choice in a vehicle setting while notifying the host. createView inflates
 * the layout once, labels the switches, restores the knob from the setting's pending value and
 * installs the listener, and releaseView drops the cached view. Each knob move stores the mapped
 * speed as the pending value, sends the position to the host and starts an OverSpeedBlinker that
 * pulses the chosen label and then settles its color. onResume and onRefresh fetch the setting
 * again, and onRefresh also resyncs the knob and highlight.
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
import app.log.AppLog;

import java.lang.ref.WeakReference;

public class TunerOverSpeedPage extends TunerPage {
    /**
     * The index is the knob position: 0 is off, and 1 through 4 match the speeds the listener
     * stores with its formula.
     */
    private static final int[] OVER_SPEED_LABELS = {
            R.string.setup_off,
            R.string.setup_over_speed_50,
            R.string.setup_over_speed_60,
            R.string.setup_over_speed_70,
            R.string.setup_over_speed_80
    };

    private ViewGroup rootView;
    /**
     * Allocated once with the page and filled again on each createView; an entry stays null when
     * no view id named switchN exists.
     */
    private FlatButton[] switches = new FlatButton[OVER_SPEED_LABELS.length];
    /**
     * Pending-value holder from the host. createView, onRefresh and the knob listener read it
     * without a null check, so they expect it to be set before the view is built.
     */
    private ScooterSettings.IntSetting setting;
    /**
     * Knob position whose label currently shows activeColor, and the index used to convert to and
     * from the stored speed.
     */
    private int selectedIndex;
    private int activeColor;
    private int inactiveColor;
    private Handler handler = new Handler(Looper.getMainLooper());
    private OverSpeedBlinker blinker;
    private KnobSelector knobSelector;

    /**
     * Cancelling the previous blinker first keeps two pulses from writing colors at once. A
     * running animator also delivers onAnimationEnd on cancel, so the old blinker's settle task
     * still runs and checks its own target.
     */
    private void startBlink(int knobPosition)
    {
        if( blinker != null )
            blinker.stop();

        blinker = new OverSpeedBlinker(knobPosition);
        blinker.start();
    }

    /**
     * Fades one label's alpha twice, then after a short delay sets it active or inactive depending
     * on whether the knob still rests on that label.
     */
    private class OverSpeedBlinker
            implements
            Animator.AnimatorListener,
            ValueAnimator.AnimatorUpdateListener
    {
        /**
         * Weak, so a released view is not kept alive by a running animation or a posted task; each
         * callback returns early when the button is gone.
         */
        private WeakReference<FlatButton> viewRef;
        private ValueAnimator animator;
        private int targetIndex;

        /**
         * Settle step: the label becomes active only if the knob position still equals
         * targetIndex, so fast successive moves leave only the final choice highlighted.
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

        public OverSpeedBlinker(int position)
        {
            this.targetIndex = position;
            viewRef = new WeakReference<>(switches[position]);

            // Keyframes 255, 60, 255, 60, 255 give two fades over 520 ms, always ending fully
            // opaque.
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
            // Replaces any pending settle task; the 260 ms delay comes after the last opaque
            // frame.
            handler.removeCallbacks(updateTask);
            handler.postDelayed(updateTask, 1000/4 + 10);
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
            FlatButton view = viewRef.get();
            if( view == null )
                return;

            view.setTextColor(inactiveColor);
        }

        @Override
        public void onAnimationStart(Animator animation)
        {
            FlatButton view = viewRef.get();
            if( view == null )
                return;

            // The pulse starts from grey, so the alpha changes apply to the inactive color.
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

            // Keeps the current text color and swaps only its alpha for the animated value.
            ColorStateList colors = view.getTextColors();

            int alpha = (int) animation.getAnimatedValue();
            view.setTextColor(colors.withAlpha(alpha));
        }
    }

    public TunerOverSpeedPage(TunerPageHost host)
    {
        super(host);
    }

    @Override
    public int getPageId()
    { return R.id.over_speed; }

    @Override
    public boolean canShow(int modeSetting)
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
        // Builds the view once; later calls return the cached rootView until releaseView sets it
        // to null.
        if( rootView == null )
        {
            Context context = AppConfig.getInstance().getContext();
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup)inflater.inflate(
                    R.layout.tuner_5_switch_layout,
                    parent, false);

            FlatButton titleView = rootView.findViewById(R.id.title);
            titleView.setText(R.string.setup_over_speed_reminder_title);

            ImageView icon = rootView.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.icon_indicator_m_speed);

            Resources res = context.getResources();
            for( int idx = 0; idx < switches.length; idx += 1 )
            {
                // Views are looked up as switch1 to switch5 for indexes 0 to 4; an id of 0 means
                // the name is missing, and that slot is skipped.
                int id = res.getIdentifier("switch" + (idx + 1), "id", context.getPackageName());
                if( id == 0 )
                    continue;

                switches[idx] = rootView.findViewById(id);
                switches[idx].setText(OVER_SPEED_LABELS[idx]);
            }

            FlatButton message = rootView.findViewById(R.id.message);
            message.setText(R.string.setup_over_speed_reminder_description);

            ScooterSettings vehicleSettings = getHost().getVehicleSettings();
            if( vehicleSettings != null )
                setting = vehicleSettings.getSetting2();

            knobSelector = rootView.findViewById(R.id.knob_selector);
            // Five stops, so positions 0 to 4 index both switches and OVER_SPEED_LABELS.
            knobSelector.setSwitchCount(OVER_SPEED_LABELS.length);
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
                    // Removes the previous highlight before selectedIndex changes; the blinker
                    // handles the new label.
                    switches[selectedIndex].setTextColor(inactiveColor);

                    selectedIndex = position;

                    // 指定限速 off 是0  50是50  60是60
                    if (position == 0) {
                        setting.setPendingValue(0);
                    } else {
                        // The formula continues past the speeds in the comment above: position 3
                        // gives 70 and position 4 gives 80.
                        setting.setPendingValue((position -1)*10 + 50);
                    }
                    // Sends the knob position, 0 to 4, to the host rather than the speed value
                    // stored above.
                    getHost().sendCommand(getPageId(), 0, position);

                    startBlink(selectedIndex);
                }
            });

            if (setting.getPendingValue() == 0) {
                knobSelector.setPosition(0);
                selectedIndex = 0;
            } else {
                // Inverse of the listener's formula, using Java integer division that truncates
                // toward zero: 70 gives (70-50)/10+1 = 3, 55 gives 1, and 40 gives -10/10+1 = 0.
                selectedIndex = (setting.getPendingValue() - 50) / 10 + 1;
                AppLog.debug("TunerOverSpeed val=" + setting.getPendingValue() + ", pos=" + selectedIndex);
                // Values outside the five stops fall back to off: 30 gives -1 and 90 gives 5, and
                // both become index 0.
                if (selectedIndex < 0) {
                    AppLog.error("TunerOverSpeed pos < 0, set to 0");
                    selectedIndex = 0;
                } else if (switches != null && selectedIndex >= switches.length) {
                    AppLog.error("TunerOverSpeed pos > max, set to 0");
                    selectedIndex = 0;
                }

                knobSelector.setPosition(selectedIndex);
            }

            // Colors are resolved only after the knob is positioned, and the restored label is
            // highlighted directly, without a blink.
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
        // inflates a new layout into the same switches array.
        if( knobSelector != null )
            knobSelector.reset();

        if( rootView != null )
            rootView.setVisibility(View.GONE);

        rootView = null;
    }

    @Override
    public void onResume()
    {
    	TrackHelper.logTrackScreen("customize_page", "over_speed_warning_btn");

        // Reads the setting again on each resume; if the host returns no settings, the earlier
        // setting is kept.
        ScooterSettings vehicleSettings = getHost().getVehicleSettings();
        if( vehicleSettings != null )
            setting = vehicleSettings.getSetting2();
    }

    @Override
    public void onRefresh()
    {
        ScooterSettings vehicleSettings = getHost().getVehicleSettings();
        if( vehicleSettings != null )
            setting = vehicleSettings.getSetting2();

        // Clears the old highlight first, because selectedIndex may change below; this depends on
        // createView having filled switches.
        switches[selectedIndex].setTextColor(inactiveColor);
        if( rootView != null )
        {
            KnobSelector selector = rootView.findViewById(R.id.knob_selector);
            if (setting.getPendingValue() == 0) {
                selector.setPosition(0);
                selectedIndex = 0;
            } else {
                // Same mapping as createView: pending 80 gives (80-50)/10+1 = 4, and results
                // outside 0 to 4 become 0, without logging.
                selectedIndex = (setting.getPendingValue() - 50) / 10 + 1;
                if (selectedIndex < 0 || selectedIndex >= switches.length)
                    selectedIndex = 0;
                selector.setPosition(selectedIndex);
            }

            switches[selectedIndex].setTextColor(activeColor);
        }
    }
}
