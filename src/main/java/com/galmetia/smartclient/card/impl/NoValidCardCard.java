/*
 * Payment card whose list hook only strips it out. fetchDataIT removes every NoValidCardCard from
 * the list and never adds one, and the constructor is private. Tapping through visitPaymentDetail
 * opens a payment detail page filled with this card's title, message, button and icon resources.
 */
package com.galmetia.smartclient.card.impl;

import android.view.View;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.card.CardAdapter;
import com.galmetia.smartclient.pages.payment.PaymentDetailPage;
import com.galmetia.smartclient.pages.payment.PaymentPageContent;
import com.galmetia.smartclient.util.NaviUtils;

import java.util.ArrayList;

public class NoValidCardCard extends PaymentCard {

    private NoValidCardCard(PageController pageController) {
        super(100, pageController);
        setState(1);
    }

    public static void fetchDataIT(ArrayList<BaseCard> cards,
                                   PageController pages) {
        CardAdapter.removeCardsOfClass(cards, NoValidCardCard.class);
    }

    /**
     * Only assigns resource ids; the title id is the same one reused as the detail page title
     * below.
     */
    @Override
    protected void setCardContent() {
        mTitleResId = R.string.smart_card_update_cc;
        mIconId = R.drawable.icon_smartcard_no_valid_card;
        mBackgroundDrawableId = R.drawable.card_background_yellow;
        mTitleTextColorId = R.color.card_title_text_color_dark;
        mReadMoreTextColorId = R.color.card_more_text_color_Khaki;
    }

    @Override
    public void visitPaymentDetail(View view) {
        PaymentDetailPage paymentDetailPage = PaymentDetailPage.newInstance();
        PaymentPageContent pageContent = new PaymentPageContent(R.string.smart_card_update_cc,
                R.string.smart_card_update_cc_details_msg,
                R.string.smart_card_update_cc_details_btn,
                "",
                R.drawable.icon_smartcard_detail_page_no_valid_card);
        paymentDetailPage.setPageContent(pageContent);

        // The new page is switched in before the parent handler runs, so the work in
        // super.visitPaymentDetail happens after the switch.
        NaviUtils.switchPage(getPageController().getFragmentManager(), paymentDetailPage, false);

        super.visitPaymentDetail(view);
    }
}
