/*
 * Shows a maintenance reminder when the default scooter is close to its next service by mileage or
 * by date. Service targets come from the scooter's last maintenance mileage and time plus the
 * intervals in the static fields, which updateMaintenanceData overwrites with server settings.
 * fetchDataIT uses the two diff methods to decide whether a card exists. onBindData calls them
 * again and shows whichever limit is nearer as a countdown on a circular progress view. Both diff
 * methods return -1 when the scooter is missing or the target is farther away than its CONDITION_
 * value.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.CircleProgressView;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.webapi.model.GetMaintenanceSettingOutData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.google.gson.annotations.Expose;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Hours;

public class MaintenanceCard extends BaseCard {


    public static final String TAG = "MaintenanceCard";

    /**
     * Defaults in kilometres and days, used until updateMaintenanceData replaces them. The FIRST
     * values apply while the scooter's last maintenance mileage is 0.
     */
    public static int MAINTENANCE_MILEAGE_FIRST_INTERVAL = 1000;
    public static int MAINTENANCE_DAYS_FIRST_INTERVAL = 180;
    public static int MAINTENANCE_MILEAGE_INTERVAL = 3000;
    public static int MAINTENANCE_DAYS_INTERVAL = 180;
    /**
     * Reminder windows: a card is due within CONDITION_MILEAGE km or CONDITION_DAYS days of a
     * target.
     */
    public static int CONDITION_MILEAGE = 100;
    public static int CONDITION_DAYS = 5;

    /**
     * Set once server settings have been applied. After that, initMaintenanceData stops applying
     * newer settings, while updateMaintenanceData always applies them.
     */
    public static boolean InitMaintenanceData = false;
    private View mPageOnGoing;
    private View mPageExpired;
    private FlatButton mMileageView;
    private FlatButton mUnitView;
    private CircleProgressView mProgressView;

    /**
     * Total mileage stored by setMileageToMaintenance and measured against the mileage target in
     * onBindData.
     */
    @Expose
    private long mTotalMilage;

    public MaintenanceCard(PageController pagingController) {
        super(1300, 5, pagingController);
    }

    public static void fetchDataIT(ArrayList<BaseCard> cardList, PageController pageController) {
        // remove the first maintenance card only
        Iterator<BaseCard> ir = cardList.iterator();
        while (ir.hasNext()) {
            if (ir.next() instanceof MaintenanceCard) {
                ir.remove();
                break;
            }
        }

        // A card is shown while the stored total mileage or the date is within its condition.
        long mileage = AppConfig.getInstance().getMaintenanceMileage();
        // Either condition is enough. An overdue target also counts, because both diff methods
        // clamp a passed target to 0 rather than -1.
        if (getMaintenanceMileageDiff(mileage) >= 0 || getMaintenanceHoursDiff(DateTime.now(DateTimeZone.UTC)) >= 0) {
            MaintenanceCard card = new MaintenanceCard(pageController);
            card.setMileageToMaintenance(mileage);
            cardList.add(card);
        }
    }

    public static int getMaintenanceHoursDiff(DateTime time) {
        ScooterData sd = AppConfig.getInstance().getDefScooter();
        if (sd == null) {
            AppLog.warn(TAG + "getMaintenanceHoursDiff: skip (sd is null)");
            return -1;
        }

        long long_milage_delta = sd.getLmd();
        // Example with the default intervals and a last mileage of 0: the target is 180 days after
        // the last maintenance time. At 72 hours before it the result is 72. At 200 hours before
        // it the diff exceeds 5 * 24 = 120, so the result is -1.
        DateTime dt_target = sd.getLmt().plusDays(long_milage_delta == 0 ? MAINTENANCE_DAYS_FIRST_INTERVAL : MAINTENANCE_DAYS_INTERVAL);

        int diff_hours = Hours.hoursBetween(time, dt_target).getHours();

        if (diff_hours < 0) {
            diff_hours = 0;
        }

        if (diff_hours > CONDITION_DAYS * 24) {

            AppLog.warn(TAG + "getMaintenanceHoursDiff: skip (diff over CONDITION_DAYS*24)" + diff_hours + "," + CONDITION_DAYS);
            return -1;
        }
        return diff_hours;
    }

    public static long getMaintenanceMileageDiff(long current) {
        ScooterData sd = AppConfig.getInstance().getDefScooter();
        if (sd == null || current == -1) {
            AppLog.warn(TAG + "getMaintenanceMileageDiff: skip (sd is null or current is -1)" + sd + "," + current);
            return -1;
        }

        long long_milage_delta = sd.getLmd();
        // Example: a last maintenance at 3000 km gives a target of 6000. A current mileage of 5950
        // returns 50, and 6200 returns 0 because it is overdue. A current mileage of 5800 is 200
        // away, more than CONDITION_MILEAGE, so it returns -1. A current value of -1 is treated as
        // unknown.
        long long_milage_target = sd.getLmd() + (long_milage_delta == 0 ? MAINTENANCE_MILEAGE_FIRST_INTERVAL : MAINTENANCE_MILEAGE_INTERVAL);
        long long_milage_diff = long_milage_target - current;
        if (long_milage_diff < 0) {
            long_milage_diff = 0;
        }

        if (long_milage_diff > CONDITION_MILEAGE) {
            AppLog.warn(TAG + "getMaintenanceMileageDiff: skip (diff > CONDITION_MILEAGE)" + current + "," + long_milage_diff + "," + CONDITION_MILEAGE);
            return -1;
        }
        return long_milage_diff;
    }

    public static void initMaintenanceData(GetMaintenanceSettingOutData outData) {
        AppLog.debug("[MaintenanceCard] initMaintenanceData: init:" + InitMaintenanceData);
        // Applies settings only until one call to updateMaintenanceData has succeeded.
        if (!InitMaintenanceData) {
            updateMaintenanceData(outData);
        }
    }

    public static void updateMaintenanceData(GetMaintenanceSettingOutData outData) {
        // An exception, for example from a null outData, is only logged. Fields assigned before it
        // keep their new values, and InitMaintenanceData stays false.
        try {
            MAINTENANCE_MILEAGE_FIRST_INTERVAL = outData.MileageFirstInterval;
            MAINTENANCE_DAYS_FIRST_INTERVAL = outData.DaysFirstInterval;
            MAINTENANCE_MILEAGE_INTERVAL = outData.MileageInterval;
            MAINTENANCE_DAYS_INTERVAL = outData.DaysInterval;
            CONDITION_MILEAGE = outData.ConditionMileage;
            CONDITION_DAYS = outData.ConditionDays;
            InitMaintenanceData = true;
            dumpMaintanceLog();
        } catch (Exception e) {
            AppLog.warn("[MaintenanceCard] updateMaintenanceData:" + e + "," + Utils.getStackTrace(e));
        }

    }

    public static void dumpMaintanceLog() {
    }

    @Override
    public View getView(int cardSeq, View convertView, ViewGroup parent) {
        LayoutInflater inflat = (LayoutInflater) AppConfig.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup card = (ViewGroup) inflat.inflate(R.layout.card_maintenance, parent, false);
        mMileageView = (FlatButton) card.findViewById(R.id.left_mileage);
        mUnitView = (FlatButton) card.findViewById(R.id.unit);
        mProgressView = (CircleProgressView) card.findViewById(R.id.circle_progress);
        mPageOnGoing = card.findViewById(R.id.page_ongoing);
        mPageExpired = card.findViewById(R.id.page_expired);

        View cardLayoutView = card.findViewById(R.id.card_layout);
        cardLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.MAINTENANCE_REMINDER);
                NaviUtils.openPage(ActionBar.getInstance().getFragmentActivity(), 11);
            }
        });
        onBindData(card);
        return card;
    }

    @Override
    public void onBindData(View v) {
        ScooterData sd = AppConfig.getInstance().getDefScooter();
        // With no default scooter the card keeps the layout's initial state.
        if (sd == null)
            return;

        long long_milage_delta = sd.getLmd();
        long long_milage_diff = getMaintenanceMileageDiff(mTotalMilage);


        DateTime noew = DateTime.now(DateTimeZone.UTC);
        long diff_hours = getMaintenanceHoursDiff(noew);
        long diff_days_by_server = -1;
        if (diff_hours >= 0) {
            diff_days_by_server = diff_hours / 24;
        }

        DateTime dt_target_drop = sd.getLmt().plusDays(long_milage_delta == 0 ? MAINTENANCE_DAYS_FIRST_INTERVAL : MAINTENANCE_DAYS_INTERVAL);


        float value_mile = 1f;
        float value_days = 100f;
        // hours left until the maintenance date, large when out of the day condition
        int remain_hours = 99999;
        // Both fractions stay within 0..1 while inside their window. Outside it, value_mile
        // becomes (CONDITION_MILEAGE + 1) / CONDITION_MILEAGE, just above 1, and value_days stays
        // 100, so a limit inside its window normally compares smaller.
        value_mile = (float) (long_milage_diff >= 0 ? long_milage_diff : CONDITION_MILEAGE + 1) / (float) CONDITION_MILEAGE;

        if (diff_days_by_server >= 0) {
            // Recomputes the hours from a new clock reading, clamped to 0 once the target date has
            // passed.
            remain_hours = Hours.hoursBetween(DateTime.now(DateTimeZone.UTC), dt_target_drop).getHours();
            if (remain_hours < 0) {
                remain_hours = 0;
            }
            value_days = (float) remain_hours / (float) (CONDITION_DAYS * 24);
        }


        // A zero fraction means a target has been reached or passed, so the expired page shows
        // with the ring full.
        if (value_mile == 0 || value_days == 0) {
            mProgressView.setMax(1);
            mProgressView.setCurrent(1);
            mPageExpired.setVisibility(View.VISIBLE);
            mPageOnGoing.setVisibility(View.GONE);
        } else {
            mPageExpired.setVisibility(View.GONE);
            mPageOnGoing.setVisibility(View.VISIBLE);

            if (value_mile < value_days) {

                // Reached when the mileage is outside its window and the days fraction is not
                // smaller, as when both limits are outside their windows. In that case value_mile,
                // just above 1, is below value_days of 100, the diff is -1, and the expired page
                // is shown.
                if (long_milage_diff < 0) {
                    AppLog.warn(TAG + " " + long_milage_diff + "," + diff_days_by_server + "," + mTotalMilage + "," + value_mile + "," + value_days + "," + remain_hours + "," + dt_target_drop);
                    mProgressView.setMax(1);
                    mProgressView.setCurrent(1);
                    mPageExpired.setVisibility(View.VISIBLE);
                    mPageOnGoing.setVisibility(View.GONE);
                } else {
                    mProgressView.setMax(CONDITION_MILEAGE);

                    mMileageView.setText("" + (int) long_milage_diff);
                    mUnitView.setText(R.string.dashboard_mileage_km);

                    // The ring fills as the distance shrinks. For example, 30 km left with
                    // CONDITION_MILEAGE at 100 shows "30" and fills 70 of 100.
                    mProgressView.setCurrent(CONDITION_MILEAGE - (int) long_milage_diff);
                }
            } else {
                int temp = CONDITION_DAYS * 24;
                mProgressView.setMax(temp);
                mUnitView.setText(R.string.maintenance_reminder_day);
                // Days are rounded up so that any part of a day counts. For example, 50 hours left
                // shows 3 days and, with the default CONDITION_DAYS, fills 120 - 50 = 70 of 120.
                mMileageView.setText(String.valueOf((int) Math.ceil(remain_hours / 24.0)));
                mProgressView.setCurrent(temp - remain_hours);
            }
        }
    }

    /**
     * fetchDataIT sets this before adding the card. If it is never set, mTotalMilage stays 0 and
     * the mileage diff is computed from 0.
     */
    public void setMileageToMaintenance(long mTotalMilage) {
        this.mTotalMilage = mTotalMilage;
    }

}
