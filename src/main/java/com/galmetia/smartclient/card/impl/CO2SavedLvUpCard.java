/*
 * Shows the rider's CO2-saved level as a card. fetchDataIT requests billing statistics, then swaps
 * any existing CO2SavedLvUpCard for a fresh one. getView reads the billing statistics stored in
 * AppConfig to pick the level background. A tap logs analytics, clears the level-up flag and opens
 * another page.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.pairwizard.RideStatusViewModel.BillingStatisticsLoader;
import com.galmetia.smartclient.pairwizard.Co2Saved;
import com.galmetia.smartclient.pairwizard.RideLevel;
import com.galmetia.smartclient.webapi.model.myride.GetBillingStatistics;
import app.log.AppLog;

import java.util.ArrayList;
import java.util.Iterator;

public class CO2SavedLvUpCard extends BaseCard {
    private static final String TAG = "CO2SavedLvUpCard";
    /**
     * Because this is true, isCheckedCo2SavedLevelUp never decides whether the card is added.
     */
    private static final Boolean SHOW = true;

    public CO2SavedLvUpCard(PageController pageController) {
        super(900, 3, pageController);
        setState(1);
    }

    /**
     * Iterator.remove drops every existing card of this type without a
     * ConcurrentModificationException. The list then ends with exactly one such card, added last.
     */
    private static void addCard(ArrayList<BaseCard> cardList, PageController pageController) {
        Iterator<BaseCard> it = cardList.iterator();
        while (it.hasNext()) {
            BaseCard bc = it.next();
            if (bc instanceof CO2SavedLvUpCard) {
                it.remove();
            }
        }
        cardList.add(new CO2SavedLvUpCard(pageController));
    }

    public static void fetchDataIT(ArrayList<BaseCard> cardList, PageController pageController) {
        AppLog.debugTagged(TAG, "fetchDataIT");
        // If the token, default scooter or request throws, the catch only logs, and the list keeps
        // whatever CO2 card it already had.
        try {
            GetBillingStatistics billingStatistics = BillingStatisticsLoader
                .fetchBillingStatistics(Utils.getValidToken().getAccessTokenData(),
                    AppConfig.getInstance().getDefScooter().getId());
            // The fetched statistics are used only for this null check; a null result is logged
            // and the card is still added.
            if (billingStatistics == null) {
                AppLog.debugTagged(TAG, "[fetchDataIT] webApi.getBillingStatistics error.");
            }

            if (SHOW || AppConfig.getInstance().isCheckedCo2SavedLevelUp()) {
                addCard(cardList, pageController);
            }
        } catch (Exception exp) {
            AppLog.errorTagged(TAG, "fetchDataIT:" + exp + "," + Utils.getStackTrace(exp));
        }
    }

    private void onCardClicked(View v) {
        AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.CO2_SAVED);
        TrackHelper.logTrackScreen("ride_status_page", "co2_saved_level_up_smartcard");
        // Cleared on tap, though with SHOW true the card is still added on the next fetchDataIT.
        AppConfig.getInstance().setCheckedCo2SavedLevelUp(false);

        PageController pc = getPageController();
        if (pc != null) {
            Bundle args = new Bundle();
            args.putInt("target_tab", 1);
            // Runs only when a page controller exists; the logging and flag reset above happen
            // either way.
            NaviUtils.openPageWithArgs(pc.getFragmentManager(), 3, args);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) AppConfig.getInstance().getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup cardView = (ViewGroup) li.inflate(R.layout.card_co2_saved_lv_up, parent, false);

        GetBillingStatistics billingStatistics = AppConfig.getInstance().getJsonObject(GetBillingStatistics.class);
        // With no stored statistics, a default GetBillingStatistics is used, so the level comes
        // from its default TotalCarbonDioxide rather than throwing.
        if (billingStatistics == null) {
            billingStatistics = new GetBillingStatistics();
        }
        Co2Saved co2Saved = new Co2Saved(billingStatistics.TotalCarbonDioxide);
        RideLevel level = co2Saved.getLevel();
        ImageView bg = cardView.findViewById(R.id.iv_card_saved_co2_lv_up);
        bg.setImageResource(level.backgroundRes);
        cardView.findViewById(R.id.card_layout).setOnClickListener(v -> {
            onCardClicked(v);
        });
        return cardView;
    }
}
