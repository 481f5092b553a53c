/*
 * Wires PaymentDetailPage's six bound views from its inflated layout and attaches click listeners
 * to the dismiss, FAQ and footer buttons. Each required lookup fails with the given description if
 * the id is missing or has the wrong type. Each listener calls the matching page method: cancel,
 * visitFaQ or visitMyPlan.
 */
package com.galmetia.smartclient.pages.payment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;

public class PaymentDetailPage_ViewBinding implements Unbinder
{
    /**
     * Set in the constructor and cleared by unbind; a null value marks the binding as already
     * released.
     */
    PaymentDetailPage target;

    public PaymentDetailPage_ViewBinding(PaymentDetailPage target, View source) {
        this.target = target;
        // The same local view is reused for each button that needs both a field and a click
        // listener.
        View view = Utils.findRequiredView(source, R.id.flatbtn_payment_detail_dismiss, "field \'mDismissBtn\' and method \'cancel\'");
        target.mDismissBtn = Utils.castView(view, R.id.flatbtn_payment_detail_dismiss, "field \'mDismissBtn\'", FlatButton.class);
        // DebouncingOnClickListener filters rapid repeated clicks, so a double tap triggers the
        // page method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancel();
            }
        });
        // Title, description and icon only need a field assignment, so they use the typed lookup
        // without a listener.
        target.mIcon = Utils.findRequiredViewAsType(source, R.id.image_payment_detail_icon, "field \'mIcon\'", ImageView.class);
        target.mTitleText = Utils.findRequiredViewAsType(source, R.id.flatbtn_payment_detail_title, "field \'mTitleText\'", FlatButton.class);
        target.mDescriptionText = Utils.findRequiredViewAsType(source, R.id.flatbtn_payment_detail_description, "field \'mDescriptionText\'", FlatButton.class);
        view = Utils.findRequiredView(source, R.id.flatbtn_payment_detail_visit_faq, "field \'mVisitFaqBtn\' and method \'visitFaQ\'");
        target.mVisitFaqBtn = Utils.castView(view, R.id.flatbtn_payment_detail_visit_faq, "field \'mVisitFaqBtn\'", FlatButton.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.visitFaQ();
            }
        });
        view = Utils.findRequiredView(source, R.id.flatbtn_payment_detail_visit_my_plan, "field \'mFooterBtn\' and method \'visitMyPlan\'");
        target.mFooterBtn = Utils.castView(view, R.id.flatbtn_payment_detail_visit_my_plan, "field \'mFooterBtn\'", FlatButton.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.visitMyPlan();
            }
        });
    }

    /**
     * Clears only the target reference; the bound fields and click listeners stay set. A second
     * call throws IllegalStateException.
     */
    @Override  // butterknife.Unbinder
    public void unbind() {
        if(this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
    }
}
