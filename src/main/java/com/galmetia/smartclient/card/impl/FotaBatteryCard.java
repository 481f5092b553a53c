/*
 * Home-screen card for a battery firmware update offered through the home charger. fetchDataIT
 * parses the stored charger FOTA JSON and adds or removes a single card so its presence matches
 * isShowFotaCard. getView inflates a fresh layout, hides the mandatory-update description, sets
 * the title, and opens the battery FOTA page when tapped.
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
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.noti.HomeChargerFotaData;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;

import app.log.AppLog;

import java.util.ArrayList;

public class FotaBatteryCard extends BaseCard {

    public FotaBatteryCard(PageController controller) {
        super(1000, 3, controller);
    }

    /**
     * Works on the first FotaBatteryCard in the list; calling it again with an unchanged flag
     * leaves the list as it is.
     */
    public static void fetchDataIT(ArrayList<BaseCard> cards, PageController controller) {

        final String hcFotaData = AppConfig.getInstance().getHcFotaData();
        // The flag comes from the stored JSON and not from a live charger query.
        final HomeChargerFotaData data = HomeChargerFotaData.fromJson(hcFotaData);
        FotaBatteryCard targetCard = null;
        for (BaseCard card : cards) {
            if (card instanceof FotaBatteryCard) {
                targetCard = (FotaBatteryCard) card;
                break;
            }
        }

        AppLog.debugTagged("HcLog:", "FotaBatteryCard:fetchDataIT:show: " + data.isShowFotaCard);

        // An existing card is kept while the flag is true, and a missing card is not added while
        // it is false.
        if (targetCard == null) {
            // if card not found and should show
            if (true == data.isShowFotaCard) {
                cards.add(new FotaBatteryCard(controller));
            }
        } else {
            // if card found and should not show
            if (false == data.isShowFotaCard) {
                cards.remove(targetCard);
            }

        }

    }

    /**
     * Dismissing the card performs no action.
     */
    @Override
    public void onDismiss() {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) AppConfig.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup holder = (ViewGroup) inflater.inflate(R.layout.card_fota_battery, parent, false);

        View backgroundView = holder.findViewById(R.id.card_layout);

        // Also logs the screen-tracking event before opening the battery FOTA page in the action
        // bar's current activity.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackHelper.logTrackScreen("home_page", "fota_via_gc_battery_smart_card");
                NaviUtils.openFotaBatteryPage(ActionBar.getInstance().getFragmentActivity());

            }
        });

        // Looked up under the card_layout view instead of the root, so these views must sit inside
        // it in the layout.
        final FlatButton fotaDesc = backgroundView.findViewById(R.id.fota_description_mandat);
        fotaDesc.setVisibility(View.GONE);
        final TextView title = backgroundView.findViewById(R.id.fota_available_title);
        // A missing title view is logged and the card is still returned.
        if (title != null) {
            title.setText(R.string.go_charger_message_battery_fota_available_title);
        } else {
            AppLog.warn("[FotaBatteryCard] title is null");
        }


        return holder;
    }
}
