/*
 * Drives two vehicle settings, proximity mode from getSetting25 and RSSI level from getSetting26,
 * through an analog knob, a regen mask arc and a checkbox. Releasing the knob converts its angle
 * to a fraction of the knob's range and then to a level. Angle zero or reaching the start turns
 * the mode off, and a turn while off stores mode and level together. Every user action, when the
 * vehicle is not in an unlocked connection, shows a toast instead of storing anything. Knob and
 * checkbox actions end in onRefresh, which reloads both settings and redraws knob, mask and
 * checkbox from the pending values.
 */
package com.galmetia.smartclient.setup.tuner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.KnobSelector;
import com.galmetia.smartclient.control.RegenMask;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;

import app.log.AppLog;

public class ProximityEnhanceTuner extends TunerPage {

    /** 點 checkbox 或將旋鈕轉至0時，回傳的訊息 */
    private static final int CMD_TURN_OFF = 0;
    /** 將旋鈕轉至非0時, 回傳的訊息 */
    private static final int CMD_SET_RSSI = 1;
    /** 將旋鈕轉至非0時, 回傳的訊息 */
    private static final int CMD_TURN_ON = 2;
    /** ROOT VIEW */
    private ViewGroup rootView;

    /** 旋鈕 */
    private KnobSelector selector;

    /** 提示訊息 toast */
    private Toast toast;

    /** 屬性 proximity 模式 */
    private ScooterSettings.IntSetting modeSetting;

    /** 屬性  proximity 靈敏度 */
    private ScooterSettings.IntSetting rssiSetting;

    /**
     * @param host 此 tuner 頁面的呼叫者
     */
    public ProximityEnhanceTuner(TunerPageHost host) {
        super(host);
    }

    /** 設定 proximity 模式, 並通知 host*/
    private void setMode(int mode) {
        AppLog.debugTagged("TunerProximity", "set Proximity mode " + mode);
        if (modeSetting != null) {
            modeSetting.setPendingValue(mode);
        }
        // The action code here is CMD_TURN_OFF for every mode, so modes 0, 1 and 2 all reach the
        // host under that code, with the mode as the value.
        getHost().sendCommand(getPageId(), CMD_TURN_OFF, mode);

    }

    /**
     * Both setting objects are fetched again on each call so the fields follow the host's current
     * ones. When the host has no settings, the previous objects are kept.
     */
    private void loadSettings() {
        final ScooterSettings settings = getHost().getVehicleSettings();
            if (settings != null) {
                rssiSetting = settings.getSetting26();
                modeSetting = settings.getSetting25();
                AppLog.debugTagged("TunerProximity", "updateSettings Proximity mode : " + modeSetting.getPendingValue()  + "," +  modeSetting.getValueTime());
                AppLog.debugTagged("TunerProximity", "updateSettings Proximity rssi : " + rssiSetting.getPendingValue() + "," + rssiSetting.getValueTime());
            }
    }

    private float getPercent(){
        float result = 0;
        // Mode 0 means off and puts the knob at its start, whatever level is stored.
        if(getMode()==0){
            result = 0;
        }else{
            result = percentFromValue(getRssiLevel());
        }
        return result;
    }

    private int levelFromPercent(float percentage) {
        // level = (1-percentage)*12
        int result = 0;
        // The level is (1 - percentage) * 12, truncated, so a larger turn gives a smaller level.
        // For example, 0.5 gives 6, and 0.01 gives 11.88, which becomes 11.
        final float rawRawResult = (1F - percentage) * 12F;
        AppLog.debugTagged("TunerProximity", "getLevelFromPercent input  : " + percentage );
        AppLog.debugTagged("TunerProximity", "getLevelFromPercent result : " + rawRawResult);
        AppLog.debugTagged("TunerProximity", "getLevelFromPercent round value : " + Math.round(rawRawResult));
        result = (int)rawRawResult;
        AppLog.debugTagged("TunerProximity", "getLevelFromPercent result : " + result);
        //數值介於 0 與 1 之間時 (轉至極限非零的數值)，level 設為 1
        if(rawRawResult<1&&rawRawResult*12>=0){
            result = 1;
        }
        return result;
    }

    private float percentFromValue(int rssi) {
        AppLog.debugTagged("TunerProximity", "getPercentFromValue input : "  + rssi);
        float gap =0F;
        float percentage = 0F;
        // The gap depends on the level. Level 6 gives 6 * 0.0834 = 0.5004, level 5 gives 7 *
        // 0.0784 = 0.5488, level 11 gives 0.0884 and level 12 gives 0.
        if(rssi==6){
            gap = 0.0834F;
        }else if (rssi >6){
            gap = 0.08840001F;
        }else{
            gap = 0.0784F;
        }
        // Level 1 is pinned to a full turn instead of 11 * 0.0784.
        if(rssi==1) {
            percentage = 1F;
        }else{
            percentage = ( 12 - rssi) * gap;
        }
        AppLog.debugTagged("TunerProximity", "getPercentFromValue result : " + percentage );
        return percentage;
    }

    private int getMode() {

        // Without a mode setting, mode 1 is assumed. getRssiLevel likewise assumes level 6, which
        // percentFromValue places at about half a turn.
        int mode = modeSetting != null ? modeSetting.getPendingValue() : 1;
        AppLog.debugTagged("TunerProximity","current Proximity mode is " + mode);
        return mode;
    }

    private int getRssiLevel() {

        int level = rssiSetting != null ? rssiSetting.getPendingValue() : 6;
        AppLog.debugTagged("TunerProximity","current rssi level is " + level);
        return level;
    }

    private boolean isDisconnected() {
        // Changes are accepted only while the service reports an unlocked connection.
        return !ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
    }

    private void showBtError() {
        // Cancelling the previous toast stops repeated attempts from stacking several messages.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(AppConfig.getInstance().getContext(), R.string.efficiency_control_setting_bt_disconnected_error_msg, Toast.LENGTH_LONG);
        toast.show();
    }

    private void turnOff(RegenMask mask) {
        AppLog.debugTagged("TunerProximity", "turn Proximity Off");
        // The mask is cleared at once, before onRefresh recomputes it from the stored mode.
        mask.setRange(0);
        setMode(0);
    }

    private void turnOn(int rssiLevel) {
        AppLog.debugTagged("TunerProximity", "turn Proximity On rssi level is " + rssiLevel);
        // Mode 1 and the level are stored together and sent as a single CMD_TURN_ON carrying the
        // level. This is how a turn from off both enables and tunes.
        modeSetting.setPendingValue(1);
        rssiSetting.setPendingValue(rssiLevel);
        getHost().sendCommand(getPageId(), CMD_TURN_ON, rssiLevel);
    }

    /** 設定 rssi level, 並通知 host */
    private void setRssiLevel(int level) {
        AppLog.debugTagged("TunerProximity", "set Proximity rssi level to " + getRssiLevel());

        if (rssiSetting != null) {
            rssiSetting.setPendingValue(level);
        }
        getHost().sendCommand(getPageId(), CMD_SET_RSSI, level);

    }



    private void onCheckClicked(CheckBox check, View view) {

        if (isDisconnected()) {
            showBtError();
            return;
        }

        // isChecked already reflects the click, so checking stores mode 1 and unchecking stores
        // mode 2. onRefresh then redraws from the stored mode.
        setMode(check.isChecked() ? 1 : 2);
        onRefresh();
    }

    /** 更新旋鈕及 regen mask */
    private void updateViews(float percentage) {
        if (rootView == null) {
            return;
        }
        updateRegenMask(percentage);
        updateKnob(percentage);
    }

    private void updateKnob(float percentage) {
        final KnobSelector float_knob = (KnobSelector) rootView.findViewById(R.id.knob_selector);
        float_knob.setAnalogPercent(percentage);
    }

    private void updateRegenMask(float percentage) {

        RegenMask regenMask = (RegenMask) rootView.findViewById(R.id.regin_mask);
        int START_ANGLE = 200;
        int END_ANGLE = 340;
        // The range is the 140-degree span from 200 to 340 scaled by the percentage and truncated;
        // 0.5004 gives 70.
        regenMask.setRange((int) ((END_ANGLE - START_ANGLE) * percentage));
    }
    private void updateCheckBox() {
        if (rootView == null) {
            return;
        }
        final CheckBox check = (CheckBox) rootView.findViewById(R.id.checkbox);
        int level = getMode();
        // The box is checked only in mode 1 and cannot be clicked in mode 0, so it toggles between
        // 1 and 2 only while proximity is on.
        check.setChecked(level == 1);
        check.setClickable(level == 0 ? false : true);
    }

    /** create view */
    @Override
    public View createView(ViewGroup rootRef) {
        AppLog.debugTagged("TunerProximity", "getView");


        if (rootView == null) {
            // 取得 rootView
            LayoutInflater li = (LayoutInflater) AppConfig.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup) li.inflate(R.layout.tuner_2_switch_layout_proximity, rootRef, false);


            FlatButton title = (FlatButton) rootView.findViewById(R.id.title);
            title.setText(R.string.proximity_enhancement_setttings_title);

            ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.icon_indicator_m_regen);

            FlatButton message = (FlatButton) rootView.findViewById(R.id.message);
            message.setText(R.string.proximity_enhancement_setttings_description);
            final CheckBox check = (CheckBox) rootView.findViewById(R.id.checkbox);
            //click事件
            check.setOnClickListener(view -> onCheckClicked(check, view));

            final RegenMask regenMask = (RegenMask) rootView.findViewById(R.id.regin_mask);
            // The start angle matches START_ANGLE in updateRegenMask, so the range computed there
            // is measured from here.
            regenMask.setStart(200);

            selector = (KnobSelector) rootView.findViewById(R.id.knob_selector);
            selector.setListener(new KnobSelector.Listener() {
                @Override
                public void onAngleCommitted(int angle) {
                    AppLog.debugTagged("TunerProximity", "onAnalogAngleUp");

                    // This runs when the knob is released. Every branch ends in onRefresh, so
                    // after a disconnected attempt the knob returns to the stored value.
                    if (isDisconnected()) {
                        showBtError();
                    } else if (angle == 0) {
                        //關閉 proximity
                        turnOff(regenMask);
                    } else {

                        //level是手指放上去當下每個格值的變量，設定rssi時才有差。
                        float percentage = ((float)angle / selector.getRange());
                        // The angle is divided by the knob's range; half the range gives 0.5 and
                        // level 6.
                        int level = levelFromPercent(percentage);

                        // From off, mode and level must be set together; when already on, only the
                        // level is sent.
                        if (getMode() == 0) {
                            //關閉狀態為要將rssi模式與rssi value一口氣設定
                            turnOn(level);
                        } else {
                            setRssiLevel(level);
                        }
                    }
                    //更新畫面
                    onRefresh();
                }

                @Override
                public void onStartReached() {
                    AppLog.debugTagged("TunerProximity", "onAnalogOff");

                    // Reaching the start is treated as off, subject to the same connection check.
                    if (isDisconnected()) {
                        showBtError();
                    } else {
                        turnOff(regenMask);
                    }

                    onRefresh();
                }

                @Override
                public void onAngleChanged(int angle) {
                    // not used
                }

                @Override
                public void onPositionChanged(int newPos) {
                    // not used
                }
            });

            // This is the first draw from the stored settings, after the listeners are wired.
            onRefresh();
        }

        return rootView;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void releaseView() {
        // The knob is reset and the view reference dropped, so the next createView inflates and
        // wires a fresh layout. The setting fields are kept.
        if(selector!=null){
            selector.reset();
        }
        if(rootView!= null){
            rootView.setVisibility(View.GONE);
        }

        rootView = null;
    }

    @Override
    public void onResume() {
        // Resuming reloads both settings and redraws the view, not only the setting references.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        AppLog.debugTagged("TunerProximity", "update");
        loadSettings();

        if (rootView != null) {
            // The knob and the mask take the same percentage, so both show the stored level.
            updateViews(getPercent()); //當下rssi決定旋鈕位置
            updateCheckBox(); //更新模式
        }
    }

    /**
     * 回傳此 tuner 頁面的 id，代表此頁面的功能是什麼
     */
    @Override
    public int getPageId() {
        return R.id.proximity;
    }

    /**
     * 判定此tuner是否顯示。
     */
    @Override
    public boolean canShow(int view_Category) {
        return true;
    }
}
