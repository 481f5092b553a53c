/*
 * Shows a tip card for smart wet mode only while three checks pass: the feature is supported, a
 * default scooter exists, and the tip flag in AppConfig is set. The checks run in that order, and
 * the first one that fails logs its reason and removes any existing card. Tapping the card opens
 * the smart wet mode page and clears the flag, so the next fetchDataIT removes the card. The card
 * reuses the generic how-to-use layout and fills in its own strings.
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
import com.galmetia.smartclient.settings.SmartWetModePage;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;

import java.util.ArrayList;

import app.log.AppLog;

public class SmartWetModeTipsCard extends BaseCard {

    private static final String TAG = "SmartWetModeTipsCard";

    /**
     * Private, so fetchDataIT is the only place instances are created, and it adds one only when
     * none is already in the list.
     */
    private SmartWetModeTipsCard(PageController controller) {
        super(1650, 3, controller);
        setState(1);
    }

    public static void fetchDataIT(ArrayList<BaseCard> cardList, PageController controller) {

        if (SmartWetModePage.isSmartWetModeSupported() == false) {
            AppLog.debugTagged(TAG, "fetchDataIT not show: (isSmartWetModePage is false)");
            BaseCard.removeCard(cardList, SmartWetModeTipsCard.class);
            return;
        }

        if (AppConfig.getInstance().getDefScooter() == null) {
            AppLog.debugTagged(TAG, "fetchDataIT not show: ScooterData is null");
            BaseCard.removeCard(cardList, SmartWetModeTipsCard.class);
            return;
        }

        if (!AppConfig.getInstance().isSmartWetModeTipCard()) {
            // The logged value is always false here, because this branch runs only when the flag
            // is off.
            AppLog.debugTagged(TAG, "fetchDataIT not show: isShown=" + AppConfig.getInstance().isSmartWetModeTipCard());
            BaseCard.removeCard(cardList, SmartWetModeTipsCard.class);
            return;
        }

        // The hasCard check keeps refreshes from adding a duplicate when the card is already
        // shown.
        if (!BaseCard.hasCard(cardList, SmartWetModeTipsCard.class)) {
            cardList.add(new SmartWetModeTipsCard(controller));
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) AppConfig.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // card_how_to_use is a shared layout, so the title, description and link text are set
        // below on every call. Otherwise the layout's own text would show.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.card_how_to_use, parent, false);

        View cardLayout = root.findViewById(R.id.card_layout);
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debugTagged(TAG, "onClick");

                AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.SMART_WET_MODE_TIPS);

                PageController controller = getPageController();
                if (controller != null) {
                    // The flag is cleared only when a controller is present. With a null
                    // controller the tip stays set and shows again, though the tracking call below
                    // still runs.
                    NaviUtils.openSmartWetMode(controller.getFragmentManager(), true);
                    AppConfig.getInstance().setSmartWetModeTipCard(false);
                }

                TrackHelper.logTrackScreen("home_page", "Proximity_smartcard");
            }
        });

        TextView title = (TextView) root.findViewById(R.id.card_title);
        TextView descript = (TextView) root.findViewById(R.id.card_description);
        TextView readMore = (TextView) root.findViewById(R.id.tap_to_learn_more);

        title.setText(R.string.new_feature_smartcard_title);
        descript.setText(R.string.smart_wet_mode_smartcard_description);
        readMore.setText(R.string.new_feature_smartcard_sub_description);

        return root;
    }
}
