/*
 * Card for locating the scooter, marked deprecated. isNeedToShow returns false, so fetchDataIT
 * only removes any existing instance and never adds one. getView inflates its layout once and
 * caches it. A tap logs analytics and, when the scooter is connected in its locked state and the
 * background animation is idle, plays the animation and sends the find command with commandKeyA.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;

import java.util.ArrayList;

@Deprecated
public class FindScooterCard extends BaseCard {
    private static final String TAG = "FindScooter";
    /**
     * Inflated view kept for the card's lifetime, so later getView calls return the same view.
     */
    private ViewGroup vg = null;

    public FindScooterCard(PageController controller) {
        super(250, 3, controller);
        setState(1);
    }

    public static void fetchDataIT(ArrayList<BaseCard> cards, PageController controller) {
        if (isNeedToShow()) {
            // Adds at most one instance, even when fetchDataIT runs repeatedly.
            if (!BaseCard.hasCard(cards, FindScooterCard.class)) {
                cards.add(new FindScooterCard(controller));
            }
        } else {
            BaseCard.removeCard(cards, FindScooterCard.class);
        }
    }

    private static boolean isNeedToShow() {
        return false;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) AppConfig.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (vg == null) {
            vg = (ViewGroup) inflater.inflate(R.layout.card_find_my_galmetia, parent, false);
            View cardLayout = vg.findViewById(R.id.card_layout);
            LottieAnimationView cardBackground = vg.findViewById(R.id.card_background);
            cardLayout.setOnClickListener(clickedView -> {

                AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.FIND_MY_SCOOTER);
                // Checking isAnimating stops taps during playback from sending further find
                // commands.
                if (ScooterServiceBinder.getInstance().isScooterLockedConnect() && !cardBackground.isAnimating()) {
                    cardBackground.playAnimation();
                    ScooterServiceBinder.getInstance().findScooter(ScooterServiceBinder.commandKeyA);
                }
            });
            TextView cardTitle = vg.findViewById(R.id.card_title);
            cardTitle.setText(R.string.smart_card_find_my_scooter_title);
            TextView cardDescription = vg.findViewById(R.id.card_description);
            cardDescription.setText(R.string.smart_card_find_my_scooter_description);
        }

        return vg;
    }
}
