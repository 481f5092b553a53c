/*
 * Shows an off/on knob for the vehicle setting from getSetting28 and stores the chosen position as
 * its pending value, with the mapping inverted. createView builds the view once, wires the knob
 * listener and seeds the knob from the pending value. onRefresh re-reads the setting and
 * re-highlights the matching label. When the knob is turned, the listener greys the old label,
 * records the new position, writes the setting, sends a command to the host and blinks the new
 * label. The listener, the refresh and the blink runnable share position, switchButtons and the
 * two colours, and createView is the only place those colours are set.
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

import app.log.AppLog;

import java.lang.ref.WeakReference;

public class EnhanceSafetyTuner extends TunerPage {
    /** 滑鈕文字 [熄滅, 點亮]*/
    private static final int[] SWITCH_LABELS = new int[] {
            R.string.setup_off,
            R.string.setup_on};


    /** 旋轉滑鈕選項文字動畫*/
    private class EnhanceSafetyBlinkAnimation implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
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
        public EnhanceSafetyBlinkAnimation(int position) {
            this.position = position;
            // The button is held through a weak reference, and each callback returns early once it
            // has been collected, so a leftover blink does nothing to a discarded view.
            viewRef = new WeakReference<FlatButton>(switchButtons[position]);

            // 設定文字閃爍動畫
            animator = ValueAnimator.ofInt(255, 60, 255, 60, 255);
            // Alpha runs 255, 60, 255, 60, 255 over 520 ms, so the label dims twice and ends fully
            // opaque. This object receives both the per-frame updates and the start, end and
            // cancel events.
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

            view.setTextColor(inactiveColor);
        }

        /** 動畫結束*/
        @Override
        public void onAnimationEnd(Animator animation) {
            /* 將動畫過程的顏色重設 */
            handler.removeCallbacks(postRunnable);
            // Removing before posting keeps at most one pending restore for this animation. The
            // runnable sets the final colour 260 ms after the end.
            handler.postDelayed(postRunnable, 260);
        }

        /* 動畫結束執行之 Runnable*/
        private Runnable postRunnable = new Runnable() {
            @Override
            public void run() {
                FlatButton view = viewRef.get();
                if (view == null) return;

                // The knob's position is read when the runnable runs, not when the blink began. If
                // the knob was turned away during the blink or the delay, this label stays
                // inactive, so only the selected label ends up highlighted.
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

            // The blink starts from the inactive colour. onAnimationUpdate then changes only the
            // alpha of whatever colour the button holds.
            view.setTextColor(inactiveColor);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            FlatButton view = viewRef.get();
            if (view == null) return;

            // withAlpha keeps the colours and replaces their alpha with the animated value. For
            // example, 60 of 255 gives roughly quarter opacity at the dimmest frames.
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


    /** 旋鈕放開時的動畫*/
    private EnhanceSafetyBlinkAnimation blinkAnimation;

    /**
     *  @param host 此 tuner 頁面的呼叫者
     */
    public EnhanceSafetyTuner(TunerPageHost host) {
        super(host);
    }

    /** 開始閃爍動畫*/
    private void startBlink(int newPos) {
        // Cancelling a running ValueAnimator fires both its cancel and end callbacks. The old
        // label is greyed at once, and its delayed restore still runs and leaves it inactive
        // because the knob has moved.
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }

        blinkAnimation = new EnhanceSafetyBlinkAnimation(newPos);
        blinkAnimation.start();
    }

    /** 將按鈕的選項位置設定更新至 attr */
    private void applySetting(int pos) {
        if (setting == null) {
            AppLog.error("EnhanceSafety updateEnhanceSafetySetting: setting is null pos=" + pos);
            return;
        }
        // Position 0, labelled off, stores 1, and position 1, labelled on, stores 0. Any other
        // position is logged and the setting keeps its value.
        if(pos==0){
            setting.setPendingValue(1);
        }else if (pos==1){
            setting.setPendingValue(0);
        }else{
            AppLog.error("EnhanceSafety updateEnhanceSafetySetting pos value is fail pos=" + pos);
        }

    }
    /** 將按鈕的選項設定*/
    private void updateSelector(int val) {
        if (selector == null) {
            AppLog.error("EnhanceSafety updateEnhanceSafetyTuner: selector is null val=" + val);
            return;
        }
        // This is the reverse of applySetting: a stored 0 puts the knob on position 1 and a stored
        // 1 puts it on position 0. Other values are logged and leave both the knob and position
        // unchanged.
        if(val==0){
            selector.setPosition(1);
            this.position = 1;
        }else if (val==1){
            selector.setPosition(0);
            this.position = 0;
        }else{
            AppLog.error("EnhanceSafety updateEnhanceSafetyTuner pos value is fail val=" + val);
        }
    }

    /** create view */
    @Override
    public View createView(ViewGroup rootRef) {
        // Later calls skip this block and return the same view, with its listener and colours
        // already in place.
        if (rootView == null) {
            // 取得 rootView
            final Context context = AppConfig.getInstance().getContext();
            LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup)li.inflate(R.layout.tuner_2_switch_layout, rootRef, false);

            // 設定 title 與 message
            FlatButton title = (FlatButton)rootView.findViewById(R.id.title);
            title.setText(CustomizeMgr.getInstance().getSafetyAlertsTitleRes());
            ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.icon_indicator_m_light);
            final FlatButton message = (FlatButton)rootView.findViewById(R.id.message);
            message.setText(CustomizeMgr.getInstance().getSafetyAlertsDescriptionRes());

            // 抓取 switch buttons
            Resources res = context.getResources();
            switchButtons = new FlatButton[SWITCH_LABELS.length];
            for (int i = 0; i < switchButtons.length; i++) {
                // Ids are looked up by the names switch1 and switch2, one per label. A name that
                // does not resolve leaves that slot null.
                final int id = res.getIdentifier("switch" + (i + 1), "id", context.getPackageName());
                if (id != 0) {
                    switchButtons[i] = (FlatButton)rootView.findViewById(id);
                    switchButtons[i].setText(SWITCH_LABELS[i]);
                }
            }


            // Without host settings, setting stays null, the seeding below is skipped and position
            // stays 0.
            ScooterSettings settings = getHost().getVehicleSettings();
            if (settings != null) {
                // 設定滑鈕屬性的參考
                this.setting = settings.getSetting28();
            };

            // 設定旋鈕
            selector = (KnobSelector) rootView.findViewById(R.id.knob_selector);
            selector.setSwitchCount(SWITCH_LABELS.length);

            selector.setListener(new KnobSelector.Listener() {
                @Override
                public void onPositionChanged(int newPos) {
                    // A report for the position already held sends no command and starts no blink.
                    if (newPos == position) {
                        AppLog.debug("EnhanceSafety onSwitchSelected: skip (position is same) pos=" +
                                newPos + ", current=" + position);
                        return;
                    }

                    // 將 position 的按鈕顏色做變動
                    switchButtons[position].setTextColor(inactiveColor);

                    // 儲存現在的位置設定值
                    position = newPos;

                    // 更新 setting 的參數
                    applySetting(newPos);

                    // The command carries action 0 and the knob position, not the inverted value
                    // stored in the setting.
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
            if (setting != null) {
                AppLog.debug("EnhanceSafety value: "+setting.getPendingValue());
                // The knob and position are seeded before the colours are applied, so the label
                // highlighted below matches the stored value.
                updateSelector(setting.getPendingValue());
            }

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

    /**
     * This only swaps in the current setting object; the knob moves on the next onRefresh.
     */
    @Override
    public void onResume() {
        // 更新設定值
        ScooterSettings settings = getHost().getVehicleSettings();
        if (settings != null) {
            setting = settings.getSetting28();
        }
    }

    /**
     *  將裝置設定顯示於畫面上
     *  必須在 UI thread 執行
     */
    @Override
    public void onRefresh() {
        AppLog.debug("EnhanceSafety:update()");

        //取設定值
        final ScooterSettings settings = getHost().getVehicleSettings();
        if (settings != null) {
            setting = settings.getSetting28();
        }

        // The old label is greyed first, then updateSelector may change position, then the new
        // label is lit. Any other order leaves the previous label lit when the stored value has
        // changed.
        if (rootView != null) {
            // 將之前的顏色反灰
            switchButtons[position].setTextColor(inactiveColor);

            if (setting != null) {
                updateSelector(setting.getPendingValue());
            }
            switchButtons[position].setTextColor(activeColor);
        }
    }

    /**
     *  回傳此 tuner 頁面的 id，代表此頁面的功能是什麼
     */
    @Override
    public int getPageId() {
        return R.id.enhance_safety_alert;
    }

}
