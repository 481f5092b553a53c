/*
 * Drives one home-screen card that shows either the scooter's battery level or the state of
 * batteries on a home charger, chosen by AppConfig's isShowBatteryStatus flag. Static helpers
 * fetch data away from view binding: fetchDataIT and queryBatteryStatusOnHc call the web API, pick
 * the weakest fresh battery, and write its level, timestamp and ETA to both the card and
 * AppConfig, while queryBtBatteryCapacity blocks on a Bluetooth command. getView binds views,
 * loads cached state through setupHcBatteryCard and then updateBatteryPanel, and ends in
 * onBindData, which fills the views from the fields those steps set. Raw percentages are bucketed
 * by remapBatteryLevel or remapHcBatteryLevel before thresholds, colours, icons and animations are
 * picked. Low-battery notifications and a card-growing animation that plays once complete the
 * behaviour.
 */
package com.galmetia.smartclient.card.impl;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.command.BTCommandFactory;
import com.galmetia.smartclient.btservice.command.BaseCommand;
import com.galmetia.smartclient.btservice.command.ScooterInfoCommand;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.control.CardLayout;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.AnimationPlayerManager;
import com.galmetia.smartclient.util.BitmapAnimPlayer;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.BatteryData;
import com.galmetia.smartclient.webapi.model.GetBatteryStatusOnHcOutData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterTrackBatteryData;
import com.google.gson.annotations.Expose;

import app.log.AppLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;

/** 
 * Battery Card.
 */
public class BatteryCard extends BaseCard
{
    /**
     * Also used as the tag on the inflated view, which getView checks before it reuses a recycled
     * view.
     */
    private static final String LOGTAG = "BatteryCard";

    private ImageView mBatteryBase;

    private FlatButton mLevelView;
    private FlatButton mLevelPercentView;
    private ImageView mLevelIcon;
    private FlatButton mTimestampView;
    private FlatButton mLevelText;

    @Expose
    private int mLevel;

    /**
     * Home charger state: level, time of the reading, and ETA in minutes, which setHcEtaText
     * splits into hours and minutes. setupHcBatteryCard fills it from AppConfig, and
     * setHomeChargerBatteryLevel can push it directly.
     */
    private int mHomeChargerLevel = 0;
    private DateTime mHomeChargerTimestamp;
    private int mEtaTime;

    /**
     * Source-only marker for the int display modes. UNKNOWN is never stored as a choice here;
     * passing it to toggleHcBatteryCard flips between the other two.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HcDisplay {
        int UNKNOWN = 0;
        int PERCENT = 1;
        int ETA = 2;
    }

    /**
     * Current home charger page. The enable methods write it to AppConfig's preferred mode only
     * when it actually changes.
     */
    private int mHcDisplayMode = HcDisplay.PERCENT;
    /**
     * Copy of AppConfig.isShowBatteryStatus taken in setupHcBatteryCard. It selects the charger or
     * scooter layout in onBindData, in the click handler and in the low-battery logic.
     */
    private boolean mIsShowHcCard = false;

    private ImageView mHomeChargerXray;
    /**
     * Held weakly so the card does not keep the player alive, because AnimationPlayerManager holds
     * the registration under 1005. Null while the charger card is hidden.
     */
    private WeakReference<BitmapAnimPlayer> mChargingPlayer;
    private LinearLayout mHcPercentLayout;
    private FlatButton mHcPercentText;
    private FlatButton mHcPercentSymbol;
    private FlatButton mHcLevelText;
    private FlatButton mHcEtaTxtHeader;
    private FlatButton mHcEtaTxt;
    private FlatButton mHcBatRemaining;
    private FlatButton mEtaTimeStamp;
    private FlatButton mBatTimeStamp;
    /**
     * The two charger pages, percent and ETA. The enable methods keep exactly one of them visible.
     */
    private ViewGroup mHcBatInfo;
    private ViewGroup mHcEtaInfo;

    /**
     * These thresholds are compared with remapped buckets, not raw percentages. With
     * remapHcBatteryLevel, LEVEL_HI 80 matches raw 51 and up, LEVEL_M1 60 matches raw 31 and up,
     * LEVEL_M2 40 matches raw 21 and up, and LEVEL_FULLY_CHARGED 95 matches only the 100 bucket,
     * raw 95 and up.
     */
    private static final int LEVEL_HI = 80;
    private static final int LEVEL_M1 = 60;
    private static final int LEVEL_M2 = 40;
    private static final int LEVEL_FULLY_CHARGED = 95;

    public BatteryCard(PageController pageController)
    {
        super(500, 3, pageController);

        setState(1);
    }

    /**
     * Hides the percent page and fades the ETA page in over 200 ms. ETA is saved as the preferred
     * mode only when it differs from the current mode, so repeated calls do not rewrite AppConfig.
     */
    private void enableHcEtaDisplayMode()
    {
        mHcBatInfo.setVisibility(View.GONE);
        mHcEtaInfo.setVisibility(View.VISIBLE);

        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(200);
        mHcEtaInfo.startAnimation(anim);

        AppLog.debug("[BatteryCard] enableHcEtaDisplayMode...");

        if (HcDisplay.ETA != mHcDisplayMode)
        {
            mHcDisplayMode = HcDisplay.ETA;
            AppConfig.getInstance().setPreferredHcChargerDmode(mHcDisplayMode);
        }
    }

    /**
     * Mirror of enableHcEtaDisplayMode for the percent page, with the same 200 ms fade and the
     * same write-only-on-change rule for the preference.
     */
    private void enableHcPercentDisplayMode()
    {
        mHcEtaInfo.setVisibility(View.GONE);
        mHcBatInfo.setVisibility(View.VISIBLE);

        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(200);
        mHcBatInfo.startAnimation(anim);

        AppLog.debug("[BatteryCard] enableHcPercentDisplayMode...");

        if (HcDisplay.PERCENT != mHcDisplayMode)
        {
            mHcDisplayMode = HcDisplay.PERCENT;
            AppConfig.getInstance().setPreferredHcChargerDmode(mHcDisplayMode);
        }
    }

    /**
     * Makes sure the list holds one BatteryCard, reusing the first one found or appending a new
     * one, then refreshes that card's charger state. The card stays in the list only if the
     * battery status flag is still on after both the query and the binder check.
     */
    public static void fetchDataIT(ArrayList<BaseCard> list, PageController controller)
    {
        ScooterServiceBinder binder = ScooterServiceBinder.getInstance();
        boolean isScooterLocked = binder.isScooterUnlockedConnect();

        BatteryCard card = null;

        for (BaseCard item : list)
        {
            if (item instanceof BatteryCard)
            {
                card = (BatteryCard) item;
                break;
            }
        }

        if (null == card)
        {
            card = new BatteryCard(controller);
            list.add(card);
        }

        // Runs before the flag checks because it rewrites isShowBatteryStatus from the fetched
        // level: on when a level of 0 or more came back, off otherwise.
        BatteryCard.queryBatteryStatusOnHc(card);

        boolean beforeShowBT = AppConfig.getInstance().isShowBatteryStatus();

        // A true result from isScooterUnlockedConnect forces the flag off, even when a valid
        // charger level has just turned it on.
        if (isScooterLocked && (true == beforeShowBT))
        {
            AppConfig.getInstance().setShowBatteryStatus(false);
        }

        // This covers both a forced-off flag and a query with no data. In either case a card
        // appended just above is removed again.
        if (!AppConfig.getInstance().isShowBatteryStatus())
        {
            BaseCard.removeCard(list, BatteryCard.class);
        }
    }

    /**
     * Returns the charger battery with the lowest capacity among readings no older than
     * TIMEOUT_HOME_CHARGER_DATA minutes. It returns null when there is no token, the call fails,
     * the list is empty, the default scooter's battery count is zero or unknown, or fewer fresh
     * readings arrived than that count. Example: count 2 with capacities 70 (10 min old), 45 (5
     * min) and 90 (45 min) keeps 70 and 45 and returns the 45 item.
     */
    public static BatteryData getBatteryStatusOnHc(ScooterData scooter, boolean isForce)
    {
        final String LTAG = "BatteryCard";

        // Without a valid token no request is made.
        OAuth2TokenData oAuth2TokenData = Utils.getValidToken();
        if (null == oAuth2TokenData)
        {
            AppLog.error("[" + LTAG + "] getBatteryStatusOnHc: oAuth2TokenData is null");
            return null;
        }

        App app = (App) AppConfig.getInstance().getContext();
        WebApiClient web = app.getWebApi();

        // Get the latest status
        UUID scooterId = scooter.getId();

        WebResult<GetBatteryStatusOnHcOutData> results = web
                .getBatteryStatusOnHc(oAuth2TokenData.getAccessTokenData(), scooterId, isForce);

        // A non-success code or a missing payload both end in null rather than stale data.
        if (results.getError().getCode() != WebResult.HTTP_SUCCESS || null == results.getData())
        {
            return null;
        }

        GetBatteryStatusOnHcOutData arg = results.getData();
        if (null == arg)
        {
            return null;
        }

        if (null == arg.BatteryList || arg.BatteryList.length <= 0)
        {
            return null;
        }

        // The expected count comes from AppConfig's default scooter, not from the scooter
        // argument. queryBatteryStatusOnHc passes that same default scooter.
        ScooterData odata = AppConfig.getInstance().getDefScooter();
        int expectCount = 0;

        if (null != odata)
        {
            expectCount = odata.getBatteryCount();
        }

        if (expectCount <= 0)
        {
            AppLog.error("[" + LTAG + "] getBatteryStatusOnHc: count skip...");
            return null;
        }

        AppLog.debug("[" + LTAG + "] getBatteryStatusOnHc: expect: " + expectCount);

        ArrayList<BatteryData> filtered = new ArrayList<>();
        for (BatteryData item : arg.BatteryList)
        {
            // A null HcId throws NullPointerException here. Nothing in this method catches it, so
            // it reaches queryBatteryStatusOnHc's catch block.
            String msg = String.format("%s, %f, %d, %s", item.HcId.toString(), item.Capacity, item.Eta,
                    item.UpdateTime);

            AppLog.debug("[" + LTAG + "] getBatteryStatusOnHc: " + msg);

            // Stale readings are dropped before counting, so they neither count toward the
            // expected total nor take part in the minimum.
            if (true == isDataWithinMinutes(item.UpdateTime, TIMEOUT_HOME_CHARGER_DATA))
            {
                filtered.add(item);
                AppLog.debug("[" + LTAG + "] getBatteryStatusOnHc: added...");
            }
        }

        // Pick the battery with the lowest capacity
        BatteryData maxItem = null;
        // Only a complete set of fresh readings is searched. Because the comparison is strict, the
        // first of several equal capacities wins, and maxItem ends up holding the lowest capacity.
        if (expectCount <= filtered.size())
        {
            for (BatteryData item : filtered)
            {
                if (null == maxItem)
                {
                    maxItem = item;
                }
                else if (maxItem.Capacity > item.Capacity)
                {
                    maxItem = item;
                }
            }
        }

        return maxItem;
    }

    /**
     * Freshness limit, in minutes, for charger readings.
     */
    public static final int TIMEOUT_HOME_CHARGER_DATA = 30; // Minutes

    /**
     * Counts whole minutes from the timestamp to now, truncating, and accepts counts up to
     * TIMEOUT_HOME_CHARGER_DATA. So 30 min 59 s counts as 30 and passes, while 31 min fails. A
     * timestamp in the future gives a negative count and passes.
     */
    private static boolean isDataWithinMinutes(DateTime timestamp, int minutes)
    {
        final Minutes m = Minutes.minutesBetween(timestamp, new DateTime());
        return (TIMEOUT_HOME_CHARGER_DATA >= m.getMinutes());
    }

    /**
     * Forces a fresh web query when no card is given. With a card, forcing follows AppConfig's
     * debug override, which is cleared after any query made for a default scooter. The defaults
     * (level -1, no timestamp, ETA 0, no id) mean no data: the card receives them, the show flag
     * becomes level >= 0, and AppConfig stores the same state. An exception is logged and skips
     * the writes that remain.
     */
    public static void queryBatteryStatusOnHc(BatteryCard batteryCard)
    {
        ScooterData scooter = AppConfig.getInstance().getDefScooter();

        boolean forceQuery = true;
        if (null != batteryCard)
        {
            forceQuery = AppConfig.getInstance().isDebugOverride();
        }

        AppLog.debug("[BatteryCard] :queryHcStatus: forceQuery: " + forceQuery);

        try
        {
            int level = -1;
            int eta = 0;
            DateTime ts = null;
            String hcId = null;

            if (null != scooter)
            {
                BatteryData bd = getBatteryStatusOnHc(scooter, forceQuery);

                AppConfig.getInstance().setDebugOverride(false);

                // A reading with no UpdateTime counts as no data.
                if (null != bd && null != bd.UpdateTime)
                {
                    AppLog.debug("[BatteryCard] :queryHcStatus: new data... ");

                    // The cast drops any fractional part of Capacity, so 87.9 becomes 87.
                    level = (int) bd.Capacity;
                    eta = bd.Eta;
                    ts = bd.UpdateTime;
                    hcId = bd.HcId;
                }
                else
                {
                    AppLog.debug("[BatteryCard] :queryHcStatus: no data... ");
                }
            }

            if (batteryCard != null)
            {
                batteryCard.setHomeChargerBatteryLevel(level, ts, eta);
            }

            // A level of 0 still counts as valid and keeps the card shown.
            boolean isLevelValid = (level >= 0);

            AppLog.debug("[BatteryCard] queryHcStatus:HcLevel: " + level);

            AppConfig.getInstance().setShowBatteryStatus(isLevelValid);
            AppConfig.getInstance().setHcState(level, ts, eta, hcId);
        }
        catch (Exception e)
        {
            AppLog.error("[BatteryCard] queryHcStatus:err " + e.toString() + "," + Utils.getStackTrace(e));
        }
    }

    /**
     * Sends the ScooterInfoCommand that BTCommandFactory builds for 162, then blocks the caller
     * for up to 2 seconds until the listener's notifyAll. It returns whatever batteries the
     * command holds at that moment. An interrupt ends the wait early, is only logged, and still
     * returns the command's batteries.
     */
    public static ScooterTrackBatteryData[] queryBtBatteryCapacity()
    {
        // Local monitor shared only with this call's listener, so concurrent calls never wake each
        // other.
        final Object locker = new Object();
        ScooterInfoCommand cmd = (ScooterInfoCommand) BTCommandFactory
                .create(162, new BaseCommand.Listener()
                {
                    @Override
                    public void onServiceCommand(BaseCommand command)
                    {
                        synchronized (locker)
                        {
                            locker.notifyAll();
                        }
                    }
                });

        cmd.setStatus(0);

        ScooterServiceBinder.getInstance().sendBtCommand(cmd);
        synchronized (locker)
        {
            try
            {
                locker.wait(2000); // 2 seconds
            }
            catch (InterruptedException e)
            {
                AppLog.debug("[BatteryCard] fetchDataIT: timeout...");
            }
        }

        return cmd.getBatteries();
    }

    /**
     * Cancels the notification posted under 9 by showLowBatteryNotification. Failures, such as a
     * missing context, are only logged.
     */
    public static void removeLowBatteryNotification()
    {
        try
        {
            Context context = AppConfig.getInstance().getContext();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(9);
        }
        catch (Exception e)
        {
            AppLog.error("removeLowBatteryNotification():" + e + "," + Utils.getStackTrace(e));
        }
    }

    /**
     * Picks the charger animation from the remapped level. Examples: raw 97 maps to 100 and plays
     * the fully charged clip, 85 maps to 94 and plays the LEVEL_HI clip, 50 maps to 60, 30 maps to
     * 40, and 15 maps to 20 and falls to the last clip. Requires setupHcBatteryCard to have
     * registered the player.
     */
    private void setHcBatteryChargingAnimation(int level)
    {
        final int bs = remapHcBatteryLevel(level);

        BitmapAnimPlayer player = mChargingPlayer.get();

        // Pick the charging animation by the remapped level
        if (LEVEL_FULLY_CHARGED <= bs)
        {
            player.playAnimation(104045872);
        }
        else if (LEVEL_HI <= bs)
        {
            player.playAnimation(1144241090);
        }
        else if (LEVEL_M1 <= bs)
        {
            player.playAnimation(1144241221);
        }
        else if (LEVEL_M2 <= bs)
        {
            player.playAnimation(1144241222);
        }
        else
        {
            player.playAnimation(1111740563);
        }
    }

    /**
     * At raw 31 and above (bucket 60 or more) only the text label shows, in charcoal grey. Below
     * that the percent layout shows the raw number. Example: 25 maps to bucket 40, so "25" and its
     * percent symbol take hc_iconlevel_color_40.
     */
    private void setHcBatteryLevel(Resources res, int level, LinearLayout batLevel, FlatButton levelText, FlatButton symbolText,
            FlatButton fullText)
    {
        final int bs = remapHcBatteryLevel(level);

        if (LEVEL_M1 <= bs)
        {
            fullText.setVisibility(View.VISIBLE);
            fullText.setTextColor(res.getColor(R.color.charcoal_grey));

            batLevel.setVisibility(View.GONE);
        }
        else
        {
            batLevel.setVisibility(View.VISIBLE);
            levelText.setText(String.format("%d", level));

            setHcLevelTextColor(res, bs, levelText);
            setHcLevelTextColor(res, bs, symbolText);

            fullText.setVisibility(View.GONE);
        }
    }

    /**
     * Raw 51 and above shows the high string, 31 to 50 the medium string, and each takes its
     * bucket colour. Below 31 the generic battery-level label shows in charcoal grey.
     */
    private void setHcBatteryRemaining(Resources res, int level, TextView text)
    {
        final int bs = remapHcBatteryLevel(level);

        if (LEVEL_HI <= bs)
        {
            text.setText(res.getString(R.string.battery_card_level_high));
            setHcLevelTextColor(res, bs, text);
        }
        else if (LEVEL_M1 <= bs)
        {
            text.setText(res.getString(R.string.battery_card_level_medium));
            setHcLevelTextColor(res, bs, text);
        }
        else
        {
            text.setText(res.getString(R.string.battery_card_battery_level));
            text.setTextColor(res.getColor(R.color.charcoal_grey));
        }
    }

    /**
     * The eta argument is only null-checked; the text goes to the mHcEtaTxtHeader and mHcEtaTxt
     * fields. At raw 95 and above the full texts show. Otherwise mEtaTime is split, so 135 gives 2
     * hours 15 minutes in the hours format, and 45 gives 0 hours, which selects the minutes-only
     * string.
     */
    private void setHcEtaText(Resources res, int level, TextView eta)
    {
        String timeText = "";
        String headerText = "";

        if (null == eta) return;

        final int bs = remapHcBatteryLevel(level);

        if (LEVEL_FULLY_CHARGED <= bs)
        {
            headerText = res.getString(R.string.smart_card_hc_charging_full_title);
            timeText = res.getString(R.string.smart_card_hc_charging_full_subtitle);
        }
        else
        {
            headerText = res.getString(R.string.smart_card_hc_charging_eta_title);

            int hours = mEtaTime / 60;
            int minutes = mEtaTime % 60;

            if (hours > 0)
            {
                timeText = res.getString(R.string.gcmobile_charge_ongoing_sc_2_time,String.valueOf(hours),String.valueOf(minutes));
            }
            else
            {
                timeText = res.getString(R.string.gcmobile_charge_ongoing_sc_2_time_mins,String.valueOf(minutes));
            }
        }

        mHcEtaTxtHeader.setText(headerText);
        mHcEtaTxt.setText(timeText);

        setHcLevelTextColor(res, bs, mHcEtaTxt);
    }

    /**
     * Takes a bucket, not a raw level. Bucket 94 from remapHcBatteryLevel gets the 80 colour, so
     * the 100 colour needs raw 95 or more.
     */
    private void setHcLevelTextColor(Resources res, int level, TextView fullLevel)
    {
        if (100 == level)
        {
            fullLevel.setTextColor(res.getColor(R.color.hc_iconlevel_color_100));
        }
        else if (80 <= level)
        {
            fullLevel.setTextColor(res.getColor(R.color.hc_iconlevel_color_80));
        }
        else if (60 <= level)
        {
            fullLevel.setTextColor(res.getColor(R.color.hc_iconlevel_color_60));
        }
        else if (40 <= level)
        {
            fullLevel.setTextColor(res.getColor(R.color.hc_iconlevel_color_40));
        }
        else if (20 <= level)
        {
            fullLevel.setTextColor(res.getColor(R.color.hc_iconlevel_color_20));
        }
        else
        {
            fullLevel.setTextColor(res.getColor(R.color.hc_iconlevel_color_0));
        }
    }

    /**
     * Binds the charger views and reloads level, timestamp, ETA and the show flag from AppConfig.
     * The show flag then decides whether the pages and the 1005 animation player are set up or
     * torn down. Must run before updateBatteryPanel and onBindData, which read mIsShowHcCard and
     * the player.
     */
    private void setupHcBatteryCard(View view)
    {
        mHomeChargerXray = view.findViewById(R.id.home_charger_xray);

        // Battery level page
        mHcBatInfo = view.findViewById(R.id.page_hc_battery_level);
        mHcPercentLayout = view.findViewById(R.id.hc_battery_percent_layout);
        mHcPercentText = view.findViewById(R.id.hc_battery_percent_text);
        mHcPercentSymbol = view.findViewById(R.id.hc_battery_percent_symbol);
        mHcLevelText = view.findViewById(R.id.hc_battery_level_text);
        mHcBatRemaining = view.findViewById(R.id.hc_battery_remaining);

        // Estimate time page
        mHcEtaInfo = view.findViewById(R.id.page_hc_estimate_time);
        mHcEtaTxtHeader = view.findViewById(R.id.hc_estimate_time_text);
        mHcEtaTxt = view.findViewById(R.id.hc_estimate_time);
        mEtaTimeStamp = view.findViewById(R.id.hc_es_timestamp);
        mBatTimeStamp = view.findViewById(R.id.hc_timestamp);

        mHomeChargerLevel = AppConfig.getInstance().getHcBatteryLevel();
        mHomeChargerTimestamp = AppConfig.getInstance().getHcTimestamp();
        mEtaTime = AppConfig.getInstance().getHcEtaTime();

        mIsShowHcCard = AppConfig.getInstance().isShowBatteryStatus();

        AppLog.debug("[BatteryCard] setupHcBatteryCard:HcCard: " + mIsShowHcCard);

        if (mIsShowHcCard)
        {
            // Compares the raw level, so any level of 95 or more forces the ETA page and ignores
            // the saved preference.
            if (LEVEL_FULLY_CHARGED <= mHomeChargerLevel)
            {
                mHcDisplayMode = HcDisplay.ETA;
            }
            else
            {
                mHcDisplayMode = AppConfig.getInstance().getPreferredHcChargerDmode();
            }

            AppLog.debug(
                    "[BatteryCard] setupHcBatteryCard:level: " + mHomeChargerLevel + " mode:" + mHcDisplayMode);

            // mHcDisplayMode already equals the target here, so the enable methods leave the
            // stored preference unchanged when it was PERCENT or ETA. A forced ETA page at full
            // charge therefore keeps the user's saved choice.
            if (HcDisplay.PERCENT == mHcDisplayMode)
            {
                toggleHcBatteryCard(HcDisplay.PERCENT);
            }
            else
            {
                toggleHcBatteryCard(HcDisplay.ETA);
            }

            mHomeChargerXray.setVisibility(View.VISIBLE);

            BitmapAnimPlayer.AnimTarget target = new BitmapAnimPlayer.AnimTarget(getHomeChargerXray(), 680, 680);

            BitmapAnimPlayer player = AnimationPlayerManager.getInstance()
                    .register(1005);
            player.attach(AppConfig.getInstance().getContext(), target);
            // The player is attached but left stopped until onBindData picks a clip through
            // setHcBatteryChargingAnimation.
            player.requestStop();

            mChargingPlayer = new WeakReference<>(player);
        }
        else
        {
            // Both charger pages are hidden and the player is unregistered, so mChargingPlayer
            // becomes null while the scooter layout is used.
            mHomeChargerXray.setVisibility(View.GONE);

            mHcBatInfo.setVisibility(View.GONE);
            mHcEtaInfo.setVisibility(View.GONE);

            // Remove player
            AnimationPlayerManager.getInstance().unregister(1005);
            mChargingPlayer = null;
        }
    }

    /**
     * State 1 uses hc_full_notify_detail and state 3 uses hc_pull_notify_detail. Any other state
     * sends the title with an empty body.
     */
    public static void showBattNotification(Context context, int state)
    {
        String msg = "";

        if (1 == state)
        {
            msg = context.getString(R.string.hc_full_notify_detail);
        }
        else if (3 == state)
        {
            msg = context.getString(R.string.hc_pull_notify_detail);
        }

        Utils.sendNotification(context.getString(R.string.notification_title), msg, Notification.DEFAULT_ALL, 2, null, 0, 0);
    }

    /**
     * Tapping the notification opens MainActivity as single-top with switchPage 0, and the pending
     * intent fires once. It posts under 9, the same number removeLowBatteryNotification cancels.
     * FLAG_ONLY_ALERT_ONCE keeps a re-post of a notification already showing from sounding again.
     */
    public static void showLowBatteryNotification()
    {
        try
        {
            Context context = AppConfig.getInstance().getContext();

            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("switchPage", 0);

            int flag = PendingIntent.FLAG_ONE_SHOT;

            String title = context.getResources().getString(R.string.notification_title);
            String msg = context.getResources().getString(R.string.battery_card_battery_low_os_notification);
            Utils.buildAndPostNotification(title, msg, Notification.DEFAULT_ALL, 9, intent, flag,
                    Notification.FLAG_ONLY_ALERT_ONCE, true);
        }
        catch (Exception e)
        {
            AppLog.error("showLowBatteryNotification():" + e + "," + Utils.getStackTrace(e));
        }
    }

    /**
     * PERCENT and ETA select that page directly. Any other value, such as UNKNOWN from a card tap,
     * flips the current page and logs which page was tapped.
     */
    private void toggleHcBatteryCard(@HcDisplay int display)
    {
        // The pages are found only in setupHcBatteryCard, so calls made before getView do nothing.
        if (mHcBatInfo == null || mHcEtaInfo == null)
        {
            AppLog.debug("[BatteryCard] toggleHcBatteryCard: skip...");
            return;
        }

        if (HcDisplay.PERCENT == display)
        {
            enableHcPercentDisplayMode();
        }
        else if (HcDisplay.ETA == display)
        {
            enableHcEtaDisplayMode();
        }
        else
        {
            if (HcDisplay.PERCENT == mHcDisplayMode)
            {
                TrackHelper.logTrackScreen("home_page", "tap_gc_battery_card_level");
                enableHcEtaDisplayMode();
            }
            else
            {
                TrackHelper.logTrackScreen("home_page", "tap_gc_battery_card_remaining_time");
                enableHcPercentDisplayMode();
            }
        }
    }

    private ImageView mNoBTIcon;
    private FlatButton mNoBTMessage;
    private View mPageNoBT;
    private View mPageInfo;
    private ImageView mRefreshBTView;
    private View mBatteryLevel;
    private FlatButton mInfoBatteryLevel;

    private View mPanelLowBattery;

    /**
     * Set only when the low-battery slide finishes. It stops lowPowerAnimation from replaying and
     * lets updateBatteryPanel keep the tall layout afterwards.
     */
    private boolean mLowAnimationPlayed;

    /**
     * Kept so that a new run can cancel the previous height animation.
     */
    private ValueAnimator mLowBatteryCardHeightAnimator;

    private float mAlphaPercent; // current alpha percent
    private ViewGroup mRoot;

    /**
     * Wires the low-battery panel to page 2, reloads mLevel and its timestamp from AppConfig, and
     * sizes the card. The large height with a visible panel needs all three: scooter mode, the
     * animation already played, and a low level. Every other case gets the medium height.
     */
    private void updateBatteryPanel()
    {
        Context context = AppConfig.getInstance().getContext();

        mPanelLowBattery = mRoot.findViewById(R.id.low_batt_panel);
        mPanelLowBattery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                TrackHelper.logTrackScreen("home_page", "battery_level_smartcard");

                if (null != getPageController())
                {
                    getPageController().navigateToPage(2);
                }
            }
        });

        // Overwrites any level set in memory by setBatteryLevel, so a level survives a rebind only
        // if it reached AppConfig, which onBindData does for levels other than -1.
        mLevel = AppConfig.getInstance().getBatteryCapacity();

        DateTime timestamp = AppConfig.getInstance().getBatteryCapacityTimestamp();
        if (null != timestamp)
        {
            setTimestamp(timestamp);
        }

        ViewGroup.LayoutParams lp = mRoot.getLayoutParams();

        if (!mIsShowHcCard && mLowAnimationPlayed && isLowBattery())
        {
            lp.height = context.getResources().getDimensionPixelSize(R.dimen.card_item_l_height);
            mRoot.setLayoutParams(lp);

            if (null != mPanelLowBattery)
            {
                mPanelLowBattery.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            lp.height = context.getResources().getDimensionPixelSize(R.dimen.card_item_m_height);
            mRoot.setLayoutParams(lp);

            if (null != mPanelLowBattery)
            {
                // INVISIBLE keeps the panel laid out, so its width is known when the slide,
                // measured relative to that width, later starts.
                mPanelLowBattery.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reuses the recycled view only when it carries this card's tag, and inflates otherwise. All
     * view fields are rebound on every call because the recycled view may differ. Order matters:
     * setupHcBatteryCard sets mIsShowHcCard, updateBatteryPanel loads mLevel, and onBindData reads
     * both.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        Context appContext = AppConfig.getInstance().getContext();

        if (null == view || !LOGTAG.equals(view.getTag()))
        {
            LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.battery_card, parent, false);
            view.setTag(LOGTAG);
        }

        mRoot = (ViewGroup) view.findViewById(R.id.card_layout);

        CardLayout.applyTopMargin(appContext, position, (CardLayout) mRoot);

        // This base image mask the front scooter image.
        mBatteryBase = (ImageView) view.findViewById(R.id.battery_base);
        mBatteryBase.setVisibility(View.VISIBLE);

        mLevelView = (FlatButton) view.findViewById(R.id.battery_text);
        mLevelPercentView = (FlatButton) view.findViewById(R.id.battery_percent);
        mLevelIcon = (ImageView) view.findViewById(R.id.battery_icon);
        mTimestampView = (FlatButton) view.findViewById(R.id.timestamp);

        // Connect to (if not connnected) view
        mPageNoBT = view.findViewById(R.id.page_no_bluetooth);
        mNoBTIcon = (ImageView) view.findViewById(R.id.no_bt_icon);
        mNoBTMessage = (FlatButton) view.findViewById(R.id.no_bt_message);

        // Info (battery level) view
        mPageInfo = view.findViewById(R.id.page_battery_info);
        mInfoBatteryLevel = (FlatButton) view.findViewById(R.id.info_battery_level);

        mRefreshBTView = view.findViewById(R.id.no_refresh);

        mBatteryLevel = view.findViewById(R.id.battery_level_number);
        mLevelText = (FlatButton) view.findViewById(R.id.battery_level_text);

        setupHcBatteryCard(view);

        updateBatteryPanel();

        mRoot.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In charger mode a tap only flips between the percent and ETA pages.
                if (mIsShowHcCard == true)
                {
                    toggleHcBatteryCard(HcDisplay.UNKNOWN);
                }
                else
                {
                    TrackHelper.logTrackScreen("home_page", "battery_level_smartcard");
                    AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.BATTERY_LEVEL);

                    // With no reading, nothing happens if there is no default scooter.
                    if (mLevel == -1)
                    {
                        ScooterData scooter = AppConfig.getInstance().getDefScooter();
                        if (scooter != null)
                        {
                            ScooterServiceBinder binder = ScooterServiceBinder.getInstance();
                            boolean isConnected  = binder.isPairedWithMac(scooter.getBtMac());
                            String devInfo = Utils.getDeviceInfo();
                            // True unless the scooter's pair id equals this device's info string.
                            boolean isNotRegister  = !(scooter.getPairId() != null && scooter.getPairId().equals(devInfo));
                            AppLog.debug("BatteryCard check pairid:"+isNotRegister+","+isConnected+","+devInfo+","+ scooter.getPairId());
                            // A connected, registered scooter that still has no level gets a
                            // toast. Otherwise the page controller goes back.
                            if (isConnected && !isNotRegister){
                                Toast.makeText(AppConfig.getInstance().getContext(),R.string.no_available_battery_level_toastmessage,Toast.LENGTH_SHORT).show();
                            }else{
                                getPageController().goBack();
                            }
                        }
                    }
                    else
                    {
                        if (null != getPageController())
                        {
                            getPageController().navigateToPage(2);
                        }
                    }
                }
            }
        });

        onBindData(view);

        return view;
    }

    /**
     * Low means 0 to 9 inclusive, so the no-reading value -1 never counts as low.
     */
    public boolean isLowBattery()
    {
        return (mLevel >= 0 && mLevel < 10) ? true : false;
    }

    /**
     * Runs at most once per card, guarded by mLowAnimationPlayed. In charger mode it only
     * refreshes the panel. Otherwise the card grows from medium to large height over 400 ms, and
     * then the low-battery panel slides in from the left over 400 ms.
     */
    public void lowPowerAnimation()
    {
        if (mLowAnimationPlayed)
        {
            return;
        }

        AppLog.debug("[BatteryCard] lowPowerAnimation: level:" + mLevel);

        if (mIsShowHcCard)
        {
            AppLog.debug("[BatteryCard] lowPowerAnimation: skip...");

            updateBatteryPanel();

            return;
        }

        AppLog.debug("[BatteryCard] lowPowerAnimation:...");

        Context context = AppConfig.getInstance().getContext();

        // Android's cancel() also delivers onAnimationEnd to an animator that had started, so a
        // cancelled earlier run still starts its panel slide.
        if (null != mLowBatteryCardHeightAnimator)
        {
            mLowBatteryCardHeightAnimator.cancel();
        }

        // Card height animation
        mLowBatteryCardHeightAnimator = ValueAnimator
                .ofFloat(context.getResources().getDimensionPixelSize(R.dimen.card_item_m_height),
                        context.getResources().getDimensionPixelSize(R.dimen.card_item_l_height));

        mLowBatteryCardHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                // The animator can outlive the view binding, so a missing root skips the resize.
                if (mRoot != null)
                {
                    ViewGroup.LayoutParams lp = mRoot.getLayoutParams();
                    lp.height = ((Float) valueAnimator.getAnimatedValue()).intValue();
                    mRoot.setLayoutParams(lp);
                }
            }
        });

        mLowBatteryCardHeightAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationCancel(Animator animator)
            {
            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                try
                {
                    // Moves the panel horizontally from one full width to the left back to its own
                    // place, with no vertical motion.
                    TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                            0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

                    trans.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation i)
                        {
                            mPanelLowBattery.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation i)
                        {
                            // Only a finished slide marks the animation as played. An interrupted
                            // slide lets a later call run it again.
                            mLowAnimationPlayed = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation i)
                        {
                        }
                    });

                    trans.setDuration(400);
                    mPanelLowBattery.startAnimation(trans);

                    // If the card switched to charger mode during the animation,
                    // updateBatteryPanel resets it to medium height with the panel hidden.
                    if (mIsShowHcCard)
                    {
                        updateBatteryPanel();
                    }
                }
                catch (Exception e)
                {
                    AppLog.error("[BatteryCard] :onAnimationEnd:" + e + "," + Utils.getStackTrace(e));
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {
            }

            @Override
            public void onAnimationStart(Animator animator)
            {
            }
        });

        mLowBatteryCardHeightAnimator.setDuration(400);
        mLowBatteryCardHeightAnimator.start();
    }

    /**
     * Charger mode hides the scooter views and fills both charger pages from mHomeChargerLevel.
     * Scooter mode shows the connect page for -1. For any other level it saves the level, shows
     * the info page and picks colour, text and icon.
     */
    @Override
    public void onBindData(View view)
    {
        Resources res = AppConfig.getInstance().getContext().getResources();

        if (true == mIsShowHcCard)
        {
            mLevelIcon.setVisibility(View.GONE);

            mBatteryBase.setVisibility(View.GONE);
            mRefreshBTView.setVisibility(View.GONE);
            mPageNoBT.setVisibility(View.GONE);
            mPageInfo.setVisibility(View.GONE);

            setHcBatteryChargingAnimation(mHomeChargerLevel);
            setHcEtaText(res, mHomeChargerLevel, mHcEtaTxt);
            setHcBatteryRemaining(res, mHomeChargerLevel, mHcBatRemaining);
            setHcBatteryLevel(res, mHomeChargerLevel, mHcPercentLayout, mHcPercentText, mHcPercentSymbol, mHcLevelText);
            if (null != mHomeChargerTimestamp)
            {
                String ago = Utils.formatTimeAgo(mHomeChargerTimestamp);
                mEtaTimeStamp.setText(ago);
                mBatTimeStamp.setText(ago);
            }
        }
        else
        {
            if (mLevel == -1)
            {
                mLevelIcon.setVisibility(View.GONE);
                mBatteryBase.setVisibility(View.GONE);
                mRefreshBTView.setVisibility(View.VISIBLE);
                mPageNoBT.setVisibility(View.VISIBLE);
                mPageInfo.setVisibility(View.GONE);
                // The icon is hidden and then shown again below, so the net result is a visible
                // connect-Bluetooth icon.
                mLevelIcon.setImageResource(R.drawable.batterycard_connect_bt);

                if (null != mLevelIcon)
                {
                    mLevelIcon.setVisibility(View.VISIBLE);
                }

                ScooterData scooter = AppConfig.getInstance().getDefScooter();
                if (scooter != null)
                {
                    ScooterServiceBinder binder = ScooterServiceBinder.getInstance();
                    boolean isConnected  = binder.isPairedWithMac(scooter.getBtMac());
                    // The message depends on whether the binder is paired with the scooter's
                    // Bluetooth MAC.
                    mNoBTMessage.setText(isConnected ? R.string.battery_card_connect_bt_paired_msg : R.string.battery_card_connect_bt_msg);
                }
            }
            else
            {
                // Saving here is what lets updateBatteryPanel reload this level on the next bind.
                AppConfig.getInstance().setBatteryCapacity(mLevel);

                mRefreshBTView.setVisibility(View.GONE);
                mPageNoBT.setVisibility(View.GONE);
                mPageInfo.setVisibility(View.VISIBLE);
                mBatteryBase.setImageResource(R.drawable.batterycard_base);

                mHomeChargerXray.setVisibility(View.GONE);

                if (null != mLevelIcon)
                {
                    mLevelIcon.setVisibility(View.VISIBLE);
                }

                // Colour bands: 8 and below, 9 to 30, 31 to 50, and above 50 normal. Example: 25
                // gets battery_below_30, shows "25" as a number, and takes the 40 icon.
                int levelcolor = res.getColor(R.color.battery_normal);
                if (mLevel <= 8)
                    levelcolor = res.getColor(R.color.battery_below_10);
                else if (mLevel <= 30)
                    levelcolor = res.getColor(R.color.battery_below_30);
                else if (mLevel <= 50) levelcolor = res.getColor(R.color.battery_medium);

                // Set battery level text
                if (mLevel <= 30)
                {
                    mBatteryLevel.setVisibility(View.VISIBLE);
                    mLevelText.setVisibility(View.GONE);

                    mLevelView.setText(String.valueOf(mLevel));
                    mLevelView.setTextColor(levelcolor);
                    mLevelPercentView.setTextColor(levelcolor);

                    // For setAlpha support.
                    if (mInfoBatteryLevel != null)
                    {
                        mInfoBatteryLevel.setTextColor(res.getColor(R.color.general_text));
                        mInfoBatteryLevel.setText(R.string.battery_card_battery_level);
                    }
                }
                else
                {
                    mBatteryLevel.setVisibility(View.GONE);
                    mLevelText.setVisibility(View.VISIBLE);

                    // For setAlpha support.
                    mInfoBatteryLevel.setTextColor(levelcolor);

                    // Above 30 a word replaces the number: 51 and up reads high, and 31 to 50
                    // reads medium.
                    int id = (mLevel >= 51) ? R.string.battery_card_level_high : R.string.battery_card_level_medium;
                    mInfoBatteryLevel.setText(id);
                }

                // remapBatteryLevel yields one of 0, 20, 40, 60, 80 or 100, each matched by a case
                // below.
                int levelImageCategory = remapBatteryLevel(mLevel);
                switch (levelImageCategory)
                {
                    case 0:
                        mLevelIcon.setImageResource(R.drawable.batterycard_0);
                        break;
                    case 20:
                        mLevelIcon.setImageResource(R.drawable.batterycard_20);
                        break;
                    case 40:
                        mLevelIcon.setImageResource(R.drawable.batterycard_40);
                        break;
                    case 60:
                        mLevelIcon.setImageResource(R.drawable.batterycard_60);
                        break;
                    case 80:
                        mLevelIcon.setImageResource(R.drawable.batterycard_80);
                        break;
                    case 94:
                        mLevelIcon.setImageResource(R.drawable.batterycard_94);
                        break;
                    case 100:
                        mLevelIcon.setImageResource(R.drawable.batterycard_100);
                        break;
                }

                // Uses the timestamp held by BaseCard, set by setBatteryLevel or
                // updateBatteryPanel.
                String last_update_txt = Utils.formatTimeAgo(getTimestamp());
                mTimestampView.setText(last_update_txt);
            }
        }
    }

    public int getBatteryLevel()
    {
        return mLevel;
    }

    public ImageView getHomeChargerXray()
    {
        return mHomeChargerXray;
    }

    /**
     * Converts the fraction to 0 to 255, so 0.5 gives 127, and fades whichever page is visible:
     * the info page texts or the no-Bluetooth views. It does nothing before getView has bound
     * mLevelIcon, and any error is only logged.
     */
    public void setAlpha(float f)
    {
        try
        {
            if (null == mLevelIcon)
            {
                return;
            }

            mAlphaPercent = f;
            int alpha = (int) (255 * f);

            mLevelIcon.setImageAlpha(alpha);

            // Info (battery level) page
            if (mPageInfo.getVisibility() == View.VISIBLE)
            {
                mLevelText.setTextColor(mLevelText.getTextColors().withAlpha(alpha));
                mLevelView.setTextColor(mLevelView.getTextColors().withAlpha(alpha));
                mLevelPercentView.setTextColor(mLevelPercentView.getTextColors().withAlpha(alpha));
                mTimestampView.setTextColor(mTimestampView.getTextColors().withAlpha(alpha));
                // Index 0 is the left compound drawable. If there is none this throws, and the
                // catch below logs it.
                mTimestampView.getCompoundDrawables()[0].setAlpha(alpha);
                mInfoBatteryLevel.setTextColor(mInfoBatteryLevel.getTextColors().withAlpha(alpha));
            }
            else
            {
                mRefreshBTView.setImageAlpha(alpha);
                mNoBTIcon.setImageAlpha(alpha);
                mNoBTMessage.setTextColor(mNoBTMessage.getTextColors().withAlpha(alpha));
            }
        }
        catch (Exception e)
        {
            AppLog.error("[BatteryCard] :setAlpha: error:" + e.getMessage() + "," + Utils.getStackTrace(e));
        }
    }

    /**
     * Stamps the reading with the current UTC time. Views change only on the next bind, when
     * updateBatteryPanel reloads mLevel from AppConfig.
     */
    public void setBatteryLevel(int level)
    {
        mLevel = level;

        setTimestamp(new DateTime(DateTimeZone.UTC));
    }

    /**
     * Only stores the values. The charger pages show them at the next onBindData.
     */
    public void setHomeChargerBatteryLevel(int batteryLevel, DateTime dateTime, int eta)
    {
        mHomeChargerLevel = batteryLevel;
        mHomeChargerTimestamp = dateTime;
        mEtaTime = eta;
    }

    /**
     * Maps a raw percentage to an icon bucket: 76 and up gives 100, 51 to 75 gives 80, 31 to 50
     * gives 60, 21 to 30 gives 40, and 9 to 20 gives 20. Anything lower, including -1, gives 0.
     */
    private static int remapBatteryLevel(int level)
    {
        if (level >= 76) // 100%
        {
            return 100;
        }
        else if (level >= 51) // 80%
        {
            return 80;
        }
        else if (level >= 31) // 60%
        {
            return 60;
        }
        else if (level >= 21) // 40%
        {
            return 40;
        }
        else if (level >= 9) // 20%
        {
            return 20;
        }
        else // 0%
        {
            return 0;
        }
    }

    /**
     * Same buckets as remapBatteryLevel except that 95 and up gives 100 and 76 to 94 gives 94,
     * which separates a fully charged battery from a nearly full one.
     */
    public static int remapHcBatteryLevel(int level)
    {
        if (level >= 95) // 100%
        {
            return 100;
        }
        else if (level >= 76) // 94%
        {
            return 94;
        }
        else if (level >= 51) // 80%
        {
            return 80;
        }
        else if (level >= 31) // 60%
        {
            return 60;
        }
        else if (level >= 21) // 40%
        {
            return 40;
        }
        else if (level >= 9) // 20%
        {
            return 20;
        }
        else // 0%
        {
            return 0;
        }
    }
}
