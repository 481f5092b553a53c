/*
 * Lets the rider set one tire-pressure value for either the front or the rear tire, chosen at
 * construction, with a rotary knob and plus/minus buttons. Values are kept in tenths: initRange
 * multiplies the TpmsInfo setup range by 10 into minValue and maxValue, and computeSlope maps that
 * span onto a 0–1 knob fraction. A knob commit or a button tap goes through applyValue, which
 * clamps the value, writes this tire's slot (0 front, 1 rear) of setting21's pending array and
 * sends the array through the host. refreshControls then redraws the knob and the center label
 * from that same array. Changes are refused with a toast when there is no unlocked Bluetooth
 * connection.
 */
package com.galmetia.smartclient.setup.tuner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.KnobSelector;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.data.scooters.tpms.TpmsInfo;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.pair.IntPair;
import com.galmetia.smartclient.util.TrackHelper;
import app.log.AppLog;

public class SilentTuner extends TunerPage {
    private static final String TAG = "y";
    /**
     * Picks the array slot, the page id and the title and description resources.
     */
    private boolean rear;
    private ViewGroup root;
    /**
     * Knob fraction per value unit, times 100; a range of 200..400 gives 0.5.
     */
    private float slope;
    private KnobSelector knobSelector;

    /**
     * These defaults are replaced by initRange before the constructor returns.
     */
    private int maxValue = 400;
    private int minValue = 200;
    /**
     * Stays null until loadSetting finds host settings; currentValue falls back to defaultValue
     * meanwhile.
     */
    private ScooterSettings.IntArraySetting setting;
    private TpmsInfo tpmsInfo;
    private Toast toast;

    public SilentTuner(TunerPageHost host, boolean isRear) {
        super(host);
        rear = isRear;
        // The scooter's TPMS data is read once here; the range and description text both come from
        // this snapshot.
        tpmsInfo = ScooterFactory.getScooter().getTpmsInfo();

        AppLog.debug("[TPMS] " + (isRear ? "Rear" : "Front") + " Tire");
        AppLog.debug("[TPMS] TpmsInfo Inflating Suggestion Front" + tpmsInfo.getFrontInflatingSuggestionValue());
        AppLog.debug("[TPMS] TpmsInfo Inflating Suggestion Rear" + tpmsInfo.getRearInflatingSuggestionValue());
        AppLog.debug("[TPMS] TpmsInfo Warning Suggestion Front" + tpmsInfo.getFrontWarningSuggestionValue());
        AppLog.debug("[TPMS] TpmsInfo Warning Suggestion Rear" + tpmsInfo.getRearWarningSuggestionValue());

        // Runs after tpmsInfo is assigned because it reads the setup range from it.
        initRange();
    }

    @Override
    public int getPageId() {
        return rear ? R.id.rear_tpms : R.id.front_tpms;
    }

    @Override
    public View createView(final ViewGroup parent) {
        // The view is built once and cached until releaseView clears root.
        if (root == null) {
            root = (ViewGroup) ((LayoutInflater) AppConfig.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.tuner_5_switch_layout, parent, false);
            FlatButton title = root.findViewById(R.id.title);
            FlatButton valueSwitch = root.findViewById(R.id.message);
            ImageView icon = root.findViewById(R.id.icon);
            FlatButton switch5 = root.findViewById(R.id.switch5);
            FlatButton switch1 = root.findViewById(R.id.switch1);
            FlatButton centerSwitch = root.findViewById(R.id.switch3);

            centerSwitch.setTextColor(root.getResources().getColor(CustomizeMgr.getInstance().getFooterBgNegativeColorRes()));


            knobSelector = root.findViewById(R.id.knob_selector);
            knobSelector.setSwitchCount(0);
            knobSelector.setRange(-65, 65);

            title.setText(getTitleRes());
            valueSwitch.setText(getDescriptionText());
            icon.setImageResource(R.drawable.icon_indicator_m_tire);

            switch5.setText("");
            switch5.setBackground(root.getResources().getDrawable(R.drawable.setup_tpms_plus));
            switch1.setText(null);
            switch1.setBackground(root.getResources().getDrawable(R.drawable.setup_tpms_minus));

            // Set up touch area.
            expandTouchArea(switch1, 50, 50, 200, 0);
            // Argument order is top, bottom, right, left, so the minus button grows 200 px to its
            // right and the plus button 200 px to its left, toward the center label.
            expandTouchArea(switch5, 50, 50, 0, 200);

            switch1.setOnClickListener(v -> onSwitchClick(v));
            switch5.setOnClickListener(v -> onSwitchClick(v));

            // Loaded before refreshControls below so the knob starts at the stored pending value.
            loadSetting();
            knobSelector.setListener(new KnobSelector.Listener() {
                @Override
                public void onStartReached() {

                }

                @Override
                public void onAngleChanged(int angle) {

                }

                @Override
                public void onAngleCommitted(int angle) {

                    // refreshControls moves the knob back to the stored value, so it does not rest
                    // on a position that was never sent.
                    if (isBtDisconnected()) {
                        showDisconnectedToast();
                        refreshControls();
                    } else {
                        // Converts the angle into the fraction that positionToValue expects.
                        float fraction = knobSelector.positionToFraction(angle);
                        AppLog.debug("[TPMS]:" + angle + ", value <" + positionToValue(fraction) + ">");
                        applyValue(positionToValue(fraction));
                    }
                }

                @Override
                public void onPositionChanged(int position) {
                    AppLog.debugTagged(TAG, "onSwitchSelected : " + position);
                }
            });

            refreshControls();
        }

        return root;
    }

    @Override
    public void releaseView() {
        if (knobSelector != null) {
            knobSelector.reset();
        }
        if (root != null) {
            root.setVisibility(View.GONE);
        }
        // knobSelector keeps its reference, but refreshControls does nothing until createView
        // rebuilds root.
        root = null;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onResume() {
        TrackHelper.logTrackScreen("customize_page", rear ? "tpms_rear_btn" : "tpms_front_btn");
        // Reloads the setting without redrawing; onRefresh does both.
        loadSetting();
    }

    @Override
    public void onRefresh() {
        loadSetting();
        refreshControls();
    }

    private void onSwitchClick(View v) {
        if (isBtDisconnected()) {
            showDisconnectedToast();
            return;
        }
        int current = currentValue();
        switch (v.getId()) {
            case R.id.switch1:
                // A step of 10 tenths is one displayed unit; applyValue clamps the result to the
                // range.
                applyValue(current + -1 * 10);
                break;
            case R.id.switch5:
                applyValue(current + 10);
                break;
            default:
                applyValue(current);
                break;
        }
    }

    private int positionToValue(float pos) {
        AppLog.debug("[TPMS] positionToValue tan=>" + slope);
        AppLog.debug("[TPMS] positionToValue pos:" + pos);
        AppLog.debug("[TPMS] positionToValue pos:" + ((pos * 100.0f) / slope + minValue));
        // The cast truncates before rounding: with slope 0.5 and min 200, pos 0.437 gives 87.4,
        // then 87, then 8.7 rounds to 9, so 90 + 200 = 290.
        int value = (int) ((pos * 100.0f) / slope);
        value = Math.round((float) value / 10) * 10 + minValue;
        return value;
    }

    private float valueToPosition(int value) {
        AppLog.debug("[TPMS] valueToPosition tan=>" + slope);
        AppLog.debug("[TPMS] valueToPosition val:" + value);
        AppLog.debug("[TPMS] valueToPosition val:" + ((value - minValue) * slope / 100.0f));
        // Inverse of positionToValue: 300 with min 200 and slope 0.5 gives 100 * 0.5 / 100 = 0.5.
        return (value - minValue) * slope / 100.0f;
    }

    private void applyValue(int value) {
        if (value > maxValue) {
            value = maxValue;
        }
        if (value < minValue) {
            value = minValue;
        }

        // The whole array is sent, so the other tire's value goes along unchanged.
        int[] arr = setting.getPendingValues();
        arr[rear ? 1 : 0] = value;
        setting.setPendingValues(arr);
        getHost().sendCommand(getPageId(), 0, arr);
        refreshControls();
    }

    private int defaultValue() {
        // A suggestion of 30 becomes 300, which the center label shows as "30".
        return (int) ((rear ? tpmsInfo.getRearWarningSuggestionValue() : tpmsInfo.getFrontWarningSuggestionValue()) * 10f);
    }

    private int currentValue() {
        return setting != null ? setting.getPendingValues()[rear ? 1 : 0] : defaultValue();
    }

    private void expandTouchArea(final View targetView, final int top, final int bottom, final int right, final int left) {
        final View parentView = (View) targetView.getParent();
        // Posting defers the delegate setup until the parent's message queue runs it.
        parentView.post(() -> {
            Rect rect = new Rect();
            rect.top -= top;
            rect.bottom += bottom;
            rect.left -= left;
            rect.right += right;
            parentView.setTouchDelegate(new TouchDelegate(rect, targetView));
        });
    }

    private String getDescriptionText() {
        Resources res = AppConfig.getInstance().getContext().getResources();

        AppLog.debugTagged(TAG, "ScooterFactory.getScooter().isEnhancedTpmsRangeSupported() : " + ScooterFactory.getScooter().isEnhancedTpmsRangeSupported());

        // Only scooters with the enhanced range get the per-tire text filled with the inflating
        // and warning suggestions, each truncated to an int.
        if (!ScooterFactory.getScooter().isEnhancedTpmsRangeSupported()) {
            return (res.getString(R.string.setup_general_tpms_description));
        } else {

            return res.getString(getDescriptionRes(),
                    String.valueOf((int) (rear ? tpmsInfo.getRearInflatingSuggestionValue() : tpmsInfo.getFrontInflatingSuggestionValue())),
                    String.valueOf((int) (rear ? tpmsInfo.getRearWarningSuggestionValue() : tpmsInfo.getFrontWarningSuggestionValue())));

        }

    }

    private int getDescriptionRes() {
        return rear ? R.string.setup_rear_tpms_description : R.string.setup_front_tpms_description;
    }

    private int getTitleRes() {
        return rear ? R.string.setup_rear_tpms_title : R.string.setup_front_tpms_title;
    }

    private void refreshControls() {
        if (root == null || knobSelector == null)
            return;

        int current = currentValue();
        ((FlatButton) root.findViewById(R.id.switch3)).setText(String.valueOf(current / 10));
        knobSelector.setAnalogPercent(valueToPosition(current));
    }

    private void loadSetting() {
        ScooterSettings settings = getHost().getVehicleSettings();
        if (settings != null) {
            // When the host has no settings, the previous setting is kept.
            setting = settings.getSetting21();
        }
    }

    private boolean isBtDisconnected() {
        return !ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
    }

    private void showDisconnectedToast() {
        // Cancelling the previous toast keeps repeated taps from stacking messages.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(AppConfig.getInstance().getContext(), R.string.efficiency_control_setting_bt_disconnected_error_msg, Toast.LENGTH_LONG);
        toast.show();
    }

    private void initRange() {
        IntPair mRange;
        if (rear) {
            mRange = tpmsInfo.getRearSetupRange();
        } else {
            mRange = tpmsInfo.getFrontSetupRange();
        }

        // setRange takes the high bound first: the pair's second element (its upper bound) becomes
        // maxValue and the first minValue, each times 10.
        setRange(mRange.getSecond() * 10, mRange.getFirst() * 10);
        AppLog.debug("[TPMS] Range [" + minValue + ", " + maxValue + "]");
        computeSlope();
        AppLog.debug("[TPMS] tan=>" + slope);
    }

    public void setRange(int high, int low) {
        maxValue = high;
        minValue = low;
        computeSlope();
    }

    public void computeSlope() {
        // When maxValue equals minValue, the double division yields infinity.
        slope = (float) (100.0 / ((double) maxValue - minValue));
    }
}
