/*
 * Shows a prompt card asking the user to pair a home charger when the default scooter's charger
 * list from the web API holds a charger never authorized. fetchDataIT removes the current prompt,
 * checks the default scooter, its charger flag and the token, then adds a fresh card only when at
 * least one charger is unpaired. Clicking the card opens a Wi-Fi dialog that either navigates to
 * the setup page or opens the system Wi-Fi settings.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.GetHomeChargerListOutData;
import com.galmetia.smartclient.webapi.model.HcData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.cache.WebResult;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.UUID;

public class HcPairCard extends BaseCard {
    public HcPairCard(BaseCard.PageController controller) {
        super(700, 3, controller);
    }

    /**
     * The old card is removed before any check, so each early return below leaves the list without
     * a prompt.
     */
    public static void fetchDataIT(ArrayList<BaseCard> cards, final BaseCard.PageController controller) {

        ArrayList<HcPairCard> all_card = new ArrayList<>();
        for (BaseCard card : cards)
            if (card instanceof HcPairCard) {
                all_card.add((HcPairCard) card);
                // The loop stops at the first match, so at most one existing HcPairCard is
                // collected and removed.
                break;
            }

        cards.removeAll(all_card);

        ScooterData scooter = AppConfig.getInstance().getDefScooter();

        if( null == scooter){
            AppLog.debugTagged("HcLog:", "HcPairCard:fetchDataIT: no scooter...");
            return;
        }
        if( false == scooter.hasHc()){
            AppLog.debugTagged("HcLog:", "HcPairCard:fetchDataIT: no hc...");
            return;
        }

        OAuth2TokenData oAuth2TokenData = Utils.getValidToken();

        if (oAuth2TokenData == null) {
            AppLog.debugTagged("HcLog:", "HcPairCard:fetchDataIT: oAuth2TokenData is null");
            return;
        }


        final UUID scooterId = scooter.getId();
        // Starts as true, so a missing result or missing data adds no card.
        boolean all_paired = true;
        final WebResult<GetHomeChargerListOutData> result
                = ((App) AppConfig.getInstance().getContext()).getWebApi().getHomeChargerList(oAuth2TokenData.getAccessTokenData(), scooterId);
        if(null != result && null != result.getData()) {
            HcData[] hcDataList = result.getData().HcDataList;
            int hc_size = 0;
            if (null != hcDataList)
                hc_size = hcDataList.length;
            int unpaired_cnt = 0;
            if(hc_size > 0) {
                // Null entries are skipped and not counted as unpaired.
                for(HcData hc : hcDataList) {
                    // a year of 1 marks a charger that was never authorized
                    if(null != hc && 1 == hc.AuthUpdateTime.getYear())
                        ++unpaired_cnt;
                }
            }

            // One unpaired charger is enough; e.g. three chargers with one of year 1 give
            // unpaired_cnt 1, all_paired false and a new card.
            all_paired = (unpaired_cnt > 0)? false : true;

            AppLog.debugTagged("HcLog:", String.format("HcPairCard:unpaired: %d / %d ",unpaired_cnt, hc_size));
        }


        if( true == all_paired){
            AppLog.debugTagged("HcLog:", "HcPairCard:fetchDataIT: all paired removed: " + all_card.size());
            return;
        }

        // A new instance is created each time rather than reusing the removed one.
        HcPairCard homecharger = new HcPairCard(controller);
        cards.add(homecharger);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = AppConfig.getInstance().getContext();
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup card = (ViewGroup) inflater.inflate(
                R.layout.card_hcpair,
                parent, false);

        final View layout = card.findViewById(R.id.card_layout);
        // The whole card layout is the click target.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppLog.warn("[HcPairCard] onClick");
                // The controller is read at click time, and a click does nothing when it or its
                // activity is missing.
                final PageController controller = HcPairCard.this.getPageController();
                if(null == controller)
                    return;

                final FragmentActivity fm = controller.getFragmentManager();
                if(null == fm || !(fm instanceof FragmentActivity))
                    return;

                // The positive choice logs a screen event and moves to page 8; the negative choice
                // opens the system Wi-Fi settings.
                DialogHelper.showHomeChargerWifiDialog(fm, new DialogHelper.PosNegListener() {
                    @Override
                    public void onPosClicked() {
                        // Read again because the dialog can outlive the controller present when it
                        // opened.
                        final PageController controller = HcPairCard.this.getPageController();
                        if(null != controller) {
                            TrackHelper.logTrackScreen("home_page", "gc_setup_smart_card");
                            controller.navigateToPage(8);
                        }
                    }

                    @Override
                    public void onNegClicked() {
                        Context context = AppConfig.getInstance().getContext();
                        Utils.openWifiSettings(context);
                    }
                });

            }
        });


        return card;
    }

}
