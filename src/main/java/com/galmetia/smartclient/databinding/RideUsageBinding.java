/*
 * Abstract binding holding the views of the ride-usage layout: Ah and km bar charts, a unit toggle
 * radio group with its two buttons, and several text views. It also holds the RideStatusViewModel
 * variable that implementations receive through setViewModel. The constructor stores views under
 * field names that differ from its parameter names.
 */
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
     * Kept protected so a concrete binding can read the model while binding views.
     */
    protected RideStatusViewModel viewModel;
    @NonNull
    public final RideUsageBarChart ahUsageChart;
    @NonNull
    public final FontTextView tvHistoryAverage;
    @NonNull
    public final FontRadioButton rbToggleUnitAh;
    @NonNull
    public final FontRadioButton rbToggleUnitKm;
    @NonNull
    public final RideUsageBarChart kmUsageChart;
    @NonNull
    public final FontTextView tvAverageValue;
    @NonNull
    public final FontTextView tvUsageNote;
    @NonNull
    public final RadioGroup rgToggleUnit;
    @NonNull
    public final FontTextView tvDatePeriod;
    @NonNull
    public final FontTextView tvCycleUsage;
    @NonNull
    public final FontTextView tvUsageUnit;
    @NonNull
    public final FontTextView tvUnitSymbol;
    @NonNull
    public final FontTextView km4Unit;
    @NonNull
    public final FontTextView tvCo2Reduction;
   /**
    * Arguments bind by position, not by field name. For example, km3Label is stored as
    * tvDatePeriod, km5Unit as tvCo2Reduction and emptyText as tvUsageNote, and ahRadioButton comes
    * before kmRadioButton. Callers must follow this parameter order.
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
        this.ahUsageChart = ahBarChart;
        this.kmUsageChart = kmBarChart;
        this.rbToggleUnitKm = kmRadioButton;
        this.rbToggleUnitAh = ahRadioButton;
        this.rgToggleUnit = unitRadioGroup;
        this.tvDatePeriod = km3Label;
        this.tvCycleUsage = km4Label;
        this.tvUsageUnit = km5Label;
        this.tvUnitSymbol = km3Unit;
        this.km4Unit = km4Unit;
        this.tvCo2Reduction = km5Unit;
        this.tvHistoryAverage = ahLabelText;
        this.tvAverageValue = kmLabelText;
        this.tvUsageNote = emptyText;
    }
    /**
     * Implementations store the model and schedule a rebind.
     */
    public abstract void setViewModel(RideStatusViewModel viewModel);
}
