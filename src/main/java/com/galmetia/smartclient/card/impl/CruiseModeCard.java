/*
 * Decides whether the cruise-control new-feature card belongs in the home card list, and draws it.
 * fetchDataIT is the entry point. It checks the app feature flag and firmware support through
 * isCruiseMode, then requires scooter data in the session and this card's session flag still set.
 * If any check fails, it removes the card; otherwise it adds one only when none is present, so
 * repeated calls leave at most one.
 * getView inflates the shared how-to-use layout, and a tap opens the cruise tutorial and clears
 * the session flag for this card.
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

import java.util.ArrayList;

import cards.CardInfo;
import com.galmetia.smartclient.customize.CustomizeMgr;
import logging.Logger;

/**
 * Shows the new-feature card for cruise control.
 * Opens the cruise control tutorial page.
 */
@CardInfo(category = CardInfo.Category.CONVENIENT, name = CardInfo.CardName.CRUISE_MODE, priority = 1200)
public class CruiseModeCard extends BaseCard {
    protected static String TAG = CruiseModeCard.class.getSimpleName();

    /**
     * Every instance starts in state 1. The numeric arguments are passed to BaseCard as they
     * stand.
     */
    public CruiseModeCard(BaseCard.Listener listener) {
        super(1685, 3, listener);
        setState(1);
    }

    public static void fetchDataIT(ArrayList<BaseCard> cards,
                                   BaseCard.Listener listener) {
        if (!isCruiseMode()) {
            Logger.log(TAG, "fetchDataIT not show: (isCruiseMode is false)");
            removeCard(cards, CruiseModeCard.class);
            return;
        }

        // Even when the feature is supported, a missing scooter in the session withdraws the card,
        // including one already in the list.
        if (AppSession.getInstance().getScooterData() == null) {
            Logger.log(TAG, "fetchDataIT not show: ScooterData is null");
            removeCard(cards, CruiseModeCard.class);
            return;
        }

        if (!AppSession.getInstance().isCruiseModeCardEnabled()) {
            removeCard(cards, CruiseModeCard.class);
            return;
        }

        // if there's no CruiseModeCard existed, add one for showing how to use cruise control.
        if (hasCard(cards, CruiseModeCard.class) == false) {
            cards.add(new CruiseModeCard(listener));
        }

    }

    /**
     * Returns false with a log line when feature 33 is off or no firmware exists. A missing
     * firmware is therefore treated as unsupported rather than dereferenced.
     */
    public static boolean isCruiseMode() {
        if (!CustomizeMgr.getInstance().hasAppFeature(33)) {
            Logger.logMessage(TAG + " isCruiseMode:skip (AppFeature is false)");
            return false;
        }

        Firmware fw = FirmwareFactory.getFirmware();
        if (fw == null) {
            Logger.logMessage(TAG + " isCruiseMode:skip (fw is null)");
            return false;
        }

        if (fw.isSupportCruiseControl()) {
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

                // Without a page controller the tap does nothing: there is no navigation, and the
                // session flag is left unchanged.
                if (getPageController() != null) {
                    NavigationHelper.navigate(view, R.id.action_homeFragment_to_cruiseTutorialPage);
                    AppSession.getInstance().setCruiseModeCardEnabled(false);
                }
            }
        });

        ((TextView) v.findViewById(R.id.card_title)).setText(R.string.new_feature_smartcard_title);
        ((TextView) v.findViewById(R.id.card_description)).setText(R.string.cruise_control_new_feature_card_description);
        ((TextView) v.findViewById(R.id.tap_to_learn_more)).setText(R.string.new_feature_smartcard_sub_description);

        return v;
    }
}
