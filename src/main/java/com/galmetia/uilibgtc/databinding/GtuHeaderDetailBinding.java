/*
 * Binds a LandingViewModel to the header views: the two sync times go to the update-time text;
 * scooter state, trunk lock state, battery and two flags go to the chip group; the scooter name
 * goes to the status text. Each observed source owns one bit of mDirtyFlags, set by the onChange
 * handlers or by setViewModel. executeBindings takes a snapshot of those bits and recomputes only
 * the groups whose mask overlaps it. On each relevant pass, the LiveData sources are fetched again
 * from the view model and re-registered in fixed slots 0 to 5, so a replaced view model or
 * LiveData is picked up.
 */
package com.galmetia.uilibgtc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.galmetia.uilibgtc.BR;
import com.galmetia.uilibgtc.R;
import com.galmetia.uilibgtc.landing.LandingViewModel;
import com.galmetia.uilibgtc.view.binding.ViewBinder;
import com.galmetia.uilibgtc.view.component.UpdateTimeTextView;
import com.google.android.material.chip.ChipGroup;

import app.maintenance.BatteryInfo;
import scooter.domain.LockState;
import scooter.domain.ScooterEvent;
import org.joda.time.DateTime;

public class GtuHeaderDetailBinding extends GtuHeaderBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEW_ID_MAP;

    /**
     * Bit map: 1 scooter state, 2 battery, 4 view model, 8 last sync time, 16 trunk state, 32
     * current time, 64 full rebind. Starts at -1, with all bits set, and the constructor's
     * invalidateAll sets it to 64.
     */
    private long mDirtyFlags = -1;

    public GtuHeaderDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // mapBindings collects 9 views from the inflated root, with VIEW_ID_MAP supplying indices
        // 4 to 8; the array order decides which cast in the private constructor receives which
        // view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, INCLUDES, VIEW_ID_MAP));
    }

    private GtuHeaderDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 6 as localFieldCount, one slot per case in onFieldChange; bindings[0] is the root
        // ConstraintLayout.
        super(bindingComponent, root, 6, (TextView) bindings[7], (Flow) bindings[8], (ConstraintLayout) bindings[0], (TextView) bindings[4], (UpdateTimeTextView) bindings[3], (TextView) bindings[5], (ChipGroup) bindings[2], (TextView) bindings[1], (TextView) bindings[6]);
        // Fails here when no binding component was supplied, because executeBindings calls
        // getViewBinder on it.
        ensureBindingComponentIsNotNull(ViewBinder.class);
        // Clears the tags that located the bound views during mapping, then tags the root and
        // schedules a first full bind.
        this.rootLayout.setTag(null);
        this.updateTimeText.setTag(null);
        this.chipGroup.setTag(null);
        this.statusText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 64 is part of every mask tested in executeBindings (87, 108 and 68), so the next
            // pass recomputes all views.
            mDirtyFlags = 64;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration or
        // updateLiveDataRegistration; each case maps a slot to its dirty bit, and a true result
        // makes the framework schedule a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeScooterInfo((androidx.lifecycle.LiveData<ScooterEvent>) object, fieldId);
            case 1:
                return onChangeStatus((androidx.lifecycle.LiveData<BatteryInfo>) object, fieldId);
            case 2:
                return onChangeViewModel((LandingViewModel) object, fieldId);
            case 3:
                return onChangeDateTime((androidx.lifecycle.LiveData<org.joda.time.DateTime>) object, fieldId);
            case 4:
                return onChangeLocation((androidx.lifecycle.LiveData<LockState>) object, fieldId);
            case 5:
                return onChangeTime((androidx.lifecycle.MutableLiveData<org.joda.time.DateTime>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeScooterInfo(LiveData<ScooterEvent> scooterInfoBinding, int fieldId) {
        // Only a whole-object change (BR._all) marks the bit; any other field id returns false and
        // causes no rebind. The five handlers below follow the same rule, each with its own bit.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStatus(LiveData<BatteryInfo> statusBinding, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(LandingViewModel viewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDateTime(LiveData<DateTime> dateTimeBinding, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLocation(LiveData<LockState> locationBinding, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 16;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTime(androidx.lifecycle.MutableLiveData<DateTime> timeBinding, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 32;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // viewModel is the only variable of this layout; any other id returns false, so the caller
        // can tell it was not applied.
        if (BR.viewModel == variableId) {
            setViewModel((LandingViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(LandingViewModel ViewModel) {
        // Moves the slot 2 observation to the new view model, so its later whole-object changes
        // set bit 4 through onChangeViewModel.
        updateRegistration(2, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 4;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }


    @Override
    protected void executeBindings() {
        long bindingFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so bits set while this pass runs are
            // kept for the next pass instead of being lost.
            bindingFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.galmetia.uilibgtc.landing.LandingViewModel viewModel = this.viewModel;
        boolean gtuActive = false;
        boolean btReady;
        DateTime lastSyncTime;
        String statusString;
        LockState trunkStatus;
        BatteryInfo battery;
        ScooterEvent scooterState;
        DateTime currentTime;
        // 127 covers every bit from 1 to 64; with no bit set, nothing is read and every later
        // check fails.
        if ((bindingFlags & 127) != 0) {
            // 87 = 64+16+4+2+1: the chip inputs are recomputed on a full rebind, a new view model,
            // or a change in scooter state, battery or trunk state. For example, a battery-only
            // change gives flags 2, which passes here but fails 108 and 68, so only the chip group
            // is rebound.
            if ((bindingFlags & 87) != 0) {
                LiveData<ScooterEvent> scooterStateLive;
                LiveData<BatteryInfo> batteryLive;
                LiveData<LockState> trunkStatusLive;
                // With no view model, every chip input falls back to null or false, and passing
                // the null LiveData below drops any earlier observer in those slots.
                if (viewModel != null) {
                    scooterStateLive = viewModel.getScooterStateLive();
                    batteryLive = viewModel.getBatteryLive();
                    btReady = viewModel.isBtReady();
                    trunkStatusLive = viewModel.getTrunkStatusLive();
                    gtuActive = viewModel.isGtuActive();
                } else {
                    scooterStateLive = null;
                    batteryLive = null;
                    trunkStatusLive = null;
                    gtuActive = false;
                    btReady = false;
                }
                // Slots 0, 1 and 4 must match the cases in onFieldChange; otherwise a LiveData
                // update would set the wrong dirty bit.
                updateLiveDataRegistration(0, scooterStateLive);
                updateLiveDataRegistration(1, batteryLive);
                updateLiveDataRegistration(4, trunkStatusLive);
                scooterState = scooterStateLive != null ? scooterStateLive.getValue() : null;
                battery = batteryLive != null ? batteryLive.getValue() : null;
                if (trunkStatusLive != null) {
                    trunkStatus = trunkStatusLive.getValue();
                } else {
                    trunkStatus = null;
                }
            } else {
                scooterState = null;
                battery = null;
                trunkStatus = null;
                btReady = false;
            }
            // 108 = 64+32+8+4: the time pair is read again on a full rebind, a new view model, or
            // a change of last sync time (bit 8) or current time (bit 32). A clock tick alone
            // gives flags 32 and skips the chip and status work.
            if ((bindingFlags & 108) != 0) {
                LiveData<DateTime> lastSyncTimeLive;
                LiveData<DateTime> currentTimeLive;
                if (viewModel != null) {
                    lastSyncTimeLive = viewModel.getLastSyncTimeLive();
                    currentTimeLive = viewModel.getCurrentTimeLive();
                } else {
                    lastSyncTimeLive = null;
                    currentTimeLive = null;
                }
                updateLiveDataRegistration(3, lastSyncTimeLive);
                updateLiveDataRegistration(5, currentTimeLive);
                lastSyncTime = lastSyncTimeLive != null ? lastSyncTimeLive.getValue() : null;
                if (currentTimeLive != null) {
                    currentTime = currentTimeLive.getValue();
                } else {
                    currentTime = null;
                }
            } else {
                lastSyncTime = null;
                currentTime = null;
            }
            // 68 = 64+4: the scooter name is read directly rather than observed, so it changes
            // only with a new view model or a full rebind.
            if ((bindingFlags & 68) != 0 && viewModel != null) {
                statusString = viewModel.getScooterName();
            } else {
                statusString = null;
            }
        } else {
            statusString = null;
            currentTime = null;
            lastSyncTime = null;
            scooterState = null;
            trunkStatus = null;
            battery = null;
            gtuActive = false;
            btReady = false;
        }
        if ((bindingFlags & 108) != 0) {
            this.mBindingComponent.getViewBinder().bindUpdateTime(this.updateTimeText, null, lastSyncTime, currentTime);
        }
        if ((bindingFlags & 87) != 0) {
            this.mBindingComponent.getViewBinder().bindChipGroup(this.chipGroup, scooterState, trunkStatus, battery, gtuActive, btReady);
        }
        if ((bindingFlags & 68) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, statusString);
        }
    }

    static {
        // This layout has no included layouts; VIEW_ID_MAP gives binding indices 4 to 8 to the
        // views that are looked up by id.
        INCLUDES = null;
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.dayText, 4);
        VIEW_ID_MAP.put(R.id.subtitleText, 5);
        VIEW_ID_MAP.put(R.id.timeText, 6);
        VIEW_ID_MAP.put(R.id.cardText, 7);
        VIEW_ID_MAP.put(R.id.headerFlow, 8);
    }

}
