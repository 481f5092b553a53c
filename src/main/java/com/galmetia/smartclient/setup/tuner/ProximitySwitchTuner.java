/*
 * Shows an off/on knob for the mode setting from getSetting25 and stores the chosen position
 * directly as its pending value, 0 for off and 1 for on. A turn is accepted only while the service
 * reports an unlocked connection. Otherwise a toast is shown and keepCurrent moves the knob back.
 * An accepted turn greys the old label, records the position, writes the setting, sends a command
 * to the host and blinks the new label. createView builds everything once and seeds the knob from
 * the stored value, and onRefresh re-reads the setting and re-highlights the selected label. Both
 * rely on the colours and buttons that createView sets.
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

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.KnobSelector;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;

import app.log.AppLog;

import java.lang.ref.WeakReference;

public class ProximitySwitchTuner extends TunerPage {
    /** 滑鈕文字 [熄滅, 點亮]*/
    private static final int[] SWITCH_LABELS = new int[] {
            R.string.setup_off,
            R.string.setup_on};


    /** 旋轉滑鈕選項文字動畫*/
    private class SwitchBlinkAnimation implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        /** 此動畫物件所代表的按鈕位置*/
        private int position;
        /** 按鈕 view*/
        private WeakReference<FlatButton> viewRef;
        /** 動畫*/
        private ValueAnimator animator;

        /**
         * 文字閃爍動畫
         * @param position 位置
         */
        public SwitchBlinkAnimation(int position) {
            this.position = position;
            // A weak reference lets the button be collected while a blink is pending, and each
            // callback checks for that before touching it.
            viewRef = new WeakReference<FlatButton>(switchButtons[position]);

            // 設定文字閃爍動畫
            animator = ValueAnimator.ofInt(255, 60, 255, 60, 255);
            // Alpha steps 255, 60, 255, 60, 255 over 520 ms, giving two dips and ending fully
            // opaque.
            animator.addUpdateListener(this);
            animator.addListener(this);
            animator.setDuration(520);
        }

        /** 停止動畫 */
        public void cancel() {
            animator.cancel();
        }

        /** 開始動畫 */
        public void start() {
            animator.start();
        }

        /** 此動畫被取消 */
        @Override
        public void onAnimationCancel(Animator animation) {
            FlatButton view = viewRef.get();
            if (view == null) return;

            // This fires when startBlink replaces a running blink, dropping the old label to
            // inactive immediately.
            view.setTextColor(inactiveColor);
        }

        /** 動畫結束*/
        @Override
        public void onAnimationEnd(Animator animation) {
            /* 將動畫過程的顏色重設 */
            handler.removeCallbacks(postRunnable);
            // Only one restore per animation is ever pending, because the runnable is removed
            // before it is posted again; it fires 260 ms after the end.
            handler.postDelayed(postRunnable, 260);
        }

        /* 動畫結束執行之 Runnable*/
        private Runnable postRunnable = new Runnable() {
            @Override
            public void run() {
                FlatButton view = viewRef.get();
                if (view == null) return;

                // The knob is compared at run time. A label the user has already turned away from
                // stays inactive, so at most one label ends lit.
                if (selector.getPosition() == position) {
                    // 還是在同一個位置，使用點亮的顏色
                    view.setTextColor(activeColor);
                } else {
                    // 已經跑到另一個位置了，此頁面位置恢復顏色點滅
                    view.setTextColor(inactiveColor);
                }
            }
        };

        /** 動畫開始 */
        @Override
        public void onAnimationStart(Animator animation) {
            FlatButton view = viewRef.get();
            if (view == null) return;

            // The blink dims the inactive colour; the update callback changes only its alpha.
            view.setTextColor(inactiveColor);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            FlatButton view = viewRef.get();
            if (view == null) return;

            // The animated value replaces the alpha of the button's current colours; at 60 the
            // label is about a quarter opaque.
            view.setTextColor(view.getTextColors().withAlpha((Integer)animation.getAnimatedValue()));
        }

        @Override public void onAnimationRepeat(Animator animation) {    }
    }


    /** ROOT VIEW */
    private ViewGroup rootView;

    /** 執行緒handler */
    private Handler handler = new Handler(Looper.getMainLooper());

    /** 狀態 (position) */
    private int position;

    /** 選項的vview */
    private FlatButton[] switchButtons;

    /** 點亮的顏色 */
    private int activeColor;

    /** 點滅的顏色 */
    private int inactiveColor;


    /** 屬性 */
    private ScooterSettings.IntSetting setting;

    /** 旋鈕 */
    private KnobSelector selector;

    /** 提示訊息 toast */
    private Toast toast;

    /** 旋鈕放開時的動畫*/
    private SwitchBlinkAnimation blinkAnimation;

    /**
     *  @param host 此 tuner 頁面的呼叫者
     */
    public ProximitySwitchTuner(TunerPageHost host) {
        super(host);
    }

    /** 開始閃爍動畫*/
    private void startBlink(int newPos) {
        // Cancelling also triggers the old animation's end callback, so its delayed restore still
        // runs and leaves that label inactive.
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }

        blinkAnimation = new SwitchBlinkAnimation(newPos);
        blinkAnimation.start();
    }

    /** 將按鈕的選項位置設定更新至 attr */
    private void applySetting(int pos) {
        if (setting == null) {
            AppLog.error("Proximity updateProximitySetting: setting is null pos=" + pos);
            return;
        }
        // Position and stored value are equal here; positions other than 0 and 1 are logged and
        // the setting is left as it was.
        if(pos==0){
            setting.setPendingValue(0);
        }else if (pos==1){
            setting.setPendingValue(1);
        }else{
            AppLog.error("Proximity updateProximitySetting pos value is fail pos=" + pos);
        }

    }
    /** 將按鈕的選項設定*/
    private void updateSelector(int val) {
        if (selector == null) {
            AppLog.error("Proximity updateProximitySetting: selector is null val=" + val);
            return;
        }
        // Any stored value other than 0 and 1, for example a mode 2, is logged and leaves both the
        // knob and position where they were.
        if(val==0){
            selector.setPosition(0);
            this.position = 0;
        }else if (val==1){
            selector.setPosition(1);
            this.position = 1;
        }else{
            AppLog.error("Proximity updateProximityTuner pos value is fail val=" + val);
        }
    }

    /** create view */
    @Override
    public View createView(ViewGroup rootRef) {
        // The view is inflated only once; later calls return the cached instance.
        if (rootView == null) {
            // 取得 rootView
            final Context context = AppConfig.getInstance().getContext();
            LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup)li.inflate(R.layout.tuner_2_switch_layout, rootRef, false);

            // 設定 title 與 message
            FlatButton title = (FlatButton)rootView.findViewById(R.id.title);
            title.setText(R.string.proximity_setttings_title);
            ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.icon_indicator_m_lock);
            FlatButton message = (FlatButton)rootView.findViewById(R.id.message);
            message.setText(R.string.proximity_setttings_description);
            // 抓取 switch buttons
            Resources res = context.getResources();
            switchButtons = new FlatButton[SWITCH_LABELS.length];
            for (int i = 0; i < switchButtons.length; i++) {
                // The ids named switch1 and switch2 pair with the two labels by index, and an
                // unresolved name leaves its slot null.
                final int id = res.getIdentifier("switch" + (i + 1), "id", context.getPackageName());
                if (id != 0) {
                    switchButtons[i] = (FlatButton)rootView.findViewById(id);
                    switchButtons[i].setText(SWITCH_LABELS[i]);
                }
            }


            // With no host settings, setting stays null, seeding is skipped and position stays 0.
            ScooterSettings settings = getHost().getVehicleSettings();
            if (settings != null) {
                // 設定滑鈕屬性的參考
                this.setting = settings.getSetting25();
            };

            // 設定旋鈕
            selector = (KnobSelector) rootView.findViewById(R.id.knob_selector);
            selector.setSwitchCount(SWITCH_LABELS.length);

            selector.setListener(new KnobSelector.Listener() {
                @Override
                public void onPositionChanged(int newPos) {
                    // Re-reporting the current position neither sends a command nor starts a
                    // blink.
                    if (newPos == position) {
                        AppLog.debug("Proximity onSwitchSelected: skip (position is same) pos=" +
                                newPos + ", current=" + position);
                        return;
                    }


                    // 必須連線狀態下才能設定
                    if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
                        AppLog.debug("Proximity onSwitchSelected: skip (isScooterUnlockedConnect is false)");
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(context, R.string.efficiency_control_setting_bt_disconnected_error_msg, Toast.LENGTH_LONG);
                        toast.show();
                        // position has not been changed yet, so keepCurrent puts the knob back on
                        // the last accepted position.
                        keepCurrent();
                        return;
                    }

                    // 將 position 的按鈕顏色做變動
                    switchButtons[position].setTextColor(inactiveColor);

                    // 儲存現在的位置設定值
                    position = newPos;

                    // 更新 setting 的參數
                    applySetting(newPos);

                    // The command carries action 0 and the new position, which here equals the
                    // stored value.
                    getHost().sendCommand(getPageId(), 0, newPos);


                    // 顯示動畫
                    startBlink(newPos);
                }

                // 不做動作
                @Override public void onAngleChanged(int angle) {;}
                @Override public void onAngleCommitted(int angle) {;}

                // 忽略不做動作
                @Override public void onStartReached() { ; }
            });


            //放入先設定好的值
            if (setting != null) updateSelector(setting.getPendingValue());

            // 設定顏色
            activeColor = res.getColor(R.color.footer_background_negative);
            inactiveColor = res.getColor(R.color.dark_grey);
            switchButtons[position].setTextColor(activeColor);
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
    }

    @Override
    public void onResume() {
        // 更新設定值
        ScooterSettings settings = getHost().getVehicleSettings();
        if (settings != null) {
            // Resuming only refreshes the setting reference; the knob is moved on the next
            // onRefresh.
            setting = settings.getSetting25();
        }
    }

    /**
     *  將裝置設定顯示於畫面上
     *  必須在 UI thread 執行
     */
    @Override
    public void onRefresh() {
        AppLog.debug("Proximity:update()");

        //取設定值
        ScooterSettings settings = getHost().getVehicleSettings();
        if (settings != null) {
            setting = settings.getSetting25();
        }

        // Grey the old label, let updateSelector move position, then light the new one; without
        // the first step two labels could stay lit.
        if (rootView != null) {
            // 將之前的顏色反灰
            switchButtons[position].setTextColor(inactiveColor);

            if (setting != null) updateSelector(setting.getPendingValue());
            switchButtons[position].setTextColor(activeColor);
        }
    }


    /** 將旋鈕復歸回本來位置*/
    public void keepCurrent() {
        // position still holds the last accepted choice. Reapplying it writes back the value for
        // that position and realigns the knob with it.
        AppLog.debug("Proximity keepCurrent() tid=" + Thread.currentThread().getId() + "," + position);
        applySetting(position);
        selector.setPosition(position);
    }

    /**
     *  回傳此 tuner 頁面的 id，代表此頁面的功能是什麼
     */
    @Override
    public int getPageId() {
        // This is the same id ProximityEnhanceTuner returns, so commands from both pages go to the
        // host under R.id.proximity.
        return R.id.proximity;
    }
}
