/*
 * Shows a one-time tips card for the onboard charger. fetchDataIT adds the card only while app
 * feature 19 is present and the stored show flag is true, and removes it otherwise. Tapping the
 * card opens the default page and clears that flag, so the next fetchDataIT removes it.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;

import app.log.AppLog;

import java.util.ArrayList;

public class ObcHowToUseCard extends BaseCard {

    private static final String TAG = "ObcHowToUseCard";

    /**
     * Private, so instances come only from fetchDataIT.
     */
    private ObcHowToUseCard(PageController pageController) {
        super(1630, 3, pageController);
        setState(1);
    }

    public static void fetchDataIT(ArrayList<BaseCard> cardsArray, PageController pageController) {
        boolean compatible = CustomizeMgr.getInstance().hasAppFeature(19);
        if (!compatible) {
            AppLog.debugTagged(TAG, "fetchDataIT not show: feature bit " + CustomizeMgr.getInstance().hasAppFeature(19));
            removeCard(cardsArray, ObcHowToUseCard.class);
            return;
        }
        if (!AppConfig.getInstance().isShowOnboardChargerHowToUseCard()) {
            AppLog.debugTagged(TAG, "fetchDataIT not show: is show " + AppConfig.getInstance().isShowOnboardChargerHowToUseCard());
            removeCard(cardsArray, ObcHowToUseCard.class);
            return;
        }
        // An existing card is left in place rather than replaced, so repeated calls add nothing.
        if (!hasCard(cardsArray, ObcHowToUseCard.class)) {
            cardsArray.add(new ObcHowToUseCard(pageController));
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = AppConfig.getInstance().getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.card_how_to_use, parent, false);

        view.findViewById(R.id.card_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debugTagged(TAG, "onClick");
                AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.ON_BOARD_CHARGER_TIPS);
                PageController pageController = getPageController();
                // Without a page controller, nothing happens and the flag stays set, so the card
                // still shows after the next fetchDataIT.
                if (pageController != null) {
                    NaviUtils.openDefaultPage(pageController.getFragmentManager());
                    // Cleared only after navigation; fetchDataIT then removes the card.
                    AppConfig.getInstance().setOnboardChargingShowHowToUseCard(false);
                }
            }
        });

        TextView c = (TextView) view.findViewById(R.id.card_title);
        c.setText(R.string.gcmobile_tips_0_sc_title);

        TextView m = (TextView) view.findViewById(R.id.card_description);
        m.setText(R.string.gcmobile_tips_0_sc);

        return view;
    }
}
