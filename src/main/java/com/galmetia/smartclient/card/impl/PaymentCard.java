/*
 * Base for payment cards. getView inflates the card_payment layout, binds its views through
 * ButterKnife, and calls setCardContent so that a subclass can fill the resource-id fields. It
 * then applies those ids to the background, title, see-more button and icon. The order matters:
 * views must be bound before use, and setCardContent must run before the ids are read. A tap on
 * the card layout is routed by the generated binding to visitPaymentDetail, which subclasses
 * override.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.model.AppConfig;

abstract class PaymentCard extends BaseCard {
  @BindView(R.id.image_payment_card_icon)
  ImageView mIcon;
  @BindView(R.id.flatbtn_payment_card_title)
  FlatButton mTitleView;
  @BindView(R.id.flatbtn_payment_card_seemore)
  FlatButton mSeeMoreBtn;
  @BindView(R.id.layout_payment_card)
  View mCardLayout;

  /**
   * Resource ids that setCardContent sets; getView reads them immediately after calling it.
   */
  int mTitleResId;
  int mIconId;
  int mBackgroundDrawableId;
  int mTitleTextColorId;
  int mReadMoreTextColorId;

  PaymentCard(final int cardPriority, final PageController pageContoller) {
    super(cardPriority, 3, pageContoller);
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    final LayoutInflater inflate = (LayoutInflater) AppConfig.getInstance().getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View view = inflate.inflate(R.layout.card_payment, parent, false);
    // Binding fills the view fields used below and attaches the click handler for the card layout.
    ButterKnife.bind(this, view);
    setCardContent();
    mCardLayout.setBackgroundResource(mBackgroundDrawableId);
    mTitleView.setText(mTitleResId);
    mTitleView.setTextColor(view.getContext().getResources().getColor(mTitleTextColorId));
    mSeeMoreBtn.setTextColor(view.getContext().getResources().getColor(mReadMoreTextColorId));
    mIcon.setBackgroundResource(mIconId);
    return view;
  }

  /**
   * The default handler does nothing; subclasses supply the navigation for a tap.
   */
  @OnClick(R.id.layout_payment_card)
  public void visitPaymentDetail(View view) {
  }

  /**
   * A hook that subclasses override to set the resource-id fields above.
   */
  protected void setCardContent() {
  }
}
