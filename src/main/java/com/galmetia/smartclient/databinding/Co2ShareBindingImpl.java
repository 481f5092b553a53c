/*
 * Binds the CO2-saved share card to the viewModel's carbonSaved LiveData. Dirty bits drive the
 * work: 0x1 means the LiveData value changed, 0x2 a new viewModel, and 0x4 a full invalidate.
 * executeBindings snapshots and clears them under the lock, reads chart, level, leaves, factory
 * value and tenths from the current value, and writes them into the views. The LiveData is
 * observed in local slot 0, so value changes return through onFieldChange and mark bit 0x1 for the
 * next pass.
 */
package com.galmetia.smartclient.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.pairwizard.Co2Saved;
import com.galmetia.smartclient.pairwizard.RideLevel;
import com.galmetia.smartclient.pairwizard.RideStatusPagerAdapter;
import com.galmetia.smartclient.pairwizard.RideStatusViewModel;

public class Co2ShareBindingImpl extends VehicleInfoBinding {

    /**
     * No included layouts; the id table puts views that are only referenced, never bound, into
     * array slots 11 to 15.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_share_co2, 11);
        sViewsWithIds.put(R.id.v_space, 12);
        sViewsWithIds.put(R.id.tv_saved_co2_tree, 13);
        sViewsWithIds.put(R.id.tv_saved_co2_note, 14);
        sViewsWithIds.put(R.id.tv_saved_co2_share, 15);
    }
    /**
     * All bits start set, and the constructor's invalidateAll then narrows them to 0x4.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout2;
    @NonNull
    private final ImageView shareIcon;

    public Co2ShareBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the slot count of the mapped view array, slots 0 through 15.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private Co2ShareBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 covers the single observed LiveData. Slots must follow the
        // superclass parameter order: slot 14 lands in noteText and slot 12 in the trailing view
        // parameter.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (com.airbnb.lottie.LottieAnimationView) bindings[5]
            , (android.widget.ProgressBar) bindings[9]
            , (com.galmetia.common.ui.component.FontTextView) bindings[6]
            , (com.galmetia.common.ui.component.FontTextView) bindings[8]
            , (com.galmetia.common.ui.component.FontTextView) bindings[14]
            , (com.galmetia.common.ui.component.FontTextView) bindings[7]
            , (com.galmetia.smartclient.control.FlatButton) bindings[15]
            , (com.galmetia.common.ui.component.FontTextView) bindings[13]
            , (com.galmetia.common.ui.component.FontTextView) bindings[10]
            , (com.galmetia.common.ui.component.FontTextView) bindings[2]
            , (com.galmetia.common.ui.component.FontTextView) bindings[4]
            , (com.galmetia.common.ui.component.FontTextView) bindings[3]
            , (android.view.View) bindings[12]
            );
        // Clears the tags mapBindings used to locate the bound views.
        this.animationView.setTag(null);
        this.rootLayout2 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout2.setTag(null);
        this.shareIcon = (android.widget.ImageView) bindings[1];
        this.shareIcon.setTag(null);
        this.progressBar.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.valueText.setTag(null);
        this.label2.setTag(null);
        this.label3.setTag(null);
        this.label4.setTag(null);
        this.label5.setTag(null);
        setRootTag(root);
        // Sets 0x4 and requests the first rebind, so the views are filled once even before a
        // viewModel is set.
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings() {
        // Flags are read and written under this lock because setters and LiveData observers can
        // update them while a binding pass runs.
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the carbonSaved LiveData, is observed; returning false for anything
        // else means no rebind is scheduled.
        switch (localFieldId) {
            case 0 :
                return onShareDataChanged((MutableLiveData<Co2Saved>) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Snapshot and clear in one locked step, so a change arriving mid-pass sets fresh bits
            // and leads to another pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        LiveData<Co2Saved> shareData = null;
        Co2Saved shareDataValue = null;
        Drawable shareImageDrawable = null;
        java.lang.String shareDataTenths = null;
        RideLevel shareDataLevel = null;
        int shareDataLeavesAsInt = 0;
        java.lang.String shareDataChart = null;
        java.lang.String shareDataFactoryValue = null;
        int shareImageRes = 0;
        int levelTextRes = 0;
        RideStatusViewModel viewModel = this.viewModel;

        // 0x7 spans all three dirty bits, so any change recomputes every value below.
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.carbonSaved
                    shareData = viewModel.carbonSaved;
                }
                // Registering on each pass moves the observer to whatever LiveData the current
                // viewModel holds.
                updateLiveDataRegistration(0, shareData);

                if (shareData != null) {
                    // read viewModel.carbonSaved.getValue()
                    shareDataValue = shareData.getValue();
                }

                if (shareDataValue != null) {
                    // read viewModel.carbonSaved.getValue().getChart()
                    shareDataChart = shareDataValue.getChart();
                    // read viewModel.carbonSaved.getValue().getLevel()
                    shareDataLevel = shareDataValue.getLevel();
                    // read viewModel.carbonSaved.getValue().getLeavesAsInt()
                    shareDataLeavesAsInt = shareDataValue.getLeavesAsInt();
                    // read viewModel.carbonSaved.getValue().getFactoryValue(getContext())
                    shareDataFactoryValue = shareDataValue.getFactoryValue(getRoot().getContext());
                    // read viewModel.carbonSaved.getValue().getTenths()
                    shareDataTenths = shareDataValue.getTenths();
                }

                // Without a value or level, shareImageRes and levelTextRes stay 0 and the leaves
                // progress stays 0.
                if (shareDataLevel != null) {
                    // read viewModel.carbonSaved.getValue().getLevel().shareImageRes
                    shareImageRes = shareDataLevel.shareImageRes;
                    // read viewModel.carbonSaved.getValue().getLevel().textRes
                    levelTextRes = shareDataLevel.textRes;
                }

                shareImageDrawable = androidx.core.content.ContextCompat.getDrawable(getRoot().getContext(), shareImageRes);
        }
        // Chart and factory value each go to two views (titleText and label3, subtitleText and
        // label4), and the level text goes to valueText and label5.
        if ((dirtyFlags & 0x7L) != 0) {
            RideStatusPagerAdapter.RideCo2Fragment.bindLevelAnimation(this.animationView, shareDataLevel);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.shareIcon, shareImageDrawable);
            this.progressBar.setProgress(shareDataLeavesAsInt);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, shareDataChart);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, shareDataFactoryValue);
            // setText(int) treats levelTextRes as a string resource id, not as a number to
            // display.
            this.valueText.setText(levelTextRes);
            RideStatusPagerAdapter.RideCo2Fragment.highlightValueText(this.label2, shareDataTenths);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.label3, shareDataChart);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.label4, shareDataFactoryValue);
            this.label5.setText(levelTextRes);
        }
    }
    /**
     * Field id 0 means the LiveData's value itself changed; marking 0x1 and returning true asks
     * the framework to rebind.
     */
    private boolean onShareDataChanged(MutableLiveData<Co2Saved> shareData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            // 10: BR id of the viewModel variable
            if (10 == variableId) {
                setViewModel((com.galmetia.smartclient.pairwizard.RideStatusViewModel) variable);
            }
            else {
                // Any other variable id is reported as not handled.
                variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setViewModel(com.galmetia.smartclient.pairwizard.RideStatusViewModel ViewModel) {
        // Stores the model, marks bit 0x2, notifies property id 10 and requests a rebind, so the
        // next pass re-reads carbonSaved from the new model.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
}
