/*
 * Shows a card inviting the user to set up security boost. fetchDataIT first removes an existing
 * card, then adds one only when showSecurityBoostEnableCard allows it. Both a tap on the card and
 * a dismissal set the "shown enable card" flag in AppConfig, which makes that check return false
 * from then on, so the card is not added again.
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

import app.log.AppLog;

import java.util.ArrayList;

public class SecurityBoostEnableCard extends BaseCard {

  public SecurityBoostEnableCard(PageController pageContoller) {
    super(1500, 3, pageContoller);
  }
  
  /**
   * The shown flag is set before the intro page opens, so the next refresh drops the card whatever
   * the user does on that page.
   */
  private void openSecurityBoostPage(View clickView) {
    AppConfig.getInstance().setSecurityBoostShownEnableCard(true);
    NaviUtils.openSecurityBoostIntro(getPageController().getFragmentManager());
  }

  public static void fetchDataIT(ArrayList<BaseCard> cards,
      PageController controller) {
    // Only the first matching card is removed, as removeSecurityBoostEnableCard stops after one.
    removeSecurityBoostEnableCard(cards);

    if (!showSecurityBoostEnableCard()) {
      AppLog.debug("[SecurityBoostEnableCard] showSecurityBoostEnableCard() is false");
      return;
    }
    SecurityBoostEnableCard target = null;
    // This loop uses exact-class equality, unlike getCard's instanceof. After the removal above it
    // finds a card only if the list held more than one, and in that case no new card is added.
    for (BaseCard c : cards) {
      if (c.getClass().equals(SecurityBoostEnableCard.class)) {
        target = (SecurityBoostEnableCard) c;
        break;
      }
    }
    if (target == null) {
      cards.add(new SecurityBoostEnableCard(controller));
    }
  }

  private static SecurityBoostEnableCard getCard(ArrayList<BaseCard> sources) {
    for (BaseCard c : sources) {
      if (c instanceof SecurityBoostEnableCard) {
        return (SecurityBoostEnableCard) c;
      }
    }
    return null;
  }
  
  /**
   * Removes at most one card, the first one getCard finds.
   */
  private static void removeSecurityBoostEnableCard(ArrayList<BaseCard> sources) {
    SecurityBoostEnableCard card = getCard(sources);
    if (card != null) {
      sources.remove(card);
    }
  }

  //security boosst enable card.
  public static boolean showSecurityBoostEnableCard() {
    //feature 18.
    AppLog.debug("SecurityBoostEnableCard: feature_bin=" + CustomizeMgr.getInstance().hasAppFeature(18)
            + ", sb_set=" + AppConfig.getInstance().isSecurityBoostSetted() + ", shown_card="+AppConfig.getInstance().isSecurityBoostShownEnableCard()
    		+", securityBoost_state="+AppConfig.getInstance().getSecurityBoostScooterState());

    // The checks run in order: scooter state must be 0, feature 18 must be on, security boost must
    // not yet be set up, and the card must not have been shown. The first failure returns false.
    if (AppConfig.getInstance().getSecurityBoostScooterState() != 0) {
      return false;
    }

    if (!CustomizeMgr.getInstance().hasAppFeature(18)) {
      return false;
    }

    //security boost enable.
    if (AppConfig.getInstance().isSecurityBoostSetted()) {
      return false;
    }

    //already shown this card.
    if (AppConfig.getInstance().isSecurityBoostShownEnableCard()) {
      return false;
    }
    
    return true;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final LayoutInflater inflate = (LayoutInflater) AppConfig.getInstance().getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final ViewGroup view = (ViewGroup) inflate.inflate(R.layout.card_how_to_use, parent, false);
    final View cardLayout = view.findViewById(R.id.card_layout);

    final TextView title = view.findViewById(R.id.card_title);
    final TextView description = view.findViewById(R.id.card_description);
    final TextView subDescription = view.findViewById(R.id.tap_to_learn_more);

    title.setText(R.string.security_boost_new_feature_smartcard_title);
    description.setText(R.string.security_boost_new_feature_smartcard_description);
    subDescription.setText(R.string.security_boost_new_feature_smartcard_sub_description);

    // The tap goes to openSecurityBoostPage, which marks the card as shown before navigating.
    cardLayout.setOnClickListener(v -> {
      openSecurityBoostPage(v);
    });

    return view;
  }

  @Override
  public void onDismiss() {
    AppConfig.getInstance().setSecurityBoostShownEnableCard(true);
  }
}
