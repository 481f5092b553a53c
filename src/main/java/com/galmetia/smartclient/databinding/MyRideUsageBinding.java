/*
 * Binds a ride-usage screen to a RideStatusViewModel by observing nine of its LiveData fields and
 * turning each change into a bit in dirtyFlags. A change arrives through onFieldChange, which
 * dispatches by local field id (0 to 8) to a small handler that sets that field's bit.
 * setViewModel and invalidateAll set the high bits 0x200 and 0x400, and every refresh mask
 * includes them. executeBindings snapshots and clears the bits under the lock and reads only the
 * LiveData whose bits are set. It then derives texts, fonts, elevations and chart visibility from
 * the km/Ah toggle and writes only the affected views.
 */
package com.galmetia.smartclient.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.RadioGroupBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galmetia.common.ui.chart.BarWrapData;
import com.galmetia.common.ui.chart.RideUsageBarChartKt;
import com.galmetia.common.ui.component.FontRadioButtonKt;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.pairwizard.RideStatusViewModel;
import com.galmetia.smartclient.webapi.model.myride.MonthlyData;

import java.util.List;

public class MyRideUsageBinding extends RideUsageBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have ids but no binding expressions are mapped to slots 14 to 20 of the bindings
     * array so they still become fields; there are no included layouts.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tv_current_bill, 14);
        sViewsWithIds.put(R.id.v_line, 15);
        sViewsWithIds.put(R.id.iv_past_mileage, 16);
        sViewsWithIds.put(R.id.tv_past_mileage_label, 17);
        sViewsWithIds.put(R.id.iv_co2_reduction, 18);
        sViewsWithIds.put(R.id.tv_co2_reduction_label, 19);
        sViewsWithIds.put(R.id.tv_co2_reduction_unit, 20);
    }

    /**
     * Bits 0x1 to 0x100 mirror local LiveData ids 0 to 8, 0x200 marks a new view model and 0x400 a
     * full invalidate; higher bits are set only inside executeBindings to pick derived values. It
     * starts as all ones, but the constructor's invalidateAll replaces that with 0x400. Every
     * access is under synchronized(this) because LiveData callbacks and setViewModel may write it
     * while executeBindings reads and clears it.
     */
    private long dirtyFlags = -1L;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public MyRideUsageBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    /**
     * bindings has 21 slots filled by mapBindings: the bound views sit at 0 to 13 and the id-only
     * views at 14 to 20. The 9 passed to the superclass is the number of observed local fields,
     * matching ids 0 to 8 in onFieldChange.
     */
    private MyRideUsageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 9
            , (com.galmetia.common.ui.chart.RideUsageBarChart) bindings[5]
            , (com.galmetia.common.ui.chart.RideUsageBarChart) bindings[4]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[16]
            , (com.galmetia.common.ui.component.FontRadioButton) bindings[8]
            , (com.galmetia.common.ui.component.FontRadioButton) bindings[7]
            , (android.widget.RadioGroup) bindings[6]
            , (com.galmetia.common.ui.component.FontTextView) bindings[1]
            , (com.galmetia.common.ui.component.FontTextView) bindings[3]
            , (com.galmetia.common.ui.component.FontTextView) bindings[2]
            , (com.galmetia.common.ui.component.FontTextView) bindings[19]
            , (com.galmetia.common.ui.component.FontTextView) bindings[20]
            , (com.galmetia.common.ui.component.FontTextView) bindings[12]
            , (com.galmetia.common.ui.component.FontTextView) bindings[14]
            , (com.galmetia.common.ui.component.FontTextView) bindings[13]
            , (com.galmetia.common.ui.component.FontTextView) bindings[17]
            , (com.galmetia.common.ui.component.FontTextView) bindings[11]
            , (com.galmetia.common.ui.component.FontTextView) bindings[10]
            , (com.galmetia.common.ui.component.FontTextView) bindings[9]
            , (android.view.View) bindings[15]
            );
        // Clears the tags mapBindings used to locate these views so the views do not keep them;
        // setRootTag then records this binding on the root view.
        this.ahUsageChart.setTag(null);
        this.kmUsageChart.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rbToggleUnitAh.setTag(null);
        this.rbToggleUnitKm.setTag(null);
        this.rgToggleUnit.setTag(null);
        this.tvHistoryAverage.setTag(null);
        this.tvUsageUnit.setTag(null);
        this.tvAverageValue.setTag(null);
        this.tvCo2Reduction.setTag(null);
        this.tvUsageNote.setTag(null);
        this.tvUnitSymbol.setTag(null);
        this.tvCycleUsage.setTag(null);
        this.tvDatePeriod.setTag(null);
        setRootTag(root);
        // Schedules the first full pass, so every view is written once before any LiveData change.
        invalidateAll();
    }
    /**
     * Handles local id 7 (averageAhText). A fieldId of 0 means the whole value changed, so bit
     * 0x80 is set and true is returned to request a rebind; any other id is ignored.
     */
    private boolean onStatusTextChanged(MutableLiveData<String> Observable, int idx) {
        if (idx == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 8 (averageKmText) sets bit 0x100.
     */
    private boolean onLabelTextChanged(MutableLiveData<String> Observable, int idx) {
        if (idx == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 6 (selectedBarIndex) sets bit 0x40.
     */
    private boolean onMaxValueChanged(MutableLiveData<Integer> Observable, int idx) {
        if (idx == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 5 (ahChartData) sets bit 0x20.
     */
    private boolean onSecondaryChartChanged(MutableLiveData<List<BarWrapData>> Observable, int idx) {
        if (idx == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 4 (kmChartData) sets bit 0x10.
     */
    private boolean onPrimaryChartChanged(MutableLiveData<List<BarWrapData>> Observable, int idx) {
        if (idx == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 2 (validMonthCount) sets bit 0x4.
     */
    private boolean onAverageUsageChanged(MutableLiveData<Integer> Observable, int idx) {
        if (idx == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 0 (isEmptyMonthSelected) sets bit 0x1.
     */
    private boolean onCurrentMonthChanged(MutableLiveData<Boolean> Observable, int idx) {
        if (idx == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 3 (selectedMonth) sets bit 0x8.
     */
    private boolean onMonthlyDataChanged(MutableLiveData<com.galmetia.smartclient.webapi.model.myride.MonthlyData> Observable, int idx) {
        if (idx == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 1 (isKmUnit) sets bit 0x2, which refreshes every unit-dependent view.
     */
    private boolean onUnitModeChanged(MutableLiveData<Boolean> Observable, int idx) {
        if (idx == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs: bit 0x400 alone is enough, because every mask in
            // executeBindings includes it, so the next pass recomputes and rewrites every view.
            dirtyFlags = 0x400L;
        }
        requestRebind();
    }

    /**
     * The casts rely on each id having been registered in executeBindings with the matching
     * LiveData type; an unknown id returns false, so no rebind follows.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object Observable, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onCurrentMonthChanged((MutableLiveData<Boolean>) Observable, fieldId);
            case 1 :
                return onUnitModeChanged((MutableLiveData<Boolean>) Observable, fieldId);
            case 2 :
                return onAverageUsageChanged((MutableLiveData<Integer>) Observable, fieldId);
            case 3 :
                return onMonthlyDataChanged((MutableLiveData<com.galmetia.smartclient.webapi.model.myride.MonthlyData>) Observable, fieldId);
            case 4 :
                return onPrimaryChartChanged((MutableLiveData<List<BarWrapData>>) Observable, fieldId);
            case 5 :
                return onSecondaryChartChanged((MutableLiveData<List<BarWrapData>>) Observable, fieldId);
            case 6 :
                return onMaxValueChanged((MutableLiveData<Integer>) Observable, fieldId);
            case 7 :
                return onStatusTextChanged((MutableLiveData<String>) Observable, fieldId);
            case 8 :
                return onLabelTextChanged((MutableLiveData<String>) Observable, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (10 == variableId) {
            setViewModel((RideStatusViewModel) variable);
        } else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(RideStatusViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x200 is in every refresh mask, so a new view model makes the next pass re-read
            // and re-register all its LiveData and rebind the chart and radio listeners.
            dirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshot and clear happen in one locked step, so a change arriving during the pass sets
        // fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        RideStatusViewModel viewModel = this.viewModel;
        String unitText;
        String ahFontName;
        String datePeriod;
        String averageUsageText;
        boolean isKmUnit;
        int ahChartVisibility;
        String usageNoteText;
        String co2ReductionText;
        String kmFontName;
        List<BarWrapData> kmChartData;
        int kmChartVisibility;
        int checkedUnitId;
        List<BarWrapData> ahChartData;
        LiveData<MonthlyData> selectedMonth;
        MonthlyData selectedMonthValue;
        float kmElevation;
        float ahElevation;
        String unitSymbol;
        int selectedBarIndex;

        // 0x7ff covers every source bit, 0x1 through 0x400. When none is set, the derived
        // selection bits below are never set either, so every later block is skipped as well.
        if ((dirtyFlags & 0x7ffL) != 0L) {
            if ((dirtyFlags & 0x601L) != 0L) {
                LiveData<Boolean> isEmptyMonthSelected = viewModel != null ? viewModel.isEmptyMonthSelected : null;
                // Registering under id 0 routes later changes of this LiveData to onFieldChange
                // case 0; with a null view model, the earlier registration for that id is dropped.
                updateLiveDataRegistration(0, isEmptyMonthSelected);
                // safeUnbox turns a null value or a missing view model into false, which selects
                // the normal usage note.
                boolean emptyMonthSelected = ViewDataBinding.safeUnbox(isEmptyMonthSelected != null ? isEmptyMonthSelected.getValue() : null);
                if ((dirtyFlags & 0x601L) != 0L) {
                    if (emptyMonthSelected) {
                        dirtyFlags |= 0x4000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                    }
                }
                usageNoteText = emptyMonthSelected
                        ? tvUsageNote.getResources().getString(R.string.my_ride_status_usage_note_current_month_no_swap)
                        : tvUsageNote.getResources().getString(R.string.my_ride_status_usage_note);
            } else {
                usageNoteText = null;
            }

            // isKmUnit is needed by the unit views (0x2), and also to choose between km and Ah
            // texts when the month (0x8) or either average text (0x80, 0x100) changes. Mask 0x78a
            // therefore covers all of these plus 0x600.
            if ((dirtyFlags & 0x78aL) != 0L) {
                LiveData<Boolean> isKmUnitData = viewModel != null ? viewModel.isKmUnit : null;
                updateLiveDataRegistration(1, isKmUnitData);
                isKmUnit = ViewDataBinding.safeUnbox(isKmUnitData != null ? isKmUnitData.getValue() : null);
                if ((dirtyFlags & 0x602L) != 0L) {
                    if (isKmUnit) {
                        dirtyFlags |= 0x1000L | 0x10000L | 0x40000L | 0x100000L | 0x400000L | 0x4000000L | 0x10000000L | 0x100000000L | 0x400000000L;
                    } else {
                        dirtyFlags |= 0x800L | 0x8000L | 0x20000L | 0x80000L | 0x200000L | 0x2000000L | 0x8000000L | 0x80000000L | 0x200000000L;
                    }
                }
                // Chooses which cycle value is formatted later: 0x1000000 for CycleKm, 0x800000
                // for CycleAh. This happens whenever the unit or the selected month changed.
                if ((dirtyFlags & 0x60aL) != 0L) {
                    if (isKmUnit) {
                        dirtyFlags |= 0x1000000L;
                    } else {
                        dirtyFlags |= 0x800000L;
                    }
                }
                // Chooses the average text source in the same way: 0x40000000 for averageKmText,
                // 0x20000000 for averageAhText, when the unit or either text changed.
                if ((dirtyFlags & 0x782L) != 0L) {
                    if (isKmUnit) {
                        dirtyFlags |= 0x40000000L;
                    } else {
                        dirtyFlags |= 0x20000000L;
                    }
                }
            } else {
                // Without a unit read, the code falls back to the Ah branch in the selections
                // below.
                isKmUnit = false;
            }

            // The unit toggle drives which chart, font and elevation is highlighted
            if ((dirtyFlags & 0x602L) != 0L) {
                // For example, isKmUnit true gives the symbol "km", checks the km button, raises
                // it with radio_on and the Medium font, and hides the Ah chart; false gives the
                // mirror image.
                unitSymbol = isKmUnit ? "km" : "Ah";
                checkedUnitId = isKmUnit ? R.id.rb_toggle_unit_km : R.id.rb_toggle_unit_ah;
                kmElevation = isKmUnit
                        ? rbToggleUnitKm.getResources().getDimension(R.dimen.radio_on)
                        : rbToggleUnitKm.getResources().getDimension(R.dimen.radio_off);
                // Exactly one of the two charts is shown.
                ahChartVisibility = isKmUnit ? View.GONE : View.VISIBLE;
                kmFontName = isKmUnit ? "SourceHanSansTW-Medium.otf" : "SourceHanSansTW-Light.otf";
                ahFontName = isKmUnit ? "SourceHanSansTW-Light.otf" : "SourceHanSansTW-Medium.otf";
                kmChartVisibility = isKmUnit ? View.VISIBLE : View.GONE;
                ahElevation = isKmUnit
                        ? rbToggleUnitAh.getResources().getDimension(R.dimen.radio_off)
                        : rbToggleUnitAh.getResources().getDimension(R.dimen.radio_on);
                unitText = isKmUnit
                        ? tvUsageUnit.getResources().getString(R.string.my_ride_status_usage_unit_km)
                        : tvUsageUnit.getResources().getString(R.string.my_ride_status_usage_unit_ah);
            } else {
                // These defaults are never written to views, because the views are only updated
                // under the same 0x602 mask.
                ahElevation = 0.0F;
                unitText = null;
                kmElevation = 0.0F;
                unitSymbol = null;
                checkedUnitId = 0;
                ahChartVisibility = 0;
                kmFontName = null;
                ahFontName = null;
                kmChartVisibility = 0;
            }

            if ((dirtyFlags & 0x604L) != 0L) {
                LiveData<Integer> averageUsage = viewModel != null ? viewModel.validMonthCount : null;
                updateLiveDataRegistration(2, averageUsage);
                // A null count becomes 0. A value of 5, for instance, is turned into "5" and
                // passed as the only format argument to the history-average string resource.
                String averageUsageValue = Integer.toString(ViewDataBinding.safeUnbox(averageUsage != null ? averageUsage.getValue() : null));
                averageUsageText = String.format(tvHistoryAverage.getResources().getString(R.string.my_ride_status_history_average_usage)
                    , averageUsageValue);
            } else {
                averageUsageText = null;
            }

            if ((dirtyFlags & 0x608L) != 0L) {
                selectedMonth = viewModel != null ? viewModel.selectedMonth : null;
                updateLiveDataRegistration(3, selectedMonth);
                selectedMonthValue = selectedMonth != null ? selectedMonth.getValue() : null;
                float carbonDioxide;
                // With no selected month, the CO2 text becomes "0.0" and the date period is null.
                if (selectedMonthValue != null) {
                    datePeriod = selectedMonthValue.getDatePeriod();
                    carbonDioxide = selectedMonthValue.CarbonDioxide;
                } else {
                    carbonDioxide = 0.0F;
                    datePeriod = null;
                }
                // One decimal place: 12.34f gives "12.3". String.format uses the default locale,
                // so the decimal separator may be a comma.
                co2ReductionText = String.format("%.1f", Float.valueOf(carbonDioxide));
            } else {
                co2ReductionText = null;
                selectedMonth = null;
                selectedMonthValue = null;
                datePeriod = null;
            }

            // Each chart list is read and registered separately, so a change to one list rebinds
            // only that chart.
            if ((dirtyFlags & 0x610L) != 0L) {
                LiveData<List<BarWrapData>> kmChartDataLive = viewModel != null ? viewModel.kmChartData : null;
                updateLiveDataRegistration(4, kmChartDataLive);
                kmChartData = kmChartDataLive != null ? kmChartDataLive.getValue() : null;
            } else {
                kmChartData = null;
            }

            if ((dirtyFlags & 0x620L) != 0L) {
                LiveData<List<BarWrapData>> ahChartDataLive = viewModel != null ? viewModel.ahChartData : null;
                updateLiveDataRegistration(5, ahChartDataLive);
                ahChartData = ahChartDataLive != null ? ahChartDataLive.getValue() : null;
            } else {
                ahChartData = null;
            }

            if ((dirtyFlags & 0x640L) != 0L) {
                LiveData<Integer> selectedBarIndexLive = viewModel != null ? viewModel.selectedBarIndex : null;
                updateLiveDataRegistration(6, selectedBarIndexLive);
                selectedBarIndex = ViewDataBinding.safeUnbox(selectedBarIndexLive != null ? selectedBarIndexLive.getValue() : null);
            } else {
                selectedBarIndex = 0;
            }
        } else {
            kmFontName = null;
            kmChartVisibility = 0;
            ahChartData = null;
            ahChartVisibility = 0;
            isKmUnit = false;
            ahFontName = null;
            selectedBarIndex = 0;
            ahElevation = 0.0F;
            unitText = null;
            unitSymbol = null;
            checkedUnitId = 0;
            kmElevation = 0.0F;
            selectedMonth = null;
            selectedMonthValue = null;
            usageNoteText = null;
            co2ReductionText = null;
            averageUsageText = null;
            kmChartData = null;
            datePeriod = null;
        }

        String cycleAhText;
        String cycleText;
        // Runs when one of the cycle bits was chosen above. The selected month is fetched again
        // because, when only the unit changed, the 0x608 block was skipped and selectedMonth is
        // still null here.
        if ((dirtyFlags & 0x1800000L) != 0L) {
            if (viewModel != null) {
                selectedMonth = viewModel.selectedMonth;
            }
            updateLiveDataRegistration(3, selectedMonth);
            if (selectedMonth != null) {
                selectedMonthValue = selectedMonth.getValue();
            }
            // Only the chosen unit's value is formatted; a missing month gives "0.0".
            if ((dirtyFlags & 0x800000L) != 0L) {
                cycleAhText = String.format("%.1f", Float.valueOf(selectedMonthValue != null ? selectedMonthValue.CycleAh : 0.0F));
            } else {
                cycleAhText = null;
            }
            cycleText = (dirtyFlags & 0x1000000L) != 0L
                    ? String.format("%.1f", Float.valueOf(selectedMonthValue != null ? selectedMonthValue.CycleKm : 0.0F))
                    : null;
        } else {
            cycleText = null;
            cycleAhText = null;
        }

        String averageText;
        // Read only when the Ah source was chosen, registering local id 7 so later changes come
        // back through onFieldChange.
        if ((dirtyFlags & 0x20000000L) != 0L) {
            LiveData<String> averageAhText = viewModel != null ? viewModel.averageAhText : null;
            updateLiveDataRegistration(7, averageAhText);
            averageText = averageAhText != null ? averageAhText.getValue() : null;
        } else {
            averageText = null;
        }

        String averageKmTextValue;
        // Read only when the km source was chosen, under local id 8.
        if ((dirtyFlags & 0x40000000L) != 0L) {
            LiveData<String> averageKmText = viewModel != null ? viewModel.averageKmText : null;
            updateLiveDataRegistration(8, averageKmText);
            averageKmTextValue = averageKmText != null ? averageKmText.getValue() : null;
        } else {
            averageKmTextValue = null;
        }

        // In km mode, cycleText already holds the CycleKm string; in Ah mode it is replaced by
        // cycleAhText. If neither the unit nor the month is dirty, tvCycleUsage is left untouched.
        long cycleTextDirty = dirtyFlags & 0x60aL;
        if (cycleTextDirty != 0L) {
            if (!isKmUnit) {
                cycleText = cycleAhText;
            }
        } else {
            cycleText = null;
        }
        // In km mode, the averageKmText value replaces averageText; in Ah mode, the averageAhText
        // value read above is kept.
        long averageTextDirty = dirtyFlags & 0x782L;
        if (averageTextDirty != 0L) {
            if (isKmUnit) {
                averageText = averageKmTextValue;
            }
        } else {
            averageText = null;
        }

        // All unit-dependent views are written together so the toggle, fonts, symbol and visible
        // chart never disagree.
        if ((dirtyFlags & 0x602L) != 0L) {
            ahUsageChart.setVisibility(ahChartVisibility);
            kmUsageChart.setVisibility(kmChartVisibility);
            FontRadioButtonKt.setFontTypeface(rbToggleUnitAh, ahFontName);
            FontRadioButtonKt.setFontTypeface(rbToggleUnitKm, kmFontName);
            RadioGroupBindingAdapter.setCheckedButton(rgToggleUnit, checkedUnitId);
            TextViewBindingAdapter.setText(tvUsageUnit, unitText);
            TextViewBindingAdapter.setText(tvUnitSymbol, unitSymbol);
            // View.setElevation exists only from API 21, so older builds skip it.
            if (ViewDataBinding.getBuildSdkInt() >= 21) {
                rbToggleUnitAh.setElevation(ahElevation);
                rbToggleUnitKm.setElevation(kmElevation);
            }
        }
        // Rebound only when the view model object changes or on a full invalidate. The view model
        // serves as both charts' bar click handler and as the radio group's checked-change
        // listener, with no inverse binding listener.
        if ((dirtyFlags & 0x600L) != 0L) {
            RideUsageBarChartKt.setBarOnClickListener(ahUsageChart, viewModel);
            RideUsageBarChartKt.setBarOnClickListener(kmUsageChart, viewModel);
            RadioGroupBindingAdapter.setListeners(rgToggleUnit, viewModel, null);
        }
        // Both charts get the same index, so the selection carries over when the unit toggle swaps
        // the visible chart.
        if ((dirtyFlags & 0x640L) != 0L) {
            RideUsageBarChartKt.selectBar(ahUsageChart, selectedBarIndex);
            RideUsageBarChartKt.selectBar(kmUsageChart, selectedBarIndex);
        }
        // A null list from a missing view model is passed through to the chart unchanged.
        if ((dirtyFlags & 0x620L) != 0L) {
            RideUsageBarChartKt.setData(ahUsageChart, ahChartData);
        }
        if ((dirtyFlags & 0x610L) != 0L) {
            RideUsageBarChartKt.setData(kmUsageChart, kmChartData);
        }
        if ((dirtyFlags & 0x604L) != 0L) {
            TextViewBindingAdapter.setText(tvHistoryAverage, averageUsageText);
        }
        if (averageTextDirty != 0L) {
            TextViewBindingAdapter.setText(tvAverageValue, averageText);
        }
        if ((dirtyFlags & 0x608L) != 0L) {
            TextViewBindingAdapter.setText(tvCo2Reduction, co2ReductionText);
            TextViewBindingAdapter.setText(tvDatePeriod, datePeriod);
        }
        if ((dirtyFlags & 0x601L) != 0L) {
            TextViewBindingAdapter.setText(tvUsageNote, usageNoteText);
        }
        if (cycleTextDirty != 0L) {
            TextViewBindingAdapter.setText(tvCycleUsage, cycleText);
        }
    }
}
