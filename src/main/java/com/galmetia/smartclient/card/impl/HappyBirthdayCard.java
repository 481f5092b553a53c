/*
 * Shows a birthday card on the day whose month and day match the stored birthday date. fetchDataIT
 * finds any card of exactly this class and asks isNowBirthday. It adds a card when the day matches
 * and none exists, and removes the card once the day no longer matches. isNowBirthday needs a
 * firmware object that supports birthday dates and customization feature 26 enabled. When no
 * usable date is stored and the scooter is connected and unlocked, it first asks the scooter's
 * settings through queryBirthdayDate, which blocks the calling thread for up to two seconds.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.firmwares.Firmware;
import com.galmetia.smartclient.data.firmwares.FirmwareFactory;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.webapi.model.ErrorData;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;

/**
 * Smart card type 130
 * */
public class HappyBirthdayCard extends BaseCard {
    private static final String TAG = "BirthCard";

    public HappyBirthdayCard(PageController pageController) {
        super(130, 3, pageController);
        setState(1);
    }

    public static void fetchDataIT(ArrayList<BaseCard> cards, PageController pageController) {
        HappyBirthdayCard card = null;
        for(BaseCard item : cards) {
            // Matching uses exact class equality, so subclasses are not treated as this card. Only
            // the first match is kept.
            if (item.getClass().equals(HappyBirthdayCard.class)) {
                card = (HappyBirthdayCard) item;
                break;
            }
        }

        // This is evaluated once, before the branches, and may block through queryBirthdayDate, so
        // fetchDataIT can take up to about two seconds.
        boolean isNowBirthday = isNowBirthday();
        if(card == null) {
            if (isNowBirthday) {  //no smart card & now is birth day
                cards.add(new HappyBirthdayCard(pageController));
            }
        } else {
            if (!isNowBirthday) { //has smart card & now is not birth day
                removeCard(cards, HappyBirthdayCard.class);
            }
        }
    }

    private static boolean isNowBirthday() {
        Firmware fw = FirmwareFactory.getFirmware();
        if(null == fw) {
            return false;
        }

        if (!fw.isBirthdayDateSupported()) {
            return false;
        }

        if(!CustomizeMgr.getInstance().isFeatureEnabled(26)) {
            AppLog.debug(TAG + " isNowBirthday:false(app feature)");
            return false;
        }

        int[] bth = AppConfig.getInstance().getBirthdayDate();
        // The scooter is queried only when the stored date is missing or shorter than three
        // entries and the connection is unlocked. Otherwise the checks below simply return false.
        if((null == bth || bth.length < 3)
                && ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
            queryBirthdayDate();
            // The date is read again because the query callback stores any fetched value through
            // setBirthdayDate rather than returning it.
            bth = AppConfig.getInstance().getBirthdayDate();
        }

        if(null == bth) {
            AppLog.debug(TAG + " isNowBirthday:skip(bth is nul)");
            return false;
        }

        if(bth.length < 3) {
            AppLog.debug(TAG + " isNowBirthday:skip(bth < 3)" + Arrays.toString(bth));
            return false;
        }

        DateTime dt = DateTime.now();
        int nowMon = dt.getMonthOfYear();
        int nowDay = dt.getDayOfMonth();

        // Only the first two entries are compared, as month and then day, against the current
        // date. For example, a stored date starting 3,14 returns true on March 14 of any year and
        // false on March 15.
        if(nowMon == bth[0] && nowDay == bth[1] ) {
            AppLog.debug(TAG + " isNowBirthday:1" + Arrays.toString(bth));
            return true;
        } else {
            AppLog.debug(TAG + " isNowBirthday:0" + Arrays.toString(bth) + "," + nowMon + "," + nowDay);
            return false;
        }
    }

    /**
     * Sends a settings request for id 130 and waits on a local monitor until onSuccess or onFail
     * calls notifyAll, or until 2000 ms pass. Either way the stored date is left as the callback
     * set it, or unchanged. Exceptions are logged and never propagate to the caller.
     */
    private static void queryBirthdayDate() {
        try {
            AppLog.debug(TAG + " queryBirthdayDate()+" + Thread.currentThread().getId());
            final Object locker = new Object();
            // The monitor must be held to call wait, and wait releases it, which lets a callback
            // thread enter its own synchronized block and notify.
            synchronized (locker) {
                ScooterServiceBinder.getInstance().getScooterSettings(new WebApiTask2.Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            AppLog.debug(TAG + " queryAndUpdateSettingData():onSuccess: upToServer="
                                + ",upBirth=" + AppConfig.getInstance().isNeedUploadBirthday()
                                + ",upHndLc=" + AppConfig.getInstance().isNeedUploadHandleLock());
                            final ScooterSettings settings = (ScooterSettings)result;
                            ScooterSettings.IntArraySetting BSetting = settings.getPendingIntArray();
                            String bth = null;
                            // With no pending setting the stored date stays as it was, and the
                            // wait is still released below.
                            if(null != BSetting) {
                                int[] birth = BSetting.getPendingValues();
                                AppConfig.getInstance().setBirthdayDate(birth);
                            }
                            int HndLc = -1;

                            AppLog.debug(TAG + " queryAndUpdateSettingData:onSuccess: handleLock=" + HndLc
                                + ",birth=" + bth + ",tid=" + Thread.currentThread().getId());

                            // Notifying wakes the waiting caller early instead of letting it sit
                            // out the full timeout.
                            synchronized (locker) {
                                locker.notifyAll();
                            }
                        } catch (Exception e) {
                            AppLog.error(TAG + " queryBirthdayDate():onSuccess()" + e + "," + Utils.getStackTrace(e));
                        }
                    }

                    @Override
                    public void onFail(ErrorData errorData) {
                        try {
                            AppLog.debug(TAG + " queryAndUpdateSettingData:onFail:" + Thread.currentThread().getId());
                            // A failed request also wakes the waiter, so the caller returns at
                            // once and isNowBirthday falls back to the stored date.
                            synchronized (locker) {
                                locker.notifyAll();
                            }
                        } catch (Exception e) {
                            AppLog.error(TAG + " queryBirthdayDate():onFail:" + e + "," + Utils.getStackTrace(e));
                        }

                    }
                }, new int[]{130});

                // Wait up to 2 seconds for the settings callback
                locker.wait(2000);
                AppLog.debug(TAG + " queryBirthdayDate()-" + Thread.currentThread().getId());
            }
        } catch (Exception e) {
            AppLog.error(TAG + " queryBirthdayDate():" + e + "," + Utils.getStackTrace(e));
        }
    }

    /**
     * Unqualified removeCard calls in this class resolve to this static method. It returns false
     * for a null list or when no exact-class match is found.
     */
    protected static boolean removeCard(ArrayList<BaseCard> cards, Class<?> clazz) {
        if (cards == null) return false;//Guard

        for(BaseCard item : cards) {
            if (item.getClass().equals(clazz)) {
                // Returning right after the removal means the for-each iterator is not advanced
                // again. Advancing it after a structural change would throw
                // ConcurrentModificationException. Only the first match is removed.
                cards.remove(item);
                return true;
            }
        }

        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) AppConfig.getInstance().getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup cardView = (ViewGroup) infalInflater.inflate(R.layout.card_happybirthday, parent, false);
        View cardLayout = cardView.findViewById(R.id.card_layout);
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.warn("[HappyBirthdayCard] onClick");
                AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.HAPPY_BIRTHDAY_CARD);
                NaviUtils.openBirthdayDate(ActionBar.getInstance().getFragmentActivity(), true);
            }
        });

        return cardView;
    }
}
