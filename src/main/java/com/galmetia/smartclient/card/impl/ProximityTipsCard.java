/*
 * Decides whether a proximity tips card belongs in the home card list, and renders it. fetchDataIT
 * checks in order: app feature 21, a default scooter, a change-key result of 1 for that scooter,
 * and the AppConfig proximity-tip flag. When any check fails, the card is removed and the method
 * returns. Only when all pass does it add a card, and only if none exists. Tapping opens the
 * registration page and clears the flag, so the next fetchDataIT removes the card.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.webapi.model.ScooterData;

import app.log.AppLog;

import java.util.ArrayList;

public class ProximityTipsCard extends BaseCard
{

    private static final String TAG = "ProximityTipsCard";// featureBit 21
    
    private ProximityTipsCard(final PageController pageContoller)
    {
        super(1640, 3, pageContoller);
        
        setState(1);
    }
    
    public static void fetchDataIT(final ArrayList<BaseCard> cards, final PageController controller)
    {
        // The feature check comes first, so without feature 21 nothing else in AppConfig is
        // consulted.
        if(!CustomizeMgr.getInstance().hasAppFeature(21))
        {
            AppLog.debugTagged(TAG,"fetchDataIT not show: feature bit "+CustomizeMgr.getInstance().hasAppFeature(21));
            removeCard(cards,ProximityTipsCard.class);
            return;
        }

        // The default scooter's id is needed for the change-key lookup below.
        ScooterData defScooter = AppConfig.getInstance().getDefScooter();
        if(defScooter == null)
        {
            AppLog.debugTagged(TAG,"fetchDataIT not show: ScooterData is null");
            removeCard(cards,ProximityTipsCard.class);
            return;
        }
        
        // not make pair
        int checkStatus = AppConfig.getInstance().getChangeKeyResult(defScooter.getId());
        // Only a result of exactly 1 continues; any other value removes the card.
        if(checkStatus != 1)
        {
            AppLog.debugTagged(TAG,"fetchDataIT not show: getChangeKeyResult is not 1,"+checkStatus);
            removeCard(cards,ProximityTipsCard.class);
            return;
        }
        
        // remove by user
        if(!AppConfig.getInstance().isProximityTipCard())
        {
            AppLog.debugTagged(TAG,"fetchDataIT not show: isShown="+AppConfig.getInstance().isProximityTipCard());
            removeCard(cards,ProximityTipsCard.class);
            return;
        }


        // An existing card is kept as is, so repeated fetches never add a duplicate.
        if(!hasCard(cards, ProximityTipsCard.class))
        {
            cards.add(new ProximityTipsCard(controller));
        }
    }
    
    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final LayoutInflater inflate = (LayoutInflater) AppConfig.getInstance().getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so a new layout is inflated on every call.
        final ViewGroup view = (ViewGroup)inflate.inflate(R.layout.card_how_to_use, parent, false);
        final View whole_image_btn = view.findViewById(R.id.card_layout);
        
        whole_image_btn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(final View v)
            {
                AppLog.debugTagged(TAG, "onClick");
                AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.PROXIMITY_TIPS);
                
                final PageController pageController = getPageController();
                // With a null controller nothing opens and the flag stays set, so the card remains
                // for the next fetch, although analytics are still logged.
                if (pageController != null)
                {
                    NaviUtils.openRegistrationPage(pageController.getFragmentManager());
                    // Clearing the flag makes the next fetchDataIT remove this card.
                    AppConfig.getInstance().setProximityTipCard(false);
                }
                TrackHelper.logTrackScreen("home_page", "Proximity_smartcard");
            }
        });
        
        // The same card_how_to_use layout is used by the security boost cards, so the texts are
        // set here for each card.
        final TextView title = (TextView) view.findViewById(R.id.card_title);
        final TextView description = (TextView) view.findViewById(R.id.card_description);
        final TextView subDescription = (TextView) view.findViewById(R.id.tap_to_learn_more);
        
        title.setText(R.string.proximity_smartcard_title);
        description.setText(R.string.proximity_smartcard_description);
        subDescription.setText(R.string.proximity_smartcard_sub_description);
        
        return view;
    }
}
