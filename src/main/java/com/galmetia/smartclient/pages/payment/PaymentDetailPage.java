/*
 * Shows a full-screen payment detail page whose title, description, footer label and icon come
 * from a PaymentPageContent handed in through setPageContent. The content must be set before the
 * view is created, because onCreateView reads it only once. If no content is set, the layout's own
 * texts and icon stay. Clicks are routed by the ButterKnife binding to cancel, visitFaQ and
 * visitMyPlan, each of which hands navigation to NaviUtils or MainActivity.
 */
package com.galmetia.smartclient.pages.payment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.util.NaviUtils;

public class PaymentDetailPage extends HostedFragment
{
    @BindView(R.id.flatbtn_payment_detail_dismiss)
    FlatButton mDismissBtn;

    @BindView(R.id.image_payment_detail_icon)
    ImageView mIcon;

    @BindView(R.id.flatbtn_payment_detail_title)
    FlatButton mTitleText;

    @BindView(R.id.flatbtn_payment_detail_description)
    FlatButton mDescriptionText;

    @BindView(R.id.flatbtn_payment_detail_visit_faq)
    FlatButton mVisitFaqBtn;

    @BindView(R.id.flatbtn_payment_detail_visit_my_plan)
    FlatButton mFooterBtn;

    /**
     * Null until setPageContent is called, and read only in onCreateView, so content set after the
     * view exists is not shown until the view is created again.
     */
    private PaymentPageContent pageContent;

    public static PaymentDetailPage newInstance()
    {
        PaymentDetailPage paymentDetailPage = new PaymentDetailPage();
        return paymentDetailPage;
    }

    public void setPageContent(PaymentPageContent paymentPageContent)
    {
        this.pageContent = paymentPageContent;
    }

    @OnClick(R.id.flatbtn_payment_detail_dismiss)
    public void cancel()
    {
        // Leaves this page by asking NaviUtils to show the main page of the hosting activity.
        NaviUtils.showMainPage(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Hides the shared action bar and registers this fragment as the active page before any
        // view is built.
        ActionBar.getInstance().hide();
        NaviUtils.setActivePage(this);

        View view = inflater.inflate(R.layout.page_payment_detail, container, false);
        // Fills the @BindView fields and click handlers through PaymentDetailPage_ViewBinding;
        // every field use below depends on this call having run first.
        ButterKnife.bind(this, view);

        // Wraps the FAQ button's current text in spans that cover its full length, giving it a URL
        // span plus the color_base_8 text colour.
        SpannableString spanString = new SpannableString(mVisitFaqBtn.getText());
        spanString.setSpan(new URLSpan(" "), 0, mVisitFaqBtn.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_base_8)), 0, mVisitFaqBtn.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mVisitFaqBtn.setText(spanString);

        // Without content, the texts and icon defined in page_payment_detail are left as they are.
        if (null != pageContent)
        {
            Log.e("devTest","mPageContent.getTitleResId() = "+pageContent.getTitleResId());
            mTitleText.setText(getString(pageContent.getTitleResId()));
            mDescriptionText.setText(getString(pageContent.getDescriptionResId()));
            mFooterBtn.setText(getString(pageContent.getFooterResId()));
            // The icon resource is applied as the view's background, not as its image source.
            mIcon.setBackgroundResource(pageContent.getIconResId());
        }

        return view;
    }

    @OnClick(R.id.flatbtn_payment_detail_visit_faq)
    public void visitFaQ()
    {
        // Navigation is delegated to NaviUtils with the page number 9.
        NaviUtils.openPage(getActivity(), 9);
    }

    @OnClick(R.id.flatbtn_payment_detail_visit_my_plan)
    public void visitMyPlan()
    {
        // Opens the account screen with a query that selects the my-plan page and the bill type.
        MainActivity.toMyAccountWithQuery(getActivity(), "page=my-plan&type=bill");
    }
}
