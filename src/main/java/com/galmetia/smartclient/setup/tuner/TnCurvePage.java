/*
 * Lets the user turn a five-position knob whose positions 0–4 map to values 1–5 of an integer
 * vehicle setting, and sends the chosen value to the host. createView builds the labeled switches
 * and the knob once, reads the setting and places the knob on it. Each knob move must pass a
 * same-position check, a connection check and an engine check. The two end positions then require
 * a confirmation dialog before commitPosition stores the value, shifts currentPosition into
 * previousPosition and sends command 0. keepCurrent snaps back to the current position when a move
 * is blocked, and restorePrevious rolls back to the previous position with an update-failed toast.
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
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.KnobSelector;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.util.DialogHelper;

import app.log.AppLog;

public class TnCurvePage extends TunerPage {
    /**
     * Five blank placeholders shared by every instance, since the array is static. createView
     * fills only the first and last entries, so the middle switches stay blank. Its length also
     * sets the number of switches and knob positions.
     */
    private static final String[] labels = new String[]{" ", " ", " ", " ", " "};
    private ViewGroup rootView;
    private KnobSelector knobSelector;
    private int selectedColor;
    private int dimColor;
    /**
     * An entry stays null when the layout has no matching switch id.
     */
    private FlatButton[] switches = new FlatButton[labels.length];
    /**
     * Knob index from 0 to 4. The knob position and the setting value are converted to each other
     * by toSwitchIndex and toSettingValue.
     */
    private int currentPosition;
    /**
     * The position held before the last commit. restorePrevious returns to it.
     */
    private int previousPosition;
    private Toast feedbackToast;
    private AnimationListener animationListener;
    private ScooterSettings.IntSetting settings;
    private FragmentActivity hostFragment;

    public TnCurvePage(TunerPageHost host) {
        super(host);
        new Handler(Looper.getMainLooper());
        // The host activity must be a FragmentActivity, or this cast throws. It is used to show
        // the confirmation dialogs.
        hostFragment = (FragmentActivity)host.getHostActivity();
    }

    @Override
    public int getPageId() {
        return R.id.tn_curve;
    }

    private void showUpdateFailedToast() {
        // An earlier toast is cancelled so that only the latest message is shown.
        if (feedbackToast != null)
            feedbackToast.cancel();
        feedbackToast = Toast.makeText(AppConfig.getInstance().getContext(), R.string.efficiency_control_setting_update_failed_error_msg, Toast.LENGTH_LONG);
        feedbackToast.show();
    }

    /**
     * Called from commitPosition after the new position is stored.
     */
    private void notifyListener(int position) {
        // reset old listener
        if (animationListener != null)
            animationListener.release();
    }


    private class AnimationListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener
    {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

        }

        public void release() {
            throw new NullPointerException();
        }
    }

    @Override
    public View createView(ViewGroup container) {
        if (rootView == null) {
            // The end labels are reloaded from string resources on each build and stay in the
            // shared static array afterwards.
            labels[0] = AppConfig.getInstance().getContext().getString(R.string.efficiency_control_distance);
            labels[4] = AppConfig.getInstance().getContext().getString(R.string.efficiency_control_performance);

            Context context = AppConfig.getInstance().getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup) inflater.inflate(R.layout.tuner_5_switch_layout, container, false);

            ((FlatButton) rootView.findViewById(R.id.title)).setText(R.string.efficiency_control_setting_title);
            ((ImageView) rootView.findViewById(R.id.icon)).setImageResource(R.drawable.icon_indicator_m_efficiency);

            Resources res = context.getResources();

            for (int i = 0; i < switches.length; ++i) {
                // Switches are found by name: index 0 looks up "switch1", up to "switch5" for
                // index 4. A missing id is logged and leaves that slot empty.
                int switchId = res.getIdentifier("switch" + (i+1), "id", context.getPackageName());
                if(switchId == 0){
                    AppLog.warn("TunerTNCurve:getView() skip (id is null idx=" + i);
                    continue;
                }
                FlatButton button = (FlatButton) rootView.findViewById(switchId);
                switches[i] = button;
                button.setText(labels[i]);
            }

            FlatButton message = (FlatButton) rootView.findViewById(R.id.message);
            message.setText(R.string.efficiency_control_setting_description);

            ScooterSettings deviceSettings = getHost().getVehicleSettings();
            // The knob setup below reads this setting, so settings must be available here or from
            // an earlier onResume.
            if (deviceSettings != null)
                settings = deviceSettings.getSetting24();


            knobSelector = (KnobSelector) rootView.findViewById(R.id.knob_selector);
            knobSelector.setSwitchCount(labels.length);

            knobSelector.setListener(new KnobSelector.Listener() {
                @Override
                public void onAngleCommitted(int angle) {
                }
                @Override
                public void onPositionChanged(int newPosition) {
                    // Landing on the same position again does nothing, so no duplicate command is
                    // sent.
                    if (newPosition == currentPosition)
                    {
                        AppLog.debug("TunerTNCurve:onSwitchSelected: skip (position is same) pos=" + newPosition + ", current=" + currentPosition);
                        return;
                    }
                    // Without an unlocked connection, the user is warned and the knob snaps back
                    // to the current position. Nothing is stored or sent.
                    if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
                        AppLog.debug("TunerTNCurve onSwitchSelected: skip (isScooterUnlockedConnect is false)");
                        if (feedbackToast != null)
                            feedbackToast.cancel();
                        feedbackToast = Toast.makeText(context, R.string.efficiency_control_setting_bt_disconnected_error_msg, Toast.LENGTH_LONG);
                        feedbackToast.show();
                        keepCurrent();
                        return;
                    }
                    // A move is also refused while the engine is on, again snapping back without
                    // sending anything.
                    if (ScooterServiceBinder.getInstance().isScooterEngineOn()) {
                        AppLog.debug("TunerTNCurve onSwitchSelected: skip (Scooter is engine_on)");
                        if (feedbackToast != null)
                            feedbackToast.cancel();
                        feedbackToast = Toast.makeText(context, R.string.efficiency_control_setting_motor_on_error_msg, Toast.LENGTH_LONG);
                        feedbackToast.show();
                        keepCurrent();
                        return;
                    }

                    AppLog.debug("TunerTNCurve onSwitchSelected: prev=" + previousPosition + ", cur=" + currentPosition + ", new=" + newPosition);

                    // Position 0 and position 4 are only committed when the user confirms the
                    // dialog. Positions 1–3 are committed at once.
                    if(newPosition == 0)
                    {
                        DialogHelper.showInfoDialog(hostFragment, R.string.efficiency_control_super_saver_mode_title, R.string.efficiency_control_super_saver_mode_message, new DialogHelper.ConfirmCallback()
                        {
                            @Override
                            public void onConfirm()
                            {
                                commitPosition(newPosition);
                            }
                        });

                    }
                    else if(newPosition == 4)
                    {
                        DialogHelper.showInfoDialog(hostFragment, R.string.efficiency_control_max_power_mode_title, R.string.efficiency_control_max_power_mode_message, new DialogHelper.ConfirmCallback()
                        {
                            @Override
                            public void onConfirm()
                            {
                                commitPosition(newPosition);
                            }
                        });
                    }
                    else
                    {
                          commitPosition(newPosition);
                    }
                }
                @Override
                public void onStartReached() {

                }
                @Override
                public void onAngleChanged(int angle) {


                }


                // Example: position 2 gives value 3. The old label is dimmed, the old position
                // becomes previousPosition, the pending value becomes 3, and command 0 is sent
                // with 3. The new label is not recolored here.
                private void commitPosition(int position){
                    int settingValue = toSettingValue(position);

                    // The label is dimmed before currentPosition changes, because this is the only
                    // moment it still points at the label being left.
                    switches[currentPosition].setTextColor(dimColor);
                    previousPosition = currentPosition;
                    currentPosition = position;
                    settings.setPendingValue(settingValue);

                    notifyListener(position);

                    getHost().sendCommand(getPageId(), 0, settingValue);
                }
            });

            // Example: a pending value of 5 starts the knob and both tracked positions at index 4.
            int settingIndex = toSwitchIndex(settings.getPendingValue());
            currentPosition = settingIndex;
            previousPosition = settingIndex;
            knobSelector.setPosition(settingIndex);

            // The selected-label color comes from CustomizeMgr's footer resource, and the dimmed
            // color is a fixed dark grey.
            selectedColor = res.getColor(CustomizeMgr.getInstance().getFooterBgNegativeColorRes());
            dimColor = res.getColor(R.color.dark_grey);

            // Only the current label is colored here.
            switches[currentPosition].setTextColor(selectedColor);

        }

        return rootView;
    }

    @Override
    public void releaseView() {
        // Resets the knob, hides the tree and drops it. The next createView then rebuilds it and
        // reads the setting again.
        if (knobSelector != null)
            knobSelector.reset();
        if (rootView != null)
            rootView.setVisibility(View.GONE);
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
        // The reference is only replaced when the host has settings, so a null result keeps the
        // old one.
        ScooterSettings deviceSettings = getHost().getVehicleSettings();
        if (deviceSettings != null)
            settings = deviceSettings.getSetting24();
    }

    @Override
    public void onRefresh() {
        ScooterSettings deviceSettings = getHost().getVehicleSettings();
        if (deviceSettings != null)
            settings = deviceSettings.getSetting24();

        // Dims the label of the position held so far, before the position is read again from the
        // setting.
        switches[currentPosition].setTextColor(dimColor);

        if (rootView != null)
        {
            KnobSelector knobSelector = (KnobSelector) rootView.findViewById(R.id.knob_selector);
            // The position is re-read from the pending value, so a value changed elsewhere moves
            // the knob and the highlight.
            currentPosition = toSwitchIndex(settings.getPendingValue());
            knobSelector.setPosition(currentPosition);
            switches[currentPosition].setTextColor(selectedColor);
        }
    }

    /**
     * Shows the update-failed toast and returns to previousPosition, writing the matching value
     * back into the setting. Example: previous 1 and current 3 become current 1 with pending value
     * 2. previousPosition is not changed and no command is sent.
     */
    public void restorePrevious()
    {
        AppLog.debug("TunerTNCurvebackToPrevious() tid=" + Thread.currentThread().getId() + "," + previousPosition + "," + currentPosition);
        showUpdateFailedToast();
        currentPosition = previousPosition;
        int settingValue = toSettingValue(currentPosition);
        settings.setPendingValue(settingValue);
        knobSelector.setPosition(currentPosition);
    }

    /**
     * Writes the value for currentPosition back into the setting and moves the knob back to it.
     * Example: current position 2 rewrites pending value 3.
     */
    public void keepCurrent()
    {
        AppLog.debug("TunerTNCurvekeepCurrent() tid=" + Thread.currentThread().getId() + "," + previousPosition + "," + currentPosition);
        int settingValue = toSettingValue(currentPosition);
        settings.setPendingValue(settingValue);
        knobSelector.setPosition(currentPosition);
    }

    /**
     * Maps values 1–5 to indexes 0–4. Any other value, such as 0 or 6, falls through the default
     * into case 5 and gives index 4.
     */
    private int toSwitchIndex(int settingValue) {
        switch (settingValue) {
            default:
            case 5:
                return 4;
            case 4:
                return 3;
            case 3:
                return 2;
            case 2:
                return 1;
            case 1:
                return 0;
        }
    }

    /**
     * The inverse of toSwitchIndex: indexes 0–4 map to values 1–5, and any other index falls
     * through to value 5.
     */
    private int toSettingValue(int switchIndex) {
        switch (switchIndex) // 0 1 2 3 4
        {
            default:
            case 4:
                return 5;
            case 3:
                return 4;
            case 2:
                return 3;
            case 1:
                return 2;
            case 0:
                return 1;
        }
    }

}
