/*
 * Shows a knob page that sets regeneration strength to one of five values from LEVEL_VALUES, with
 * a mask view drawn in proportion to the knob. Instead of discrete positions, the listener reacts
 * to committed angles. The angle as a fraction of the knob range is bucketed into a level, whose
 * value is stored as pending and sent to the host, and reaching the start sends the lowest value.
 * createView and onRefresh go the other way, turning the pending value into a fraction for the
 * knob and the mask. The view is built once and cached until releaseView.
 */
package com.galmetia.smartclient.setup.tuner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.KnobSelector;
import com.galmetia.smartclient.control.RegenMask;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.TrackHelper;
import app.log.AppLog;

public class TunerPowerRegenPage extends TunerPage {
    /**
     * The value stored and sent for each level from 0 to 4. levelFromPercent picks the index, and
     * percentFromValue maps each value back to the center fraction of its level.
     */
    private static int[] LEVEL_VALUES = {
            1, 7, 10, 12, 15
    };
    private ViewGroup rootView;
    private ScooterSettings.IntSetting setting;
    private KnobSelector knobSelector;


    /**
     * Buckets are 0.25 wide and centered on 0, 0.25, 0.5, 0.75 and 1. For example, 0.6 falls in
     * [0.375, 0.625) and gives level 2; anything below 0.125, negatives included, gives 0, and
     * 0.875 or more gives 4.
     */
    private int levelFromPercent(float percent)
    {
        AppLog.debugTagged("TunerPowerRegen", "getLevelFromPercent " + percent);

        int level;

        if( percent < 0.125f )
            level = 0;
        else if( percent >= 0.125f && percent < 0.375f )
            level = 1;
        else if( percent >= 0.375f && percent < 0.625f )
            level = 2;
        else if( percent >= 0.625f && percent < 0.875f )
            level = 3;
        else
            level = 4;

        return level;
    }

    /**
     * Returns the center fraction of each level, so 12 gives 0.75, which levelFromPercent turns
     * back into level 3. Both 5 and 7 give 0.25, and any value not listed gives 0.
     */
    private float percentFromValue(int value) {
        AppLog.debugTagged("TunerPowerRegen", "getPercentFromValue " + value);

        float percent;
        switch (value) {
            case 1:
                percent = 0.0f;
                break;

            case 5:
            case 7:
                percent = 0.25f;
                break;

            case 10:
                percent = 0.5f;
                break;

            case 12:
                percent = 0.75f;
                break;

            case 15:
                percent = 1.0f;
                break;

            default:
                percent = 0.0f;
                break;
        }

        return percent;
    }

    public TunerPowerRegenPage(TunerPageHost host) {
        super(host);
    }

    @Override
    public int getPageId() {
        return R.id.power_regen;
    }

    @Override
    public boolean canShow(int modesetting) {
        return true;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide()
    {

    }

    @Override
    public View createView(ViewGroup parent) {
        // Builds the view once; later calls return the cached rootView until releaseView sets it
        // to null.
        if (rootView == null) {
            Context context = AppConfig.getInstance().getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup) inflater.inflate(
                    R.layout.tuner_2_switch_layout_power_regen,
                    parent, false);

            FlatButton titleView = rootView.findViewById(R.id.title);
            titleView.setText(R.string.setup_power_regen_title);

            ImageView icon = rootView.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.icon_indicator_m_regen);

            FlatButton message = rootView.findViewById(R.id.message);
            message.setText(R.string.setup_power_regen_description);

            RegenMask regenMask = rootView.findViewById(R.id.regin_mask);
            regenMask.setStart(200);

            // setting stays null when the host has no settings; the knob then starts at 0, and
            // commits are sent but not stored.
            ScooterSettings vehicleSettings = getHost().getVehicleSettings();
            if( vehicleSettings != null )
                setting = vehicleSettings.getSetting12();

            knobSelector = rootView.findViewById(R.id.knob_selector);
            knobSelector.setListener(new KnobSelector.Listener() {
                @Override
                public void onAngleCommitted(int angle) {
                    // The fraction of the knob's travel. For example, angle 60 over a range of 100
                    // gives 0.6, then level 2 and value 10.
                    float percent = (float) angle / knobSelector.getRange();
                    int level = levelFromPercent(percent);

                    // show warning dialog if necessary
                    if( level == 4 )
                        DialogHelper.showPowerRegenWarningDialog(
                                (FragmentActivity)getHost().getHostActivity());

                    int settingValue = LEVEL_VALUES[level];
                    // The mask follows the raw fraction, not the level's center, so a commit at
                    // 0.6 draws 84, while a later refresh for the same value 10 draws 70.
                    regenMask.setRange((int) (percent * 140.0f));

                    if (setting != null) setting.setPendingValue(settingValue);

                    getHost().sendCommand(getPageId(), 0, settingValue);
                }

                @Override
                public void onAngleChanged(int angle) {

                }

                @Override
                public void onStartReached() {
                    // Reaching the start skips the angle buckets and always sends the lowest value
                    // with an empty mask.
                    int settingValue = LEVEL_VALUES[0]; // 1
                    regenMask.setRange(0);
                    if (setting != null) setting.setPendingValue(settingValue);

                    getHost().sendCommand(getPageId(), 0, settingValue);
                }

                @Override
                public void onPositionChanged(int position) {

                }
            });

            // Restores the knob from the center fraction of the level, or 0 with no setting; for
            // example, pending 15 gives 1.0 and a mask range of 140.
            float percent = setting != null ? percentFromValue(setting.getPendingValue()) : 0.0f;
            knobSelector.setAnalogPercent(percent);
            regenMask.setRange((int) (percent * 140.0f));
        }

        return rootView;
    }

    @Override
    public void releaseView() {
        // Resets the knob and hides the old view before dropping rootView, so the next createView
        // builds a fresh layout and listener.
        if (knobSelector != null)
            knobSelector.reset();

        if (rootView != null)
            rootView.setVisibility(View.GONE);

        rootView = null;
    }

    @Override
    public void onResume() {
    	TrackHelper.logTrackScreen("customize_page", "regen_btn");

        // Reads the setting again on each resume; if the host returns no settings, the previous
        // setting is kept.
        ScooterSettings vehicleSettings = getHost().getVehicleSettings();
        if( vehicleSettings != null )
            setting = vehicleSettings.getSetting12();
    }

    @Override
    public void onRefresh() {
        ScooterSettings vehicleSettings = getHost().getVehicleSettings();
        if( vehicleSettings != null )
            setting = vehicleSettings.getSetting12();

        if (rootView != null) {
            RegenMask regenMask = rootView.findViewById(R.id.regin_mask);
            // This local shadows the knobSelector field and is found again through rootView, which
            // is the same view the field was taken from in createView.
            KnobSelector knobSelector = rootView.findViewById(R.id.knob_selector);

            // Moves the knob and mask to the center fraction of the stored value, so a committed
            // angle snaps to its level on refresh.
            float percent = setting != null ? percentFromValue(setting.getPendingValue()) : 0.0f;
            knobSelector.setAnalogPercent(percent);
            regenMask.setRange((int) (percent * 140.0f));
        }
    }
}
