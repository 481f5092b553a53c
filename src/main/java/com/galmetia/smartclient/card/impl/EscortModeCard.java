/*
 * Decides whether the escort-mode new-feature card belongs in the home card list, and draws it.
 * fetchDataIT calls isEscortModeCard, which needs app feature 36 and firmware reporting
 * escort-mode support, and then also requires scooter data in the session and the session's
 * escort card flag still set. If any fails, the card is removed; if all pass, one is added only
 * when none is present. A tap on the card clears
 * the session's escort card flag and opens the setup page with arguments built from the
 * light_delay id.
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

@CardInfo(category = CardInfo.Category.SAFETY, name = CardInfo.CardName.ESCORT_MODE, priority = 1400)
public class EscortModeCard extends BaseCard {
    protected static String TAG = EscortModeCard.class.getSimpleName();

    /**
     * New cards always start in state 1. The numeric arguments are handed to BaseCard unchanged.
     */
    public EscortModeCard(BaseCard.Listener listener) {
        super(1695, 3, listener);
        setState(1);
    }

    public static void fetchDataIT(ArrayList<BaseCard> cards, BaseCard.Listener listener) {
        if (!isEscortModeCard()) {
            Logger.log(TAG, "fetchDataIT not show: (isTCSMode is false)");
            removeCard(cards, EscortModeCard.class);
            return;
        }

        // The scooter-data check runs after the support check, so both must pass. A card already
        // in the list is removed when either one fails.
        if (AppSession.getInstance().getScooterData() == null) {
            Logger.log(TAG, "fetchDataIT not show: ScooterData is null");
            removeCard(cards, EscortModeCard.class);
            return;
        }

        if (!AppSession.getInstance().isEscortModeCardEnabled()) {
            removeCard(cards, EscortModeCard.class);
            return;
        }

        // Adding only when the card is absent keeps repeated calls from stacking duplicates in the
        // list.
        if (hasCard(cards, EscortModeCard.class) == false) {
            cards.add(new EscortModeCard(listener));
        }
    }

    public static boolean isEscortModeCard() {
        if (!CustomizeMgr.getInstance().hasAppFeature(36)) {
            Logger.logMessage(TAG + " isEscortModeCard:skip (AppFeature is false)");
            return false;
        }

        Firmware fw = FirmwareFactory.getFirmware();
        if (fw == null) {
            Logger.logMessage(TAG + " isEscortModeCard:skip (fw is null)");
            return false;
        }

        if (fw.isSupportEscortMode()) {
            return true;
        }

        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppSession ss = AppSession.getInstance();
        LayoutInflater inflator = (LayoutInflater) ss.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup v = (ViewGroup) inflator.inflate(R.layout.card_how_to_use, parent, false);
        v.findViewById(R.id.card_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.log(TAG, "onClick");
                // Unlike the cruise and TCS cards, this tap needs no page controller. The flag is
                // also cleared before navigating, so it is cleared even if navigation does not
                // happen.
                AppSession.getInstance().setEscortModeCardEnabled(false);
                NavigationHelper.navigateWithArguments(view, R.id.action_homeFragment_to_setupPage,
                        SetupPage.createArguments(R.id.light_delay));
            }
        });

        ((TextView) v.findViewById(R.id.card_title)).setText(R.string.new_feature_smartcard_title);
        ((TextView) v.findViewById(R.id.card_description)).setText(R.string.escort_new_feature_card_description);
        ((TextView) v.findViewById(R.id.tap_to_learn_more)).setText(R.string.new_feature_smartcard_sub_description);
        return v;
    }
}
