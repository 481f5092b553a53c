/*
 * Offers a one-time new-feature card for the automatic handlebar lock. fetchDataIT runs four
 * checks in order, and any failure removes the card. The card is added only when the scooter
 * supports the basic lock but not the enhanced one, a default scooter exists, and tip 7 has not
 * yet been marked shown. Tapping the card navigates to the tutorial page and marks tip 7 shown, so
 * the next fetchDataIT drops the card. The constructor is private, so fetchDataIT is the only
 * place that creates the card.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.pages.tutorial.handlebar.AutoHandlebarTutorialPage;
import com.galmetia.smartclient.tips.TipsManager;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.log.AppLog;

import java.util.ArrayList;

public class HandlebarLockNewFeatureCard extends BaseCard {
    private static final String TAG = "AutoHandlebarLockTipsCard";

    private HandlebarLockNewFeatureCard(PageController pageController) {
        super(1660, 3, pageController);
        setState(1);
    }

    private void handleClick(View v){
        AppLog.debugTagged(TAG, "onClick");
        // Without a fragment activity the click is only logged to Crashlytics. Tip 7 stays
        // unmarked, so the card remains and can be tapped again.
        if(null == ActionBar.getInstance().getFragmentActivity()){
            FirebaseCrashlytics.getInstance().log("[HandlebarLockNewFeatureCard] null == ActionBar.getInstance().getFragmentActivity()");
            return;
        }else {
            AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.HANDLEBAR_LOCK_TIPS);
            // With no page controller the analytics event is still logged, but there is no
            // navigation and the tip is not marked.
            if(getPageController() != null) {
                NaviUtils.switchPage(getPageController().getFragmentManager(), AutoHandlebarTutorialPage.newInstance(),true);
                // Marking the tip here is what makes the check on tip 7 in fetchDataIT remove the
                // card on the next refresh.
                TipsManager.getInstance().markShown(7);
            }
        }
    }

    public static void fetchDataIT(ArrayList<BaseCard> cards, PageController pageController) {
        if(!ScooterFactory.getScooter().isAutoHandlebarLockSupported()){
            AppLog.debugTagged(TAG,"isHandleBarLockSupported() = " + ScooterFactory.getScooter().isAutoHandlebarLockSupported() );
            BaseCard.removeCard(cards, HandlebarLockNewFeatureCard.class);
            return;
        }
        if(AppConfig.getInstance().getDefScooter() == null){
            AppLog.debugTagged(TAG,"fetchDataIT not show: ScooterData is null");
            BaseCard.removeCard(cards, HandlebarLockNewFeatureCard.class);
            return;
        }
        if(TipsManager.getInstance().isShown(7)){
            AppLog.debugTagged(TAG,"fetchDataIT isNewFeatureTutorialWatched =" + TipsManager.getInstance().isShown(7));
            BaseCard.removeCard(cards, HandlebarLockNewFeatureCard.class);
            return;
        }
        // Scooters with the enhanced lock don't get this card, even when they also report basic
        // support.
        if(ScooterFactory.getScooter().isEnhancedAutoHandlebarLockSupported()){
            AppLog.debugTagged(TAG,"fetchDataIT removeCard because EnhancedAutoHandlebarLockSupported");
            BaseCard.removeCard(cards, HandlebarLockNewFeatureCard.class);
            return;
        }
        // The presence check keeps repeated refreshes from stacking duplicate cards.
        if (!BaseCard.hasCard(cards, HandlebarLockNewFeatureCard.class)){
            cards.add(new HandlebarLockNewFeatureCard(pageController));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) AppConfig.getInstance().getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup cardView = (ViewGroup) infalInflater.inflate(R.layout.card_how_to_use, parent, false);
        View cardLayout = cardView.findViewById(R.id.card_layout);
        cardLayout.setOnClickListener(v -> {
            handleClick(v);
        });

        TextView cardTitle = ((TextView)cardView.findViewById(R.id.card_title));
        cardTitle.setText(R.string.new_feature_smartcard_title);

        TextView cardDescription = ((TextView)cardView.findViewById(R.id.card_description));
        cardDescription.setText(R.string.handlebar_lock_smartcard_description);

        TextView mTapToLearnMore = ((TextView)cardView.findViewById(R.id.tap_to_learn_more));
        mTapToLearnMore.setText(R.string.new_feature_smartcard_sub_description);
        return cardView;
    }
}
