/*
 * Abstract base for bindings that show an AbnormalInfo. It stores six of the eleven views passed
 * in and leaves setViewModel to the subclass.
 */
package com.galmetia.uilibgtc.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.galmetia.uilibgtc.view.alert.AbnormalInfo;

public abstract class ScooterBindingBase extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final ImageView badgeView;

    protected AbnormalInfo viewModel;

    @androidx.annotation.NonNull
    public final ImageView iconView;

    @androidx.annotation.NonNull
    public final TextView titleView;

    @androidx.annotation.NonNull
    public final TextView subtitleView;

    @androidx.annotation.NonNull
    public final TextView timeView;

    @androidx.annotation.NonNull
    public final TextView dateView;

    /**
     * Fields are assigned by role, not by parameter name: iconLeft becomes iconView,
     * messageCountViewCrm badgeView, badge titleView, date timeView, title subtitleView and
     * content dateView.
     */
    protected ScooterBindingBase(Object bindingComponent, View root, int localFieldCount
        , View includedLayout0
        , ImageView iconLeft
        , ImageView messageCountViewSql
        , ImageView messageCountViewCrm
        , LinearLayout buttonBar
        , TextView badge
        , TextView date
        , TextView title
        , TextView content
        , TextView categoryBadge
        , TextView deleteButton
    ) {
        super(bindingComponent, root, localFieldCount);
        this.iconView = iconLeft;
        this.badgeView = messageCountViewCrm;
        this.titleView = badge;
        this.timeView = date;
        this.subtitleView = title;
        this.dateView = content;
    }

    /**
     * FragmentMsgScooterBinding implements this by storing the model in viewModel, setting a dirty
     * bit and requesting a rebind.
     */
    public abstract void setViewModel(AbnormalInfo viewModel);

}
