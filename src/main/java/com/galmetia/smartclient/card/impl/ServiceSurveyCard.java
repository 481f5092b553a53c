/*
 * Keeps a single survey card in the home card list while a survey badge count is nonzero, and
 * builds that card's clickable view. fetchDataIT reads the badge pair from AppConfig and either
 * removes any existing card or adds one if none is present. The click handler logs an analytics
 * event and opens page 11 with a feedback query.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.IntPair;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;

import java.util.ArrayList;

import app.log.AppLog;

public class ServiceSurveyCard extends BaseCard {

    public ServiceSurveyCard(PageController controller) {
        super(160, 3, controller);
        setState(1);
    }

    public static void fetchDataIT(ArrayList<BaseCard> cardList, PageController controller) {
        IntPair t = AppConfig.getInstance().getSurveyBadgeNum();

        if (t == null) {
            BaseCard.removeCard(cardList, ServiceSurveyCard.class);
            return;
        }
        // A zero first value is handled like a missing pair: the card is taken out of the list
        // rather than left showing nothing.
        if (t.first == 0) {
            BaseCard.removeCard(cardList, ServiceSurveyCard.class);
            return;
        }

        ServiceSurveyCard card = null;

        // Only an exact class match counts, and the first hit ends the search, so repeated
        // refreshes keep at most one instance of this card in the list.
        for (BaseCard c : cardList) {
            if (c.getClass().equals(ServiceSurveyCard.class) == true) {
                card = (ServiceSurveyCard) c;
                break;
            }
        }

        if (card == null) {
            card = new ServiceSurveyCard(controller);
            cardList.add(card);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater comes from the application context held by AppConfig, and convertView is
        // ignored, so every call inflates a new view.
        LayoutInflater inflater = (LayoutInflater) AppConfig.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.card_service_survey, parent, false);

        View cardLayout = root.findViewById(R.id.card_layout);

        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppLog.warn("[ServiceSurveyCard] onClick");

                AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.SERVICE_SURVEY);

                PageController controller = getPageController();

                // A null controller skips navigation, but the page switch itself goes through
                // MainActivity and the activity stored in AppConfig, not through the controller.
                if (controller != null) {
                    MainActivity.toPageWithQuery(11, AppConfig.getInstance().getMainActivity(), "tab=feedback");
                }
            }
        });

        return root;
    }
}
