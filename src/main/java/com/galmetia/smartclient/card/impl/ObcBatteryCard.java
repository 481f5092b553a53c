/*
 * Deprecated card that shows onboard charger battery state: a charging animation, a level label, a
 * percentage or message, and a time-ago stamp. On each refresh fetchDataIT decides whether the
 * card belongs in the list, keeps ObcManager's enabled flag in step with that choice, and removes
 * BatteryCard while this card is listed. getView inflates or reuses the layout, stores its child
 * views in fields and attaches an animation player. onBindData then fills those fields from
 * AppConfig, so it depends on getView having run first.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import app.log.AppLog;
import com.galmetia.smartclient.btservice.ObcChargingInfo;
import com.galmetia.smartclient.btservice.ObcManager;
import com.galmetia.smartclient.btservice.OnBoardChargerThread;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.control.CardLayout;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.AnimationPlayerManager;
import com.galmetia.smartclient.util.BitmapAnimPlayer;
import com.galmetia.smartclient.util.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.joda.time.DateTime;

@Deprecated
public class ObcBatteryCard extends BaseCard {
    private final static String TAG = "ObcBatteryCard";
    /**
     * Thresholds compared against the remapped level, not the raw one, in every helper below;
     * LEVEL_HI and LEVEL_M1 also split the label and percent logic.
     */
    private final static int LEVEL_HI = 80;
    private final static int LEVEL_M1 = 60;
    private final static int LEVEL_M2 = 40;

    /**
     * Current mode as an ObcDisplay value; enableObcPercentDisplayMode compares against it to
     * decide whether to fade in.
     */
    private int mDisplayMode = ObcDisplay.PERCENT;
    private ViewGroup mRoot;
    private ImageView mXRay;

    /**
     * Held weakly; it is set in getView and read in setBatteryChargingAnimation, so the player
     * setup must run before binding.
     */
    private WeakReference<BitmapAnimPlayer> mChargingPlayer;
    /**
     * Placeholder until onBindData overwrites it with the capacity from AppConfig.
     */
    private int mChargerLevel = 50;
    private DateTime mTimestamp;

    /**
     * These view fields are reassigned on each getView and point to the most recently bound
     * layout.
     */
    private FlatButton mBatRemaining;
    private LinearLayout mPercentLayout;
    private FlatButton mPercentText;
    private FlatButton mPercentSymbol;
    private FlatButton mLevelText;
    private FlatButton mBatTimeStamp;

    private ViewGroup mBatInfo;

    public ObcBatteryCard(PageController all) {
        super(470, 3, all);
        setState(1);
    }

    /**
     * Shows the battery info group every time, but plays the 200 ms fade only when switching from
     * another mode. It then records PERCENT so that a second call does not fade again.
     */
    private void enableObcPercentDisplayMode() {
        AppLog.debug("ObcBatteryCard enableObcPercentDisplayMode()");
        mBatInfo.setVisibility(View.VISIBLE);
        if (ObcDisplay.PERCENT != mDisplayMode) {
            final AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(200);
            mBatInfo.startAnimation(fadeIn);
            mDisplayMode = ObcDisplay.PERCENT;
        }
    }

    /**
     * Checks four gates in order: the app feature, policy readiness, a locked scooter connection,
     * and an ObcManager state of CHARGING or RENEW_SUCCESS. Any failing gate removes the card and
     * disables ObcManager before returning. When all pass, it blocks on a Bluetooth read, adds the
     * card if absent, and removes BatteryCard so the two do not show together.
     */
    public static void fetchDataIT(ArrayList<BaseCard> cards,
                                   PageController pageController) {
        if (!CustomizeMgr.getInstance().hasAppFeature(19)) {
            removeOnboardChargerCard(cards, ObcBatteryCard.class);
            ObcManager.getInstance().setEnabled(false);
            return;
        }
        if (!ObcManager.getInstance().isPolicyReady()) {
            // The removal call sits inside the log message and runs while the string is built, so
            // deleting or moving this log line would also drop the removal.
            AppLog.debug("ObcBatteryCard obc#fetchDataIT:"
                    + "remove card (IsShowObcBatteryCard is false) "
                    + removeOnboardChargerCard(cards, ObcBatteryCard.class));
            ObcManager.getInstance().setEnabled(false);
            return;
        }
        if (!ScooterServiceBinder.getInstance().isScooterLockedConnect()) {
            AppLog.debug("ObcBatteryCard obc#fetchDataIT:"
                    + "remove card (isScooterLockedConnect is false) "
                    + removeOnboardChargerCard(cards, ObcBatteryCard.class));
            ObcManager.getInstance().setEnabled(false);
            return;
        }

        int refresh_action = ObcManager.getInstance().getState();
        // Any state value other than these two takes this branch, and the value is written into
        // the log.
        if (refresh_action != ObcManager.ObcState.CHARGING && refresh_action != ObcManager.ObcState.RENEW_SUCCESS) {
            AppLog.debug("ObcBatteryCard obc#fetchDataIT:"
                    + "remove card (refresh_action is "
                    + refresh_action + ","
                    + removeOnboardChargerCard(cards, ObcBatteryCard.class));
            ObcManager.getInstance().setEnabled(false);
            return;
        }

        // Runs before the list is changed, so this method can hold the caller's thread for up to 5
        // seconds.
        fetchObcBatInfoFromBTSync();

        ObcBatteryCard card = (ObcBatteryCard) getOnboardChargerCard(
                cards,
                ObcBatteryCard.class);
        AppLog.debug("ObcBatteryCard obc#fetchDataIT: card=" + card);

        if (null == card) {
            card = new ObcBatteryCard(pageController);
            cards.add(card);
            // Enabling happens only when a new card is created; an existing card leaves the
            // manager flag as earlier calls set it.
            ObcManager.getInstance().setEnabled(true);
        }

        if (null != card) {
            removeCard(cards, BatteryCard.class);
        }
    }

    // Blocks until the BT request answers or 5 seconds pass.
    private static void fetchObcBatInfoFromBTSync() {
        // The one-element array is a mutable flag that the anonymous callbacks can write, since
        // captured locals must be effectively final.
        final Object lock = new Object();
        final boolean[] done = new boolean[1];
        ScooterServiceBinder.getInstance().requestObcBatteryInfo(
                new ScooterServiceBinder.BatteryInfoCallback() {

                    @Override
                    public void onSuccess() {
                        // Both outcomes set the flag and wake the waiter in the same way, so
                        // success and failure are not told apart.
                        synchronized (lock) {
                            done[0] = true;
                            lock.notifyAll();
                        }
                    }

                    @Override
                    public void onFail() {
                        synchronized (lock) {
                            done[0] = true;
                            lock.notifyAll();
                        }
                    }

                }
        );

        synchronized (lock) {
            try {
                // Checking the flag under the lock covers a callback that fired before this thread
                // got here. Without the check, the wait would run the full 5 seconds for nothing.
                if (!done[0]) {
                    // Returns on notify or after 5000 ms. Nothing is checked afterwards, so the
                    // caller continues whether or not the request finished.
                    lock.wait(5000);
                }
            } catch (InterruptedException e) {
                AppLog.warn(TAG + "fetchObcBatInfoFromBTSync: timeout in BT");
            }
        }
    }


    /**
     * Thin wrappers over the inherited getCard and removeCard, taking a raw Class so any card type
     * can be looked up or removed.
     */
    public static BaseCard getOnboardChargerCard(
            ArrayList<BaseCard> list,
            @SuppressWarnings("rawtypes") Class c) {
        return getCard(list, c);
    }

    public static boolean removeOnboardChargerCard(ArrayList<BaseCard> list, @SuppressWarnings("rawtypes") Class c) {
        return removeCard(list, c);
    }

    /**
     * Picks a looping clip by remapped level band; for example, a remapped 65 is below 80 but at
     * least 60 and gets the second clip. The fully charged check runs first, so a full charger
     * shows its own clip at any level.
     */
    private void setBatteryChargingAnimation(int level, ObcChargingInfo obcChargingInfo) {
        level = BatteryCard.remapHcBatteryLevel(level);
        BitmapAnimPlayer xRayPlayer = mChargingPlayer.get();

        // charging status 2: fully charged
        if ((obcChargingInfo != null)
                && (obcChargingInfo.chargingStatus == 2)) {
            xRayPlayer.startAnimation(104045872, 1005, true);
            return;
        }
        if (level >= LEVEL_HI) {
            xRayPlayer.startAnimation(1144241090, 1005,
                    true);
        } else if (level >= LEVEL_M1) {
            xRayPlayer.startAnimation(1144241221, 1005, true);
        } else if (level >= LEVEL_M2) {
            xRayPlayer.startAnimation(1144241222, 1005, true);
        } else {
            xRayPlayer.startAnimation(1111740563, 1005, true);
        }
    }

    /**
     * Shows the numeric percentage only when the remapped level is under 60 and the charger is not
     * reported full; otherwise it hides the number and shows the message view. The number printed
     * is the raw level, while its color comes from the remapped level.
     */
    private void setBatteryLevel(int level, LinearLayout layout,
                                 FlatButton text, FlatButton symbol, FlatButton textMsg,
                                 ObcChargingInfo obcChargingInfo) {
        int remappedLevel = BatteryCard.remapHcBatteryLevel(level);

        // A null charging info counts as not full, so missing data still shows the percentage.
        if (remappedLevel < LEVEL_M1 && (
                (obcChargingInfo == null)
                    || (obcChargingInfo.chargingStatus != 2))) {
            textMsg.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            String levelStr = String.valueOf(level);
            text.setText(levelStr);

            setLevelTextColor(remappedLevel, text);
            setLevelTextColor(remappedLevel, symbol);
        } else {
            textMsg.setVisibility(View.VISIBLE);
            textMsg.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.charcoal_grey));
            layout.setVisibility(View.GONE);
            // Only the full state changes the message text. At 60 or above without full status,
            // the view keeps whatever text it already had.
            if ((obcChargingInfo != null)
                    && (obcChargingInfo.chargingStatus == 2))
            textMsg.setText(R.string.smart_card_hc_charging_full_title);
        }
    }

    /**
     * Chooses one of three labels from the remapped level: high at 80 or more, medium at 60 or
     * more, else a generic battery label in charcoal grey with no band color.
     */
    private void setBatteryRemaining(Resources res, int level,
                                     TextView textView) {
        level = BatteryCard.remapHcBatteryLevel(level);

        String tmp;
        if (level >= LEVEL_HI) {
            tmp = res.getString(R.string.battery_card_level_high);
            textView.setText(tmp);
            setLevelTextColor(level, textView);
        } else if (level >= LEVEL_M1) {
            tmp = res.getString(R.string.battery_card_level_medium);
            textView.setText(tmp);
            setLevelTextColor(level, textView);
        } else {
            tmp = res.getString(R.string.battery_card_battery_level);
            textView.setText(tmp);
            textView.setTextColor(res.getColor(R.color.charcoal_grey));
        }
    }

    /**
     * Bands are checked from the top, so exactly 100 gets its own color before the 80 band. For
     * example, 45 fails the 100, 80 and 60 checks and gets the 40 color; anything under 20,
     * including negatives, gets the 0 color.
     */
    private void setLevelTextColor(int level, TextView textView) {
        if (level == 100) {
            textView.setTextColor(
                ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.hc_iconlevel_color_100)
            );
        } else if (level >= (LEVEL_HI)) {
            textView.setTextColor(
                ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.hc_iconlevel_color_80)
            );
        } else if (level >= (LEVEL_M1)) {
            textView.setTextColor(
                ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.hc_iconlevel_color_60)
            );
        } else if (level >= (LEVEL_M2)) {
            textView.setTextColor(
                ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.hc_iconlevel_color_40)
            );
        } else if (level >= 20) {
            textView.setTextColor(
                ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.hc_iconlevel_color_20)
            );
        } else {
            textView.setTextColor(
                ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.hc_iconlevel_color_0)
            );
        }
    }

    /**
     * Every mode, including unknown values, reaches the percent branch because default falls
     * through into case 0.
     */
    private void toggleObcBatteryCard(int mode) {
        switch (mode) {
            default:
            case 0: {
                enableObcPercentDisplayMode();
            }
            break;
        }
    }

    @Override
    public View getView(int cardIndex, View cardView, ViewGroup parent) {
        AppLog.debug("ObcBatteryCard getView()");
        Context context = AppConfig.getInstance().getContext();
        Resources resource = context.getResources();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Reuses the recycled view only when it carries this card's tag. A view from another card
        // type causes a fresh inflate, which is then tagged for later reuse.
        ViewGroup mainView = (cardView == null || !"ObcBatteryCard".equals(cardView
                .getTag())) ? null : (ViewGroup) cardView;
        if (mainView == null) {
            mainView = (ViewGroup) inflater.inflate(R.layout.card_onboard_battery, parent, false);
            mainView.setTag("ObcBatteryCard");
        }

        mRoot = (ViewGroup) mainView.findViewById(R.id.onbor_card_layout);
        ((CardLayout) mainView.findViewById(R.id.onbor_card_layout)).setEnablePressState(false);

        mRoot.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.ON_BOARD_CHARGER_BATTERY);
                        toggleObcBatteryCard(0);
                    }
                }
        );
        CardLayout.applyTopMargin(context, cardIndex, (CardLayout) mRoot);

        mXRay = (ImageView) mainView.findViewById(R.id.onbor_xray);
        mBatRemaining = (FlatButton) mainView.findViewById(R.id.obc_battery_remaining);
        mPercentLayout = (LinearLayout) mainView.findViewById(R.id.obc_battery_percent_layout);
        mPercentText = (FlatButton) mainView.findViewById(R.id.obc_battery_percent_text);
        mPercentSymbol = (FlatButton) mainView.findViewById(R.id.obc_battery_percent_symbol);
        mLevelText = (FlatButton) mainView.findViewById(R.id.obc_battery_level_text);
        mBatTimeStamp = (FlatButton) mainView.findViewById(R.id.obc_timestamp);
        mBatInfo = (ViewGroup) mainView.findViewById(R.id.page_obc_battery_level);

        int width = resource.getDimensionPixelSize(R.dimen.card_item_obc_battery_width);
        int height = resource.getDimensionPixelSize(R.dimen.card_item_obc_battery_height);
        BitmapAnimPlayer.AnimTarget xRayAnim = new BitmapAnimPlayer.AnimTarget(mXRay, width, height);
        // Registers the player under a fixed id, binds it to the x-ray image at the card's size,
        // and stops any running clip before onBindData starts the one for the current level.
        BitmapAnimPlayer xRayPlayer = AnimationPlayerManager.getInstance().register(1010);
        xRayPlayer.attach(AppConfig.getInstance().getContext(), xRayAnim);
        xRayPlayer.requestStop();
        mChargingPlayer = new WeakReference<BitmapAnimPlayer>(xRayPlayer);

        toggleObcBatteryCard(mDisplayMode);
        // onBindData ignores its argument, so passing the original cardView, possibly null, works
        // the same as passing mainView.
        onBindData(cardView);

        return mainView;
    }

    @Override
    public void onBindData(View view) {
        // Reads all state from AppConfig rather than from the view, and writes into the view
        // fields that getView assigned.
        mChargerLevel = AppConfig.getInstance().getBatteryCapacity();

        Resources r = AppConfig.getInstance().getContext().getResources();
        // The helpers below accept null charging info and treat it as not fully charged.
        ObcChargingInfo obcChargingInfo = ObcChargingInfo.fromJson(AppConfig.getInstance().getOnboardChargingInfo());
        AppLog.debug("ObcBatteryCard" + mChargerLevel + ", onBindData:" + (obcChargingInfo == null ? null
                : obcChargingInfo.describe()));
        setBatteryChargingAnimation(mChargerLevel, obcChargingInfo);
        setBatteryRemaining(r, mChargerLevel, mBatRemaining);
        setBatteryLevel(mChargerLevel, mPercentLayout, mPercentText, mPercentSymbol, mLevelText, obcChargingInfo);

        mTimestamp = AppConfig.getInstance().getOnboardChargingInfoTimestamp();
        // Without a stored timestamp, the text view keeps its previous content.
        if (mTimestamp != null) {
            String timeStamp = Utils.formatTimeAgo(mTimestamp);
            mBatTimeStamp.setText(timeStamp);
        }
    }

    /**
     * Source-only int constants used as display modes; because of the retention, the annotation
     * does not exist at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ObcDisplay {
        int UNKNOWN = 0;
        int PERCENT = 1;
    }

    /**
     * Both handlers only log the command and error code; nothing in this class reacts to them.
     */
    OnBoardChargerThread.ObcCallback mCallback = new OnBoardChargerThread.ObcCallback() {
        @Override
        public void onObcStateFail(int cmd, int err) {
            AppLog.debug("ObcBatteryCard onObcStateFail:" + cmd + "," + err);
        }

        @Override
        public void onObcStateSuccess(int cmd) {
            AppLog.debug("ObcBatteryCard onObcStateSuccess:" + cmd);
        }
    };
}
