/*
 * Decides whether the traction-control new-feature card belongs in the home card list, and draws
 * it. fetchDataIT adds the card once when the current scooter supports standard or advanced
 * traction control, the session holds scooter data and the session's TCS card flag is still set;
 * otherwise it removes the card. Support
 * comes from ScooterFactory's scooter rather than from an app feature flag or firmware. When a
 * page controller is present, a tap opens the TCS tutorial and then clears the session's TCS card
 * flag.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.model.AppSession;

import java.util.ArrayList;

import cards.CardInfo;
import logging.Logger;

@CardInfo(category = CardInfo.Category.SAFETY, name = CardInfo.CardName.TCS_MODE, priority = 1300)
public class TCSCard extends BaseCard {
    protected static String TAG = TCSCard.class.getSimpleName();

    public TCSCard(BaseCard.Listener listener) {
        super(1690, 3, listener);
        setState(1);
    }

    /**
     * Changes cards in place, and adds nothing if a TCSCard is already in the list.
     */
    public static void fetchDataIT(ArrayList<BaseCard> cards, BaseCard.Listener listener) {
        if (!isTCSMode()) {
            Logger.log(TAG, "fetchDataIT not show: (isTCSMode is false)");
            removeCard(cards, TCSCard.class);
            return;
        }

        if (AppSession.getInstance().getScooterData() == null) {
            Logger.log(TAG, "fetchDataIT not show: ScooterData is null");
            removeCard(cards, TCSCard.class);
            return;
        }

        if (!AppSession.getInstance().isTcsCardEnabled()) {
            removeCard(cards, TCSCard.class);
            return;
        }

        // if there's no TCSCard card existed, add one for showing how to use TCS.
        if (!hasCard(cards, TCSCard.class)) {
            cards.add(new TCSCard(listener));
        }
    }

    /**
     * Returns true when either kind of traction control is supported; for example, standard false
     * and advanced true still shows the card. The scooter is fetched anew for each of the four
     * calls: two for the log and two for the result.
     */
    public static boolean isTCSMode() {
        Logger.log(TAG, "TCS stand< " + ScooterFactory.getScooter().isSupportTractionControl() +
                ">, TCS Adv< " + ScooterFactory.getScooter().isSupportAdvTractionControl());

        return (ScooterFactory.getScooter().isSupportTractionControl() ||
                ScooterFactory.getScooter().isSupportAdvTractionControl());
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

                // A missing page controller turns the tap into a no-op and leaves the session flag
                // set.
                if (getPageController() != null) {
                    NavigationHelper.navigate(view, R.id.action_homeFragment_to_tcsTutorialPage);

                    AppSession.getInstance().setTcsCardEnabled(false);
                }
            }
        });

        ((TextView) v.findViewById(R.id.card_title)).setText(R.string.new_feature_smartcard_title);
        ((TextView) v.findViewById(R.id.card_description)).setText(R.string.tcs_new_feature_card_description);
        ((TextView) v.findViewById(R.id.tap_to_learn_more)).setText(R.string.new_feature_smartcard_sub_description);

        return v;
    }
}
