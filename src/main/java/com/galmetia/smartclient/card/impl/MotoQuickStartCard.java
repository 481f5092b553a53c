/*
 * Decides whether a one-time card advertising motor quick start belongs in the card list, and
 * draws it. fetchDataIT adds the card only when the current scooter supports the feature and
 * AppConfig's shown flag is still false. Tapping the card sets that flag and opens the quick start
 * settings page, so the next fetchDataIT call removes the card.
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
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import app.log.AppLog;

import java.util.ArrayList;

public class MotoQuickStartCard extends BaseCard {
    protected static String TAG = MotoQuickStartCard.class.getSimpleName();

    public MotoQuickStartCard(PageController all) {
        super(1680, 3, all);
        setState(1);
    }

    /**
     * Keeps at most one instance in the list, because it adds a card only when none of this class
     * is present. For example, support true and shown false give shouldRemoveCard false, so the
     * first call adds the card and later calls only log that it exists.
     */
    public static void fetchDataIT(ArrayList<BaseCard> cards,
                                   PageController pages) {
        boolean isSupportMotoQuickStart = isSupportMotoQuickStart();
        boolean isCardShown = AppConfig.getInstance().isMotoQuickStartCardShown();
        boolean shouldRemoveCard = shouldRemoveCard(isSupportMotoQuickStart, isCardShown);

        AppLog.debugTagged(TAG,
                "fetchDataIT : supportMotoQuickStart<" + isSupportMotoQuickStart + ">" +
                        ", isCardShown<" + isCardShown + ">" +
                        ", shouldRemoveCard<" + shouldRemoveCard + ">"
        );

        // Recomputes from the same two flags, so it always agrees with the value logged above.
        if (shouldRemoveCard(isSupportMotoQuickStart, isCardShown))
            removeCard(cards, MotoQuickStartCard.class);
        else {
            if (!hasCard(cards, MotoQuickStartCard.class)) {
                AppLog.debugTagged(TAG, "fetchDataIT add MotoQuickStartCard");
                cards.add(new MotoQuickStartCard(pages));
            } else {
                AppLog.debugTagged(TAG, "fetchDataIT MotoQuickStartCard already exist.");
            }
        }
    }

    private static boolean isSupportMotoQuickStart() {
        return ScooterFactory.getScooter().isSupportMotorQuickStart();
    }

    /**
     * Removal wins if either condition holds. Both (false, false), an unsupported scooter, and
     * (true, true), an already seen card, return true; only (true, false) keeps the card.
     */
    private static boolean shouldRemoveCard(boolean isScooterSupportMotoQuickStart,
                                            boolean isCardShown) {
        return !isScooterSupportMotoQuickStart || isCardShown;
    }

    @Override
    public View getView(int index, View cardView, ViewGroup parent) {
        // Inflates a fresh layout on every call and ignores cardView, so nothing is reused between
        // binds.
        LayoutInflater inflater = (LayoutInflater) AppConfig.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup viewHolder = (ViewGroup) inflater.inflate(
                R.layout.card_how_to_use,
                parent,
                false);
        View rootView = viewHolder.findViewById(R.id.card_layout);
        rootView.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppLog.debugTagged(TAG, "onClick:2131363058");

                        // Setting the flag before navigating makes the card one-shot: the next
                        // fetchDataIT sees isCardShown true and removes it.
                        AppConfig.getInstance().setMotoQuickStartCardShown(true);
                        NaviUtils.openPage(AppConfig.getInstance().getMainActivity(),
                                R.id.settings_moto_quick_start);
                    }

                }
        );

        TextView title = (TextView) viewHolder.findViewById(R.id.card_title);
        title.setText(R.string.new_feature_smartcard_title);

        TextView description = (TextView) viewHolder.findViewById(R.id.card_description);
        description.setText(R.string.motor_quick_start_new_feature_card_description);

        TextView learnMore = (TextView) viewHolder.findViewById(R.id.tap_to_learn_more);
        learnMore.setText(R.string.new_feature_smartcard_sub_description);


        return viewHolder;
    }

}
