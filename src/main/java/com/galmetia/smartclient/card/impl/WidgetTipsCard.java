/*
 * Supplies a list card that points the user to the app widget tutorial, shown only while a config
 * flag allows it. The static fetchDataIT adds or removes the card in a shared result list, and
 * getView builds its view. A tap logs an analytics event, opens the tutorial and clears the flag,
 * so later fetches remove the card.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import app.log.AppLog;

import java.util.ArrayList;

public class WidgetTipsCard extends BaseCard {
    private final static String TAG = "WidgetTipsCard";

    private WidgetTipsCard(PageController pageController) {
        super(1610, 3, pageController);
        setState(1);
    }

    private void onWidgetTipClick(View v) {
        AppLog.debugTagged(TAG,"onClick");
        AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.WIDGET_TIPS);
        PageController pageController = getPageController();
        // If the page controller is gone, nothing opens and the flag stays set, so the card comes
        // back on the next fetch.
        if (pageController != null) {
            NaviUtils.openAppwidgetTutorial(pageController.getFragmentManager());
            AppConfig.getInstance().setWidgetTipsCard(false);
        }
    }

    public static void fetchDataIT(ArrayList<BaseCard> result, PageController pageController) {

        if (!AppConfig.getInstance().isShowWidgetTipsCard()) {
            AppLog.debugTagged(TAG,"fetchDataIT not show: is show " + AppConfig.getInstance().isShowWidgetTipsCard());
            // Removing here takes the card out of a list built while the flag was still on.
            BaseCard.removeCard(result,WidgetTipsCard.class);
            return;
        }

        // The hasCard check keeps repeated fetches from adding a second copy.
        if(!BaseCard.hasCard(result,WidgetTipsCard.class))
            result.add(new WidgetTipsCard(pageController));
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The view is inflated fresh on every call and convertView is not reused.
        ViewGroup card = (ViewGroup) ((LayoutInflater) AppConfig.getInstance().getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.card_how_to_use, parent, false);

        card.findViewById(R.id.card_layout).setOnClickListener(v -> onWidgetTipClick(v));

        ((TextView)card.findViewById(R.id.card_title)).setText(R.string.widget_new_feature_card_title);
        ((TextView)card.findViewById(R.id.card_description)).setText(R.string.widget_new_feature_card_msg);

        return card;
    }
}
