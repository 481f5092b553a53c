/*
 * Drives a single RecyclerView from a LandingViewModel: setViewModel records the model and marks
 * bit 0 dirty, and executeBindings reads six LiveData streams from it and hands their current
 * values to five ViewBinder methods on the list. Each stream is registered under its own local
 * field id, so a later emission arrives through onFieldChange, sets that stream's dirty bit and
 * requests a rebind. Bit 7 means full refresh; every group mask contains it and bit 0, so a new
 * model or invalidateAll re-reads all streams, while one stream's emission re-applies only its own
 * call.
 */
package com.galmetia.uilibgtc.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.galmetia.uilibgtc.BR;
import com.galmetia.uilibgtc.landing.LandingViewModel;
import com.galmetia.uilibgtc.view.binding.ViewBinder;

import app.maintenance.BatteryInfo;
import app.maintenance.HealthStatus;
import app.maintenance.MaintenanceInfo;
import app.maintenance.ObcAbnormal;
import app.maintenance.TpmsReport;
import app.maintenance.Usage;

public class ListPanelItemBinding extends ListPanelBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Null table: the only view is the root RecyclerView, which mapBindings places in slot 0
        // without id lookups.
        sViewsWithIds = null;
    }
    
    /**
     * Bit layout: 0 viewModel, 1 status, 2 summary, 3 route, 4 selection, 5 trip, 6 history, 7
     * full refresh; starting at -1 keeps everything pending until the constructor's invalidateAll.
     */
    private long dirtyFlags = -1L;

    public ListPanelItemBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ListPanelItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Field count 7 reserves local ids 0 to 6: the viewModel plus the six LiveData
        // registrations made in executeBindings.
        super(bindingComponent, root, 7
            , (androidx.recyclerview.widget.RecyclerView) bindings[0]
            );
        // Checks that a DataBindingComponent was supplied, since every bind step calls
        // getViewBinder on it.
        this.ensureBindingComponentIsNotNull(ViewBinder.class);
        this.list.setTag(null);
        setRootTag(root);
        // Sets bit 7 only and schedules executeBindings, which then re-reads every stream.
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
                // 128 is bit 7, which each group mask in executeBindings contains.
                dirtyFlags = 128L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId
    ) {
        // localFieldId is the slot given to updateRegistration or updateLiveDataRegistration; the
        // casts hold only while executeBindings registers each stream type under the same id.
        switch (localFieldId) {
            case 0 :
                return onViewModelChanged((LandingViewModel) object, fieldId);
            case 1 :
                return onStatusChanged((LiveData<Usage>) object, fieldId);
            case 2 :
                return onSummaryChanged((LiveData<BatteryInfo>) object, fieldId);
            case 3 :
                return onRouteChanged((LiveData<MaintenanceInfo>) object, fieldId);
            case 4 :
                return onSelectionChanged((androidx.lifecycle.MutableLiveData<ObcAbnormal>) object, fieldId);
            case 5 :
                return onTripChanged((LiveData<TpmsReport>) object, fieldId);
            case 6 :
                return onHistoryChanged((LiveData<HealthStatus>) object, fieldId);
        }
        // An unknown id reports no change, so no rebind is requested.
        return false;
    }
    private boolean onViewModelChanged(LandingViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            // Only a whole-object notification (BR._all) marks the model dirty; property-specific
            // ids are ignored.
            case BR._all: {
                synchronized(this) {
                        dirtyFlags |= (1L << 0);
                }
                return true;
            }
        }
        return false;
    }
    private boolean onHistoryChanged(LiveData<HealthStatus> History, int fieldId) {
        switch (fieldId) {
            // LiveData emissions are delivered with BR._all, so this branch is the one taken when
            // the health stream changes.
            case BR._all: {
                synchronized(this) {
                        dirtyFlags |= (1L << 6);
                }
                return true;
            }
        }
        return false;
    }
    private boolean onTripChanged(LiveData<TpmsReport> Trip, int fieldId) {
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
    private boolean onRouteChanged(LiveData<MaintenanceInfo> Route, int fieldId) {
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
    private boolean onSelectionChanged(androidx.lifecycle.MutableLiveData<ObcAbnormal> Selection, int fieldId) {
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

    private boolean onSummaryChanged(LiveData<BatteryInfo> Summary, int fieldId) {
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

    private boolean onStatusChanged(LiveData<Usage> Status, int fieldId) {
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


    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Only BR.viewModel is accepted; any other id returns false, telling the caller the
        // variable is not part of this layout.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((LandingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(LandingViewModel viewModel) {
        // Registering under id 0 drops the listener on any previous model and observes the new
        // one, so its notifications reach onViewModelChanged.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= (1L << 0);
        }
        notifyPropertyChanged(BR.viewModel);
        // Bit 0 is in every group mask, so the next pass re-fetches all six streams from the new
        // model.
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Snapshot and clear under the lock, so an emission arriving mid-pass sets fresh bits
            // and triggers another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LandingViewModel model = this.viewModel;
        HealthStatus historyValue = null;
        Usage statusValue;
        BatteryInfo summaryValue;
        ObcAbnormal selectionValue;
        kotlin.jvm.functions.Function0<Boolean> tpmsCondition;
        TpmsReport tripValue;
        MaintenanceInfo routeValue;
        // 0xff covers bits 0 to 7; when none is set, every value falls back to null and no bind
        // call below runs.
        if ((dirtyFlags & 0xffL) != 0) {
            // 0x83 is bits 0, 1 and 7: a new model, a status emission or a full refresh; the
            // status slot is filled from getContractUsageLive.
            if ((dirtyFlags & 0x83L) != 0) {
                LiveData<Usage> modelStatus;
                if (model != null) {
                    modelStatus = model.getContractUsageLive();
                } else {
                    modelStatus = null;
                }
                // Re-registering with the current model's stream moves observation over when the
                // model changed; a null stream leaves slot 1 unobserved.
                updateLiveDataRegistration(1, modelStatus);
                if (modelStatus != null) {
                    statusValue = modelStatus.getValue();
                } else {
                    statusValue = null;
                }
            } else {
                statusValue = null;
            }
            // 0x95 is bits 0, 2, 4 and 7; summary and selection feed one bindBatteryState call, so
            // an emission from either re-reads both.
            if ((dirtyFlags & 0x95L) != 0) {
                LiveData<BatteryInfo> modelSummary;
                LiveData modelSelection;
                if (model != null) {
                    modelSummary = model.getBatteryLive();
                    modelSelection = model.getLastUpdateLive();
                } else {
                    modelSummary = null;
                    modelSelection = null;
                }
                updateLiveDataRegistration(2, modelSummary);
                updateLiveDataRegistration(4, modelSelection);
                summaryValue = modelSummary != null ? modelSummary.getValue() : null;
                selectionValue = modelSelection != null ? (ObcAbnormal) modelSelection.getValue() : null;
            } else {
                summaryValue = null;
                selectionValue = null;
            }
            // 0xa1 is bits 0, 5 and 7. getShouldRequestProvider is a plain function, not observed,
            // so it is refreshed only with this group; for example a trip emission alone gives
            // 0x20, which matches only this mask, so only bindTpmsStatus runs.
            if ((dirtyFlags & 0xa1L) != 0) {
                LiveData<TpmsReport> modelTrip;
                if (model != null) {
                    tpmsCondition = model.getShouldRequestProvider();
                    modelTrip = model.getTpmsLive();
                } else {
                    modelTrip = null;
                    tpmsCondition = null;
                }
                updateLiveDataRegistration(5, modelTrip);
                tripValue = modelTrip != null ? modelTrip.getValue() : null;
            } else {
                tripValue = null;
                tpmsCondition = null;
            }
            // 0x89 is bits 0, 3 and 7; the route slot is filled from getUsageLive.
            if ((dirtyFlags & 0x89L) != 0) {
                LiveData<MaintenanceInfo> modelRoute;
                if (model != null) {
                    modelRoute = model.getUsageLive();
                } else {
                    modelRoute = null;
                }
                updateLiveDataRegistration(3, modelRoute);
                if (modelRoute != null) {
                    routeValue = modelRoute.getValue();
                } else {
                    routeValue = null;
                }
            } else {
                routeValue = null;
            }
            // 0xc1 is bits 0, 6 and 7; historyValue keeps its null initial value when this group
            // is clean.
            if ((dirtyFlags & 0xc1L) != 0) {
                LiveData<HealthStatus> modelHistory;
                if (model != null) {
                    modelHistory = model.getHealthLive();
                } else {
                    modelHistory = null;
                }
                updateLiveDataRegistration(6, modelHistory);
                if (modelHistory != null) {
                    historyValue = modelHistory.getValue();
                }
            }
        } else {
            historyValue = null;
            statusValue = null;
            summaryValue = null;
            tripValue = null;
            routeValue = null;
            selectionValue = null;
            tpmsCondition = null;
        }

            // Each call repeats its group's mask, so values left null above for clean groups are
            // never pushed to the list; all five calls target the same RecyclerView.
            if ((dirtyFlags & 0xc1L) != 0) {
                mBindingComponent.getViewBinder().bindDiagnosticStatus(this.list, historyValue);
            }
            if ((dirtyFlags & 0x89L) != 0) {
                mBindingComponent.getViewBinder().bindMaintenanceStatus(this.list, routeValue);
            }
            if ((dirtyFlags & 0x83L) != 0) {
                mBindingComponent.getViewBinder().bindUsage(this.list, statusValue);
            }
            if ((dirtyFlags & 0x95L) != 0) {
                mBindingComponent.getViewBinder().bindBatteryState(this.list, summaryValue, selectionValue);
            }
            if ((dirtyFlags & 0xa1L) != 0) {
                mBindingComponent.getViewBinder().bindTpmsStatus(this.list, tripValue, tpmsCondition);
            }
    }
}
