package com.galmetia.smartclient.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.galmetia.common.ui.chart.RideUsageBarChart;
import com.galmetia.common.ui.component.FontRadioButton;
import com.galmetia.common.ui.component.FontTextView;
import com.galmetia.smartclient.pairwizard.RideStatusViewModel;

public abstract class RideUsageBinding extends ViewDataBinding {
    /**
     * Set only through the abstract setViewModel.
     */
    protected RideStatusViewModel viewModel;
    @NonNull
    public final RideUsageBarChart ahBarChart;
    @NonNull
    public final FontTextView ahLabelText;
    @NonNull
    public final FontRadioButton ahRadioButton;
    @NonNull
    public final FontRadioButton kmRadioButton;
    @NonNull
    public final RideUsageBarChart kmBarChart;
    @NonNull
    public final FontTextView kmLabelText;
    @NonNull
    public final FontTextView emptyText;
    @NonNull
    public final RadioGroup unitRadioGroup;
    @NonNull
    public final FontTextView km3Label;
    @NonNull
    public final FontTextView km4Label;
    @NonNull
    public final FontTextView km5Label;
    @NonNull
    public final FontTextView km3Unit;
    @NonNull
    public final FontTextView km4Unit;
    @NonNull
    public final FontTextView km5Unit;
   /**
    * Only fourteen views are kept: km1Icon, km2Icon, km1Unit, km2Unit, km1Label and dummy2 are
    * accepted but not stored. Subclasses must pass arguments in this order, which differs from the
    * field order. For example, both bar charts come first, and ahRadioButton precedes
    * kmRadioButton.
    */
   protected RideUsageBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RideUsageBarChart ahBarChart,
        RideUsageBarChart kmBarChart,
        ImageView km1Icon,
        ImageView km2Icon,
        FontRadioButton ahRadioButton,
        FontRadioButton kmRadioButton,
        RadioGroup unitRadioGroup,
        FontTextView km3Label,
        FontTextView km4Label,
        FontTextView km5Label,
        FontTextView km1Unit,
        FontTextView km2Unit,
        FontTextView km3Unit,
        FontTextView km4Unit,
        FontTextView km5Unit,
        FontTextView km1Label,
        FontTextView ahLabelText,
        FontTextView kmLabelText,
        FontTextView emptyText,
        View dummy2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ahBarChart = ahBarChart;
        this.kmBarChart = kmBarChart;
        this.kmRadioButton = kmRadioButton;
        this.ahRadioButton = ahRadioButton;
        this.unitRadioGroup = unitRadioGroup;
        this.km3Label = km3Label;
        this.km4Label = km4Label;
        this.km5Label = km5Label;
        this.km3Unit = km3Unit;
        this.km4Unit = km4Unit;
        this.km5Unit = km5Unit;
        this.ahLabelText = ahLabelText;
        this.kmLabelText = kmLabelText;
        this.emptyText = emptyText;
    }
    public abstract void setViewModel(RideStatusViewModel viewModel);
}
