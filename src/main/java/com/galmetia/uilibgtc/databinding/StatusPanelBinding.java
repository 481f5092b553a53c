/*
 * Binds a status panel from two models and two plain values: a LandingViewModel supplies battery,
 * location and sync-time streams, a ScooterResViewModel supplies an availability state, a label
 * feeds the distance text and a click handler is wired to three buttons. Setters store each
 * variable, set its dirty bit and request a rebind. LiveData read in executeBindings is registered
 * under local ids 0, 1, 3 and 5 and the two models under 2 and 4, so later changes set matching
 * bits through onFieldChange. executeBindings re-reads only groups whose mask overlaps the dirty
 * bits and updates just those views.
 */
package com.galmetia.uilibgtc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.galmetia.uilibgtc.BR;
import com.galmetia.uilibgtc.landing.LandingViewModel;
import com.galmetia.uilibgtc.landing.ResourceState;
import com.galmetia.uilibgtc.landing.ScooterResViewModel;
import com.galmetia.uilibgtc.view.MapScooterDetailClickHandler;
import com.galmetia.uilibgtc.view.binding.AvailabilityBindings;
import com.galmetia.uilibgtc.view.binding.ViewBinder;
import com.galmetia.uilibgtc.view.component.BatteryStateTextView;
import com.galmetia.uilibgtc.view.component.IconButton;
import com.galmetia.uilibgtc.view.component.RemainDistanceTextView;
import com.galmetia.uilibgtc.view.component.UpdateTimeTextView;

import app.maintenance.BatteryInfo;
import app.maintenance.Location2;

import org.joda.time.DateTime;

public class StatusPanelBinding extends LayoutLandingGtuBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Locates background, scooterImage and guideline by id into slots 9 to 11; mapBindings
        // fills slots 0 to 8 without this table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.galmetia.uilibgtc.R.id.background, 9);
        sViewsWithIds.put(com.galmetia.uilibgtc.R.id.scooterImage, 10);
        sViewsWithIds.put(com.galmetia.uilibgtc.R.id.guideline, 11);
    }
    
    @NonNull
    private final ConstraintLayout rootLayout;
    
    /**
     * Bit layout: 0 battery, 1 stats (location), 2 stateModel, 3 state, 4 detailModel, 5 time, 6
     * label, 7 presenter, 8 full refresh; -1 keeps everything pending until the constructor's
     * invalidateAll.
     */
    private long dirtyFlags = -1L;

    public StatusPanelBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private StatusPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Field count 6 reserves local ids 0 to 5 for the four LiveData streams and the two
        // observable models.
        super(bindingComponent, root, 6
            , (View) bindings[9]
            , (BatteryStateTextView) bindings[3]
            , (Guideline) bindings[11]
            , (IconButton) bindings[8]
            , (androidx.appcompat.widget.AppCompatButton) bindings[6]
            , (ImageView) bindings[10]
            , (UpdateTimeTextView) bindings[5]
            , (RemainDistanceTextView) bindings[4]
            , (TextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (IconButton) bindings[7]
            );
        this.ensureBindingComponentIsNotNull(ViewBinder.class);
        // Tags are cleared on the root and the eight views this binding writes to; the three
        // id-located views are left as they are.
        this.batteryStateText.setTag(null);
        this.leftButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.actionButton.setTag(null);
        this.updateTimeText.setTag(null);
        this.remainDistanceText.setTag(null);
        this.titleText.setTag(null);
        this.iconImage.setTag(null);
        this.rightButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 256 is bit 8, which every group mask in executeBindings contains, so a full
                // refresh rebinds every view.
                dirtyFlags = 256L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId
    ) {
        // Ids must match the registrations: 0 battery, 1 location, 3 state and 5 time in
        // executeBindings, 2 and 4 in the model setters.
        switch (localFieldId) {
            case 0 :
                return onBatteryChanged((LiveData<BatteryInfo>) object, fieldId);
            case 1 :
                return onStatsChanged((LiveData<Location2>) object, fieldId);
            case 2 :
                return onViewModelChanged((LandingViewModel) object, fieldId);
            case 3 :
                return onStateChanged((LiveData<ResourceState>) object, fieldId);
            case 4 :
                return onItemChanged((ScooterResViewModel) object, fieldId);
            case 5 :
                return onTimeChanged((LiveData<DateTime>) object, fieldId);
        }
        return false;
    }
    private boolean onViewModelChanged(LandingViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        dirtyFlags |= (1L << 2);
                }
                return true;
            }
        }
        return false;
    }
    private boolean onTimeChanged(LiveData<DateTime> Time, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        dirtyFlags |= (1L << 5);
                }
                return true;
            }
        }
        return false;
    }
    private boolean onStatsChanged(LiveData<Location2> Stats, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        dirtyFlags |= (1L << 1);
                }
                return true;
            }
        }
        return false;
    }
    private boolean onBatteryChanged(LiveData<BatteryInfo> Battery, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        dirtyFlags |= (1L << 0);
                }
                return true;
            }
        }
        return false;
    }
    private boolean onItemChanged(ScooterResViewModel Item, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        dirtyFlags |= (1L << 4);
                }
                return true;
            }
        }
        return false;
    }
    private boolean onStateChanged(LiveData<ResourceState> State, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        dirtyFlags |= (1L << 3);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.label == variableId) {
            setLabel((String) variable);
        }
        else if (BR.viewModel == variableId) {
            // BR.viewModel is routed to setStateModel; an id not listed returns false.
            setStateModel((LandingViewModel) variable);
        }
        else if (BR.detailModel == variableId) {
            setDetailModel((ScooterResViewModel) variable);
        }
        else if (BR.presenter == variableId) {
            setPresenter((MapScooterDetailClickHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(MapScooterDetailClickHandler Presenter) {
        // The presenter is stored but not observed, so only this setter marks bit 7.
        this.presenter = Presenter;
        synchronized(this) {
            dirtyFlags |= (1L << 7);
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }
    @Override
    public void setStateModel(LandingViewModel viewModel) {
        // Observing the model under id 2 lets its whole-object notifications mark bit 2 and
        // refresh the battery, location and time groups.
        updateRegistration(2, viewModel);
        this.stateModel = viewModel;
        synchronized(this) {
            dirtyFlags |= (1L << 2);
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    @Override
    public void setLabel(String label) {
        // Label is a plain value in bit 6, which only the 0x167 and 0x146 masks contain: setLabel
        // gives 0x40, so 0x105, 0x124, 0x118 and 0x180 miss and only bindDistanceText runs.
        this.label = label;
        synchronized(this) {
            dirtyFlags |= (1L << 6);
        }
        notifyPropertyChanged(BR.label);
        super.requestRebind();
    }
    @Override
    public void setDetailModel(ScooterResViewModel model) {
        // A new model and its own notifications both set bit 4, which only the availability group
        // (0x118) contains.
        updateRegistration(4, model);
        this.detailModel = model;
        synchronized(this) {
            dirtyFlags |= (1L << 4);
        }
        notifyPropertyChanged(BR.detailModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Snapshot and clear under the lock, so changes arriving mid-pass set fresh bits and
            // trigger another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String label = this.label;
        LandingViewModel model = this.stateModel;
        ScooterResViewModel model1 = this.detailModel;
        MapScooterDetailClickHandler presenter = this.presenter;
        // 0x146 is bits 1, 2, 6 and 8: location emission, new state model, new label or full
        // refresh; the label is in the mask because bindDistanceText takes it.
        long dirtyFlagsLocation = dirtyFlags & 0x146L;
        BatteryInfo batteryValue;
        Location2 lastLocation;
        Location2 locationValue;
        DateTime timeValue;
        // 0x167 is the union of the battery, location and time masks; if none is dirty their
        // values default to null and their bind calls are skipped.
        if ((dirtyFlags & 0x167L) != 0) {
            // 0x105 is bits 0, 2 and 8.
            if ((dirtyFlags & 0x105L) != 0) {
                LiveData<BatteryInfo> battery;
                if (model != null) {
                    battery = model.getBatteryLive();
                } else {
                    battery = null;
                }
                updateLiveDataRegistration(0, battery);
                if (battery != null) {
                    batteryValue = battery.getValue();
                } else {
                    batteryValue = null;
                }
            } else {
                batteryValue = null;
            }
            if (dirtyFlagsLocation != 0) {
                LiveData<Location2> location;
                if (model != null) {
                    location = model.getPendingLocationLive();
                    // getCurrentLocation is a plain value, not observed; it is re-read only with
                    // this group, for example after a label change or a pending-location emission.
                    lastLocation = model.getCurrentLocation();
                } else {
                    location = null;
                    lastLocation = null;
                }
                updateLiveDataRegistration(1, location);
                locationValue = location != null ? location.getValue() : null;
            } else {
                locationValue = null;
                lastLocation = null;
            }
            // 0x124 is bits 2, 5 and 8.
            if ((dirtyFlags & 0x124L) != 0) {
                LiveData<DateTime> time;
                if (model != null) {
                    time = model.getLastSyncTimeLive();
                } else {
                    time = null;
                }
                updateLiveDataRegistration(5, time);
                if (time != null) {
                    timeValue = time.getValue();
                } else {
                    timeValue = null;
                }
            } else {
                timeValue = null;
            }
        } else {
            timeValue = null;
            batteryValue = null;
            locationValue = null;
            lastLocation = null;
        }

        // 0x118 is bits 3, 4 and 8: state emission, new detailModel or full refresh; this group
        // reads detailModel, not stateModel.
        long dirtyFlagsState = dirtyFlags & 0x118L;
        ResourceState stateValue;
        Object resourceData;
        if (dirtyFlagsState != 0) {
            LiveData state;
            if (model1 != null) {
                // getDefaultPatchFile is read as an untyped value and not observed, so the icon
                // picks up a new value only when this group is dirty.
                resourceData = model1.getDefaultPatchFile();
                state = model1.getState();
            } else {
                state = null;
                resourceData = null;
            }
            updateLiveDataRegistration(3, state);
            if (state != null) {
                stateValue = (ResourceState) state.getValue();
            } else {
                stateValue = null;
            }
        } else {
            stateValue = null;
            resourceData = null;
        }

        // 0x180 is bits 7 and 8.
        long dirtyFlagsPresenter = dirtyFlags & 0x180L;
        ViewClickListener presenterClick;
        // With no presenter, presenterClick stays null and the buttons below get a null listener,
        // which removes any earlier one.
        if (dirtyFlagsPresenter != 0 && presenter != null) {
            // One ViewClickListener is created on first need and reused across passes; setHandler
            // only swaps the handler it delegates to.
            ViewClickListener listener = this.clickListener;
            if (listener == null) {
                listener = new ViewClickListener();
                this.clickListener = listener;
            }
            presenterClick = listener.setHandler(presenter);
        } else {
            presenterClick = null;
        }

            if ((dirtyFlags & 0x105L) != 0) {
                this.mBindingComponent.getViewBinder().bindBatteryText(this.batteryStateText, batteryValue);
                this.mBindingComponent.getViewBinder().bindRemainDistance(this.remainDistanceText, batteryValue);
            }
            if (dirtyFlagsPresenter != 0) {
                // All three buttons share one listener, so the clicked view passed to
                // dispatchClick is what distinguishes them.
                this.leftButton.setOnClickListener(presenterClick);
                this.actionButton.setOnClickListener(presenterClick);
                this.rightButton.setOnClickListener(presenterClick);
            }
            if ((dirtyFlags & 0x124L) != 0) {
                this.mBindingComponent.getViewBinder().bindUpdateTime(this.updateTimeText, null, timeValue, null);
            }
            if (dirtyFlagsLocation != 0) {
                this.mBindingComponent.getViewBinder().bindDistanceText(this.titleText, label, locationValue, lastLocation);
            }
            if (dirtyFlagsState != 0) {
                // Availability goes through the static AvailabilityBindings helper rather than the
                // binding component.
                AvailabilityBindings.bindAvailability(this.iconImage, stateValue, resourceData);
            }
    }

    /**
     * Click adapter shared by the three buttons; setHandler returns this so it can go straight
     * into setOnClickListener, or null for a null handler so no listener is installed.
     */
    public static class ViewClickListener implements android.view.View.OnClickListener{
        private MapScooterDetailClickHandler handler;
        public ViewClickListener setHandler(MapScooterDetailClickHandler handler) {
            this.handler = handler;
            return this.handler == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.handler.dispatchClick(arg0);
        }
    }

    /**
     * Created on first need in executeBindings and kept for the life of the binding.
     */
    private ViewClickListener clickListener;
}
