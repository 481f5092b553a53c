/*
 * Adds one shortcut card to the home card list whenever none is present, with no other condition,
 * and builds its view. Tapping the card logs an analytics event and a tracked screen, then asks
 * the page controller to go to page 5.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;

import java.util.ArrayList;

import app.log.AppLog;

public class ShortcutCard extends BaseCard {

    public ShortcutCard(PageController controller) {
        super(1400, 7, controller);
        setState(1);
    }

    public static void fetchDataIT(ArrayList<BaseCard> cardList, PageController controller) {

        ShortcutCard card = null;

        // Only an exact class match counts as an existing card, so calling fetchDataIT on every
        // refresh never adds a second instance.
        for (BaseCard c : cardList) {
            if (c.getClass().equals(ShortcutCard.class) == true) {
                card = (ShortcutCard) c;
                break;
            }
        }

        if (card == null) {
            card = new ShortcutCard(controller);
            cardList.add(card);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused; each call inflates a new layout through the application
        // context from AppConfig.
        LayoutInflater inflater = (LayoutInflater) AppConfig.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.card_shortcut, parent, false);

        View cardLayout = root.findViewById(R.id.card_layout);

        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppLog.warn("[ShortcutCard] onClick");

                AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.CUSTOMIZE_REMINDER);
                TrackHelper.logTrackScreen("home_page", "tips_for_scooter_setup_smartcard");

                PageController controller = getPageController();

                // Both log calls run before this check, so a tap is tracked even when there is no
                // controller to navigate with.
                if (controller != null) {
                    controller.navigateToPage(5);
                }
            }
        });

        return root;
    }
}
