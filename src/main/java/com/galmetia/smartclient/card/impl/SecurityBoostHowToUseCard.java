/*
 * Shows a card explaining how to use security boost once it has been set up. fetchDataIT removes
 * every card of this type first. It adds one back only when all of these hold: feature 18 is on,
 * security boost is set up, the how-to card is not yet marked shown, and the device passes the
 * Bluetooth LE and peripheral checks. Tapping opens the how-to page and marks the card shown.
 * Dismissal changes no state, so the card returns on the next fetch while the conditions still
 * hold.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.MainPage;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.BluetoothHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;

import app.log.AppLog;

import java.util.ArrayList;

public class SecurityBoostHowToUseCard extends BaseCard {

  private static final String TAG = "SecurityBoostHowToUse";

  public SecurityBoostHowToUseCard(PageController pageContoller) {
    super(1600, 3, pageContoller);
    setState(1);
  }

  public static void fetchDataIT(ArrayList<BaseCard> cards,
      PageController controller) {

    //remove old card(SecurityBoostHowToUse)
    removeSecurityBsHowToUse(cards);

    //feature 18.
    if (!CustomizeMgr.getInstance().hasAppFeature(18)) {
      return;
    }

    //security boost enable.
    if (!AppConfig.getInstance().isSecurityBoostSetted()) {
      return;
    }

    //already shown this card.
    if (AppConfig.getInstance().isSecurityBoostShownHowToUseCard()) {
      return;
    }

    if (!isBleSupportSecurityBoostCard()) {
      return;
    }

    //add card.
    SecurityBoostHowToUseCard target = null;
    // removeSecurityBsHowToUse has already removed every instance, and an exact-class match is
    // also an instanceof match. So this search finds none, and a new card is always added at this
    // point.
    for (BaseCard c : cards) {
      if (c.getClass().equals(SecurityBoostHowToUseCard.class)) {
        target = (SecurityBoostHowToUseCard) c;
        break;
      }
    }
    if (target == null) {
      cards.add(new SecurityBoostHowToUseCard(controller));
    }

  }

  private static SecurityBoostHowToUseCard getCard(ArrayList<BaseCard> sources) {
    for (BaseCard c : sources) {
      if (c instanceof SecurityBoostHowToUseCard) {
        return (SecurityBoostHowToUseCard) c;
      }
    }
    return null;
  }

  //check app and device is support the security boost feature.
  public static boolean isBleSupportSecurityBoostCard() {
    boolean bleSupport = MainPage.isBluetoothLeSupported(AppConfig.getInstance().getContext());
    if (!bleSupport) {
      AppLog.warn("isShowSecurityBoostCard: bleSupport is null");
      return false;
    }

    // The peripheral check needs the activity, so without one the card is not shown.
    final MainActivity activity = AppConfig.getInstance().getMainActivity();
    if (activity == null) {
      AppLog.warn("isShowSecurityBoostCard: MainActivity is null");
      return false;
    }

    boolean peripheralSupport = BluetoothHelper.isPeripheralSupported(activity);
    if (!peripheralSupport) {
      AppLog.warn("isShowSecurityBoostCard: peripheralSupport is false");
      return false;
    }

    return true;
  }

  /**
   * getCard is repeated until it returns null, so every instance is removed. For example, with two
   * duplicates it takes two removals and then a break, and returns true. With none it returns
   * false; fetchDataIT ignores the result.
   */
  private static boolean removeSecurityBsHowToUse(ArrayList<BaseCard> sources) {
    boolean cardIsRemoved = false;
    while (true) {
      SecurityBoostHowToUseCard card = getCard(sources);
      if (card != null) {
        sources.remove(card);
        cardIsRemoved = true;
      } else {
        break;
      }
    }
    return cardIsRemoved;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final LayoutInflater inflate = (LayoutInflater) AppConfig.getInstance().getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final ViewGroup view = (ViewGroup) inflate.inflate(R.layout.card_how_to_use, parent, false);
    final View cardLayout = view.findViewById(R.id.card_layout);

    cardLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(final View v) {
        AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.SECURITY_BOOST_TIPS);

        // The how-to page is opened before the shown flag is set; once the flag is set, the next
        // fetchDataIT returns before adding the card.
        NaviUtils.openHowToUse(getPageController().getFragmentManager());
        AppConfig.getInstance().setSecurityBoostShownHowToUseCard(true);
      }
    });
    return view;
  }

  /**
   * Because the shown flag is not touched here, a dismissed card is added again on the next
   * fetchDataIT.
   */
  @Override
  public void onDismiss() {
    // will NOT dismiss the security boost how to use card.
  }
}
