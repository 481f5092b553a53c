/*
 * ButterKnife view binding for PaymentCard. The constructor looks up the four required views in
 * the inflated layout, stores them in the card's package-private fields, and attaches a debouncing
 * click listener to the card layout that forwards to visitPaymentDetail. unbind clears those
 * fields and the listener, and it can succeed only once per binding.
 */
package com.galmetia.smartclient.card.impl;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;

public class PaymentCard_ViewBinding implements Unbinder {
  private PaymentCard target;

  /**
   * The card layout is kept here so that unbind can detach its click listener after the target's
   * fields are nulled.
   */
  private View cardLayoutView;

  public PaymentCard_ViewBinding(final PaymentCard target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws when the id is missing or the view has the wrong
    // type, so the layout must contain all of these ids.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.image_payment_card_icon,
            "field 'mIcon'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.flatbtn_payment_card_title,
            "field 'mTitleView'", FlatButton.class);
    target.mSeeMoreBtn = Utils.findRequiredViewAsType(source, R.id.flatbtn_payment_card_seemore,
            "field 'mSeeMoreBtn'", FlatButton.class);
    View view;
    view = Utils.findRequiredView(source, R.id.layout_payment_card,
        "field 'mCardLayout' and method 'visitPaymentDetail'");
    target.mCardLayout = view;
    cardLayoutView = view;
    // The debouncing listener drops repeated taps that arrive in quick succession, so one burst of
    // taps opens the detail page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.visitPaymentDetail(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PaymentCard target = this.target;
    // A second call finds target already null and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mIcon = null;
    target.mTitleView = null;
    target.mSeeMoreBtn = null;
    target.mCardLayout = null;

    cardLayoutView.setOnClickListener(null);
    cardLayoutView = null;
  }
}
