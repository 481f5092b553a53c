/*
 * Decides whether the walking-mode new-feature card belongs in the home card list, and draws it.
 * isWalkingModeCard requires app feature 39 and firmware reporting walking-mode support.
 * fetchDataIT additionally requires scooter data in the session and the session's walking card
 * flag still set; it removes the card on any
 * failure and otherwise adds a single one. Tapping the card clears the session's walking card flag
 * and opens the setup page with arguments built from the walking_mode id.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.data.firmwares.Firmware;
import com.galmetia.smartclient.data.firmwares.FirmwareFactory;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.setup.SetupPage;

import java.util.ArrayList;

import cards.CardInfo;
import com.galmetia.smartclient.customize.CustomizeMgr;
import logging.Logger;

@CardInfo(category = CardInfo.Category.CONVENIENT, name = CardInfo.CardName.WALKING_MODE, priority = 1500)
public class WalkingModeCard extends BaseCard {

    protected static String TAG = WalkingModeCard.class.getSimpleName();

    /**
     * Starts in state 1 like the other new-feature cards. The numeric arguments go to BaseCard
     * unchanged.
     */
    public WalkingModeCard(BaseCard.Listener listener) {
        super(1700, 3, listener);
        setState(1);
    }

    public static void fetchDataIT(ArrayList<BaseCard> cards, BaseCard.Listener listener) {
        if (!isWalkingModeCard()) {
            Logger.log(TAG, "fetchDataIT not show: (isTCSMode is false)");
            removeCard(cards, WalkingModeCard.class);
            return;
        }

        if (AppSession.getInstance().getScooterData() == null) {
            Logger.log(TAG, "fetchDataIT not show: ScooterData is null");
            removeCard(cards, WalkingModeCard.class);
            return;
        }

        if (!AppSession.getInstance().isWalkingModeCardEnabled()) {
            removeCard(cards, WalkingModeCard.class);
            return;
        }

        if (!hasCard(cards, WalkingModeCard.class)) {
            cards.add(new WalkingModeCard(listener));
        }
    }

    /**
     * A null firmware is logged and treated as no support, so the method returns false and the
     * card is not shown.
     */
    public static boolean isWalkingModeCard() {
        if (!CustomizeMgr.getInstance().hasAppFeature(39)) {
            Logger.logMessage(TAG + " isWalkingModeCard:skip (AppFeature is false)");
            return false;
        }

        Firmware fw = FirmwareFactory.getFirmware();
        if (fw == null) {
            Logger.logMessage(TAG + " isWalkingModeCard:skip (fw is null)");
            return false;
        }

        if (fw.isSupportWalkingMode()) {
            return true;
        }

        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppSession ss = AppSession.getInstance();
        LayoutInflater inflator = (LayoutInflater) ss.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without attaching it to parent. It supplies the title,
        // description and tap-to-learn-more views that are filled in below.
        ViewGroup v = (ViewGroup) inflator.inflate(R.layout.card_how_to_use, parent, false);
        v.findViewById(R.id.card_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.log(TAG, "onClick");

                // The flag is cleared before navigating, with no page controller check, so every
                // tap clears it.
                AppSession.getInstance().setWalkingModeCardEnabled(false);
                NavigationHelper.navigateWithArguments(view, R.id.action_homeFragment_to_setupPage,
                        SetupPage.createArguments(R.id.walking_mode));
            }
        });

        ((TextView) v.findViewById(R.id.card_title)).setText(R.string.new_feature_smartcard_title);
        ((TextView) v.findViewById(R.id.card_description)).setText(R.string.walking_new_feature_card_description);
        ((TextView) v.findViewById(R.id.tap_to_learn_more)).setText(R.string.new_feature_smartcard_sub_description);

        return v;
    }
}
