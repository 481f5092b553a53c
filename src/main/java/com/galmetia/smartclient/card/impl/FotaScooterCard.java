/*
 * Manages the home feed's scooter firmware-update card and the main notification with id 11.
 * fetchDataIT decides on each refresh whether the card belongs in the list. It checks the
 * user-started-update flag, the stored firmware version data, whether the update page is open and
 * the FotaManager result type. It then either removes every card of this class and cancels the
 * notification, or puts in exactly one fresh card and shows the notification. getView builds the
 * card, and its click handler cancels the notification, opens the setup wizard and logs a tracking
 * screen chosen by the same result type.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.btservice.FotaManager;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;

import app.log.AppLog;

import java.util.ArrayList;

public class FotaScooterCard extends BaseCard {

    protected Toast mToast;

    protected FlatButton mDescription;
    protected FlatButton mTapToLearnMore;
    protected FlatButton mTitle;
    private View mRoot;

    public FotaScooterCard(PageController pageController) {
        super(200, 3, pageController);
        setState(1);
    }
    public static void fetchDataIT(ArrayList<BaseCard> cards, PageController pageController) {
        // Each early exit below removes the card and cancels notification 11, so a stale card or
        // notification never outlives the condition that produced it.
        if (AppConfig.getInstance().isFotaUpdateFromUser()) {
            AppLog.error("[FotaCard][fetchDataIT] getFotaUpdateFromUser():" + AppConfig.getInstance().isFotaUpdateFromUser());
            Utils.cancelNotification(11);
            removeFotaCard(cards);
            return;
        }

        FWVersionData data = AppConfig.getInstance().getScooterFwVersion();
        if (data == null || !data.isSupportKeyChange()) {
            if (data == null) {
                AppLog.error("[FotaCard][fetchDataIT] FWVersionData is null");
            } else {
                AppLog.error("[FotaCard][fetchDataIT] FWVersionData not suport");
            }
            Utils.cancelNotification(11);
            removeFotaCard(cards);
            return;
        } else if (NaviUtils.isFotaScooterPageActive()) {
            AppLog.debug("[FotaCard][fetchDataIT] atvitiy_page is Fota");
            Utils.cancelNotification(11);
            removeFotaCard(cards);
            return;
        } else if (2 == FotaManager.getInstance().getFotaResultType()){
            // 2: FOTA via phone
            removeFotaCard(cards);
            cards.add(new FotaScooterCard(pageController));
            Utils.showMainNotification(R.string.go_charger_scooter_fota_smartcard_description_mandate, 11, 13);
        }else if (1 == FotaManager.getInstance().getFotaResultType()){
            // 1: FOTA via battery firmware
            removeFotaCard(cards);
            cards.add(new FotaScooterCard(pageController));
            Utils.showMainNotification(R.string.go_charger_scooter_fota_smartcard_description_mandate, 11, 13);
        }else {
            // Any other result type, such as 0 or -1, means no update to offer, so both the card
            // and the notification are cleared.
            removeFotaCard(cards);
            Utils.cancelNotification(11);
        }
    }

    /**
     * instanceof also matches subclasses of this card and returns only the first match in list
     * order, or null when there is none.
     */
    private static FotaScooterCard getCard(ArrayList<BaseCard> cards) {
        for (BaseCard card : cards) {
            if (card instanceof FotaScooterCard) {
                return (FotaScooterCard) card;
            }
        }

        return null;
    }

    /**
     * It does more than test: when a card is found, it is also taken out of the list. Only the
     * first match is removed.
     */
    private static boolean isFotaCardExist(ArrayList<BaseCard> cards) {
        FotaScooterCard card = getCard(cards);
        if (card != null) {
            cards.remove(card);
            return true;
        }

        return false;
    }

    private static boolean removeFotaCard(ArrayList<BaseCard> cards) {
        boolean removed = false;

        // getCard finds one card per pass, so the loop rescans until none is left. For example,
        // two stray cards in the list take two removals and a third, empty pass.
        while (true) {
            FotaScooterCard card = getCard(cards);
            if (card != null) {
                cards.remove(card);
                removed = true;
            } else {
                break;
            }
        }

        return removed;
    }

    /**
     * Must only run after getView, because mRoot is assigned there and is null before. It fires
     * the click listener set below without any touch input.
     */
    public void doCardOnClick() {
        mRoot.callOnClick();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) AppConfig.getInstance().getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup cardView = (ViewGroup) infalInflater.inflate(R.layout.card_fota_battery, parent, false);
        View cardLayout = cardView.findViewById(R.id.card_layout);
        // mRoot holds the inner clickable layout, not the returned cardView, because the listener
        // is attached to that layout.
        mRoot = cardLayout;

        mDescription = cardLayout.findViewById(R.id.fota_description_mandat);
        mDescription.setText(R.string.go_charger_scooter_fota_smartcard_description_mandate);
        mDescription.setVisibility(View.GONE);

        mTapToLearnMore = cardLayout.findViewById(R.id.tap_to_learn_more);
        mTapToLearnMore.setText(R.string.go_charger_scooter_fota_smartcard_tap_to_learn_more);

        mTitle = cardLayout.findViewById(R.id.fota_available_title);
        mTitle.setText(R.string.go_charger_message_fota_available_title);

        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.FOTA_SCOOTER);

                // Read before the wizard opens; picks the tracking event below.
                int resultType = FotaManager.getInstance().getFotaResultType();
                // The notification is cancelled here because the user has acted on the card that
                // fetchDataIT announced.
                Utils.cancelNotification(11);
                NaviUtils.openSetupWizard(getPageController().getFragmentManager(), false);

                // Result types other than 1 and 2 still open the wizard but log no tracking
                // screen.
                if(resultType == 1)
                {
                    TrackHelper.logTrackScreen("home_page", "fota_battery_fw_smart_card");
                }else if(resultType == 2)
                {
                    TrackHelper.logTrackScreen("home_page", "fota_via_phone_smart_card");
                }
            }
        });

        return cardView;
    }

    /**
     * Cancelling the previous toast first keeps repeated calls from queueing several long toasts
     * one after another.
     */
    public void showFotaToast() {
        if(mToast != null)
            mToast.cancel();

        mToast = Toast.makeText(AppConfig.getInstance().getContext(), R.string.go_charger_scooter_fota_upload_fail_dialog_description, Toast.LENGTH_LONG);
        mToast.show();
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public String toString() {
        return super.toString() + "," + getClass();
    }
}
