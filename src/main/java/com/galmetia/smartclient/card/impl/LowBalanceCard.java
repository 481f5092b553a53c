/*
 * Payment card shown for a low balance. setCardContent supplies its title, icon, background and
 * text colours, and a tap opens a payment detail page before PaymentCard's own handling runs.
 * fetchDataIT only removes existing LowBalanceCard instances from the list and adds none.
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

public class LowBalanceCard extends PaymentCard {
    private LowBalanceCard(PageController pagingController) {
        super(110, pagingController);
        // Every instance starts in state 1, set right after the PaymentCard constructor.
        this.setState(1);
    }

    public static void fetchDataIT(ArrayList<BaseCard> cardList, PageController pageController) {
        CardAdapter.removeCardsOfClass(cardList, LowBalanceCard.class);
    }

    @Override
    protected void setCardContent() {
        mTitleResId = R.string.smart_card_low_balance;
        mIconId = R.drawable.icon_smartcard_low_balance;
        mBackgroundDrawableId = R.drawable.card_background_yellow;
        mTitleTextColorId = R.color.card_title_text_color_dark;
        mReadMoreTextColorId = R.color.card_more_text_color_Khaki;
    }

    @Override
    public void visitPaymentDetail(View v) {
        PaymentDetailPage page = PaymentDetailPage.newInstance();
        page.setPageContent(new PaymentPageContent(R.string.smart_card_low_balance,
                R.string.smart_card_low_balance_details_msg,
                R.string.smart_card_low_balance_details_btn,
                "", R.drawable.icon_smartcard_detail_page_low_balance));
        NaviUtils.switchPage(getPageController().getFragmentManager(), page, false);
        // Runs after the page switch, so the inherited handling still happens once the detail page
        // is shown.
        super.visitPaymentDetail(v);
    }
}
