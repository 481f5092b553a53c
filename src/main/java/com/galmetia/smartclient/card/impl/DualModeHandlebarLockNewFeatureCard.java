/*
 * Offers a one-time new-feature card for the enhanced auto handlebar lock. fetchDataIT removes the
 * card if the scooter lacks the feature, no default scooter is set, or tip 8 is already marked
 * shown; otherwise it adds the card once. Tapping opens the handlebar tutorial and marks tip 8
 * shown, so the next fetchDataIT call drops the card.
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
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.pages.tutorial.handlebar.DualMethodHandlebarTutorialPage;
import com.galmetia.smartclient.tips.TipsManager;
import com.galmetia.smartclient.model.AppConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.log.AppLog;

import java.util.ArrayList;

/**
 * 雙模式龍頭鎖新功能介紹卡片
 */
public class DualModeHandlebarLockNewFeatureCard extends BaseCard {
    private static final String TAG = "DualModeHandlebarTipsCard";

    /**
     * Private, so fetchDataIT is the only place that creates this card.
     */
    private DualModeHandlebarLockNewFeatureCard(PageController pageController) {
        super(1670, 3, pageController);
        setState(1);
    }

    private void openHandlebarTutorial(View v) {
        AppLog.debugTagged(TAG, "onClick");
        // Without a fragment activity, the tap is only recorded to Crashlytics. Tip 8 stays
        // unmarked and the card remains.
        if (null == ActionBar.getInstance().getFragmentActivity()) {
            FirebaseCrashlytics.getInstance().log("[DualModeHandlebarTipsCard] null == ActionBar.getInstance().getFragmentActivity()");
            return;
        }
        // Logged before the controller check, so the tap counts in analytics even when no page
        // opens.
        AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.DUAL_METHOD_AUTOHANDLEBAR_LOCK_TIPS);
        PageController pc = getPageController();
        if (pc != null) {
            NaviUtils.switchPage(
                    pc.getFragmentManager(),
                    DualMethodHandlebarTutorialPage.newInstance(),
                    true
            );
            // Uses the same tip id that fetchDataIT checks with isShown, which retires the card
            // once the tutorial has been opened.
            TipsManager.getInstance().markShown(8);
        }
    }

    /**
     * The checks run in order; the first that fails removes the card and returns. The card is
     * added only when all three pass.
     */
    public static void fetchDataIT(ArrayList<BaseCard> cardList, PageController pageController) {
        // Only shows on scooters supporting the enhanced auto handlebar lock
        if (!ScooterFactory.getScooter().isEnhancedAutoHandlebarLockSupported()) {
            AppLog.debugTagged(TAG, "isEnhancedAutoHandlebarLockSupported() = " + ScooterFactory.getScooter().isEnhancedAutoHandlebarLockSupported());
            removeCard(cardList, DualModeHandlebarLockNewFeatureCard.class);
            return;
        }

        // 顯示必要的條件: 有車輛資料時, 才顯示此卡片
        if (AppConfig.getInstance().getDefScooter() == null) {
            AppLog.debugTagged(TAG, "fetchDataIT not show: ScooterData is null");
            removeCard(cardList, DualModeHandlebarLockNewFeatureCard.class);
            return;
        }

        // 顯示條件: 尚未點過卡片
        if (TipsManager.getInstance().isShown(8)) {
            AppLog.debugTagged(TAG, "fetchDataIT isNewFeatureTutorialWatched =" + TipsManager.getInstance().isShown(8));
            removeCard(cardList, DualModeHandlebarLockNewFeatureCard.class);
            return;
        }

        // Add card
        if (!hasCard(cardList, DualModeHandlebarLockNewFeatureCard.class)) {
            cardList.add(new DualModeHandlebarLockNewFeatureCard(pageController));
        }
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) AppConfig.getInstance().getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses the generic card_how_to_use layout and fills its title, description and hint with
        // this feature's strings.
        ViewGroup cardView = (ViewGroup) li.inflate(R.layout.card_how_to_use, parent, false);
        final View cardLayoutView = cardView.findViewById(R.id.card_layout);
        cardLayoutView.setOnClickListener(v -> openHandlebarTutorial(v));

        // Text
        final TextView cardName = cardView.findViewById(R.id.card_title);
        cardName.setText(R.string.new_feature_smartcard_title);
        final TextView mainInfoView = cardView.findViewById(R.id.card_description);
        mainInfoView.setText(R.string.enhanced_handlebar_lock_smartcard_description);
        final TextView subInfoView = cardView.findViewById(R.id.tap_to_learn_more);
        subInfoView.setText(R.string.new_feature_smartcard_sub_description);
        return cardView;
    }
}
