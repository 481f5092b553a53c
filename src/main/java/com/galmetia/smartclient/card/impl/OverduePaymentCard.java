/*
 * Adds a red payment card to the home card list when the payment config reports an overdue
 * payment, and opens a payment detail page when the card is tapped. fetchDataIT first strips any
 * existing card of this class and then adds a fresh one, so the list holds at most the one it just
 * added. setCardContent supplies the resource ids that PaymentCard.getView applies right after
 * binding. visitPaymentDetail fills the detail page, switches to it, logs the proceed event and
 * then calls the base handler.
 */
package com.galmetia.smartclient.card.impl;

import android.view.View;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.card.CardAdapter;
import com.galmetia.smartclient.pages.payment.PaymentDetailPage;
import com.galmetia.smartclient.pages.payment.PaymentPageContent;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.HomeErrorType;

import java.util.ArrayList;

/**
 * Show this card if has overdue payments.
 */
public class OverduePaymentCard extends PaymentCard {

  private OverduePaymentCard(final PageController pageContoller) {
    super(120, pageContoller);
    setState(1);
  }

  public static void fetchDataIT(final ArrayList<BaseCard> cards, final PageController controller) {
    // Make sure there's no previous overdue card left unintentionally.
    boolean shouldRemoveCard = CardAdapter.removeCardsOfClass(cards, OverduePaymentCard.class);
    // The card is added only while the payment config says a payment is overdue; otherwise the
    // removal above leaves the list without one.
    if (App.getDIComponent().paymentConfig().isOverduePayment()) {
      cards.add(new OverduePaymentCard(controller));
      
      // The home error is logged only when a card is added and removeCardsOfClass returned false
      // for this list.
      if (!shouldRemoveCard) {
        AnalyticsLogger.logAppHomeError(HomeErrorType.OVERDUE_PAYMENT_CARD);
      }
    }
  }

  @Override
  protected void setCardContent() {
    // These fields are read by PaymentCard.getView, which calls this method after binding views
    // and before applying colours, texts and the icon.
    this.mTitleResId = R.string.smart_card_outstanding_payment;
    this.mIconId = R.drawable.icon_smartcard_overdue_payment;
    this.mBackgroundDrawableId = R.drawable.card_background_red;
    this.mTitleTextColorId = R.color.card_title_text_color_light;
    this.mReadMoreTextColorId = R.color.card_more_text_color_light;
  }

  @Override
  public void visitPaymentDetail(View view) {
    final PaymentDetailPage paymentPage = PaymentDetailPage.newInstance();
    paymentPage.setPageContent(new PaymentPageContent(
        R.string.smart_card_outstanding_payment,
        R.string.smart_card_outstanding_payment_details_msg,
        R.string.smart_card_outstanding_payment_details_btn,
        "",
        R.drawable.icon_smartcard_detail_page_overdue_payment));
    // The page is switched before the analytics call and the base handler run.
    NaviUtils.switchPage(getPageController().getFragmentManager(), paymentPage, false);
    AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.OVERDUE_PAYMENT_CARD);
    // The base implementation in PaymentCard has an empty body.
    super.visitPaymentDetail(view);
  }
}
