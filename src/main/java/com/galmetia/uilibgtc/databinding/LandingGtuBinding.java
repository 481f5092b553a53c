/*
 * Binds the landing screen, which holds three included layouts (header, parking footer and list
 * panel) inside a LinearLayout under a FadeOutLayout root. It observes the view model, the item
 * model and two LiveData values through registration slots, while listener and formatter are
 * stored values tracked only by dirty bits. executeBindings updates the list and background from a
 * snapshot of the dirty bits, forwards the view model, listener and formatter to the included
 * bindings, then runs their pending bindings in the same pass. invalidateAll, hasPendingBindings
 * and setLifecycleOwner are all passed on to the three included bindings.
 */
package com.galmetia.uilibgtc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.galmetia.uilibgtc.BR;
import com.galmetia.uilibgtc.landing.LandingViewModel;
import com.galmetia.uilibgtc.landing.ResourceState;
import com.galmetia.uilibgtc.landing.ScooterResViewModel;
import com.galmetia.uilibgtc.view.binding.ViewBinder;
import com.galmetia.uilibgtc.view.component.FadeOutLayout;
import com.galmetia.uilibgtc.view.component.RemoteControlItemView;

import app.api.EventListener;

public class LandingGtuBinding extends MainPanelBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEW_ID_MAP;
    /**
     * Bit map: 1 footer binding, 2 view model, 4 header binding, 8 item state LiveData, 16 item
     * model, 32 connected-state LiveData, 64 list panel binding, 128 listener, 256 formatter, 512
     * full rebind.
     */
    private long mDirtyFlags;
    @androidx.annotation.NonNull
    private final LinearLayout layoutContainer;

    public LandingGtuBinding(androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // mapBindings collects 6 views; INCLUDES places the included layouts at indices 3 to 5
        // inside the view at index 1, and with VIEW_ID_MAP null no view is looked up through an id
        // map.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, INCLUDES, VIEW_ID_MAP));
    }

    private LandingGtuBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 7 as localFieldCount, one slot for each case of onFieldChange; index 0 is the
        // FadeOutLayout root, 2 the list, 3 the header, 4 the parking footer and 5 the list panel.
        super(bindingComponent, root, 7, (RecyclerView) bindings[2], (FadeOutLayout) bindings[0], (GtuHeaderBinding) bindings[3], (ListPanelBinding) bindings[5], (LandingParkingBinding) bindings[4]);
        mDirtyFlags = -1L;
        ensureBindingComponentIsNotNull(ViewBinder.class);
        list.setTag(null);
        fadeOutLayout.setTag(null);
        // setContainedBinding makes this binding the container of each included one, so their
        // rebind requests go through this binding.
        setContainedBinding(header);
        setContainedBinding(listPanel);
        // The LinearLayout at index 1 is the parent of the three included layouts.
        layoutContainer = (LinearLayout) bindings[1];
        layoutContainer.setTag(null);
        setContainedBinding(footer);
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
        // Pending work in any included binding also counts, since executeBindings runs their
        // bindings at its end.
        if (header.hasPendingBindings()) {
            return true;
        }
        if (footer.hasPendingBindings()) {
            return true;
        }
        if (listPanel.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 512 is part of every binding mask, so all bindings run again
            mDirtyFlags = 512;
        }
        // Included bindings keep their own flags, so each must be invalidated as well for a full
        // rebind.
        header.invalidateAll();
        footer.invalidateAll();
        listPanel.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots 1, 3, 4 and 5 are filled by updateRegistration and updateLiveDataRegistration in
        // this class; each case sets its matching bit of mDirtyFlags and returns true only for
        // BR._all.
        switch (localFieldId) {
            case 0:
                return onChangeParkingBinding((LandingParkingBinding) object, fieldId);
            case 1:
                return onChangeViewModel((LandingViewModel) object, fieldId);
            case 2:
                return onChangeHeaderBinding((GtuHeaderBinding) object, fieldId);
            case 3:
                return onChangeData((LiveData<ResourceState>) object, fieldId);
            case 4:
                return onChangeDetailState((ScooterResViewModel) object, fieldId);
            case 5:
                return onChangeLoading((androidx.lifecycle.MediatorLiveData<Boolean>) object, fieldId);
            case 6:
                return onChangeItemsBinding((ListPanelBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeParkingBinding(LandingParkingBinding viewBinding, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModel(LandingViewModel viewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeHeaderBinding(GtuHeaderBinding headerBinding, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeData(LiveData<ResourceState> data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDetailState(ScooterResViewModel detailState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 16;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeLoading(androidx.lifecycle.MediatorLiveData<Boolean> loadingBinding, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 32;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemsBinding(ListPanelBinding listPanelBinding, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 64;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The included bindings observe LiveData of their own, so they get the same lifecycle
        // owner as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        header.setLifecycleOwner(lifecycleOwner);
        footer.setLifecycleOwner(lifecycleOwner);
        listPanel.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Four variables are accepted; any other id returns false.
        if (BR.listener == variableId) {
            setListener((RemoteControlItemView.RemoteControlClickListener) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((LandingViewModel) variable);
        }
        else if (BR.itemModel == variableId) {
            setItemModel((ScooterResViewModel) variable);
        }
        else if (BR.formatter == variableId) {
            setFormatter((EventListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setListener(RemoteControlItemView.RemoteControlClickListener Listener) {
        this.listener = Listener;
        synchronized(this) {
            mDirtyFlags |= 128;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    @Override
    public void setViewModel(LandingViewModel ViewModel) {
        // Observes the view model in slot 1; bit 2 falls in masks 546 and 514, so list enabling,
        // control type and the included bindings' view model are all refreshed.
        updateRegistration(1, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 2;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setFormatter(EventListener Formatter) {
        // Bit 256 is caught only by mask 768, which passes the formatter to the footer as its
        // presenter.
        this.formatter = Formatter;
        synchronized(this) {
            mDirtyFlags |= 256;
        }
        notifyPropertyChanged(BR.formatter);
        super.requestRebind();
    }

    @Override
    public void setItemModel(ScooterResViewModel ItemModel) {
        // Observes the item model in slot 4; bit 16 is part of mask 536, which redraws the
        // background.
        updateRegistration(4, ItemModel);
        this.itemModel = ItemModel;
        synchronized(this) {
            mDirtyFlags |= 16;
        }
        notifyPropertyChanged(BR.itemModel);
        super.requestRebind();
    }


    @Override
    protected void executeBindings() {
        long bindingFlags = 0;
        synchronized(this) {
            bindingFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean loading = null;
        com.galmetia.uilibgtc.view.adapter.ControlBarAdapter.ConnectionType uiState = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> connectedState = null;
        androidx.lifecycle.LiveData<ResourceState> state = null;
        ResourceState stateValue = null;
        RemoteControlItemView.RemoteControlClickListener Listener = this.listener;
        com.galmetia.uilibgtc.landing.LandingViewModel viewModel = this.viewModel;
        ScooterResViewModel itemModel = this.itemModel;
        EventListener Formatter = this.formatter;
        java.lang.Object itemModelBackground = null;
        int itemModelResVer = 0;
        // 640 = 512+128: the listener is forwarded only on a full rebind or after setListener.
        long trickyBits0 = bindingFlags & 640;
        // 546 = 512+32+2: list enabling is recomputed on a full rebind, a new view model or a
        // change in the connected-state LiveData (slot 5). A connected-state change alone gives
        // 32, which passes here but fails 514, so uiState stays null and bindControlType is not
        // called.
        long visibilityBits0 = bindingFlags & 546;
        if (visibilityBits0 != 0) {
            if ((bindingFlags&514) != 0) {
                if (viewModel != null) {
                    uiState = viewModel.getUiState();
                }
            }
            if (viewModel != null) {
                connectedState = viewModel.getConnectedState();
            }
            // Registering slot 5 again on each pass follows a replaced LiveData; registering null
            // drops the old observer.
            updateLiveDataRegistration(5, connectedState);
            if (connectedState != null) {
                loading = connectedState.getValue();
            }
            // safeUnbox turns a null value (no view model, no LiveData or no value yet) into false
            // before binding.
            loading = ViewDataBinding.safeUnbox(loading);
        }
        // 536 = 512+16+8: the background is redrawn on a full rebind, a new item model or a new
        // state value; with no item model it is bound with null state, a null image and version 0.
        long trickyBits1 = bindingFlags & 536;
        if (trickyBits1 != 0) {
            if (itemModel != null) {
                state = itemModel.getState();
                itemModelBackground = itemModel.getDefaultPatchFile();
                itemModelResVer = itemModel.getResourceVersion();
            }
            updateLiveDataRegistration(3, state);
            if (state != null) {
                stateValue = state.getValue();
            }
        }
        long visibilityBits1 = bindingFlags & 768;
        if (visibilityBits0 != 0) {
            this.mBindingComponent.getViewBinder().bindItemsEnabled(this.list, loading);
        }
        // 514 = 512+2: only a new view model or a full rebind changes the control type and hands
        // the view model to the three included bindings.
        if ((bindingFlags&514) != 0) {
            this.mBindingComponent.getViewBinder().bindControlType(this.list, uiState);
            this.header.setViewModel(viewModel);
            this.listPanel.setViewModel(viewModel);
            this.footer.setViewModel(viewModel);
        }
        if (trickyBits1 != 0) {
            com.galmetia.uilibgtc.view.binding.AvailabilityBindings.bindBackgroundImage(this.fadeOutLayout, stateValue, itemModelBackground, itemModelResVer);
        }
        if (trickyBits0 != 0) {
            this.footer.setListener(Listener);
        }
        if (visibilityBits1 != 0) {
            this.footer.setPresenter(Formatter);
        }
        // Runs the included bindings now, so values set on them above take effect in this same
        // pass.
        ViewDataBinding.executeBindingsOn(this.header);
        ViewDataBinding.executeBindingsOn(this.footer);
        ViewDataBinding.executeBindingsOn(this.listPanel);
    }

    static {
        // Six binding slots; the includes go into the view at index 1, with layout names, binding
        // indices 3, 4 and 5, and layout resources given in matching order.
        INCLUDES = new ViewDataBinding.IncludedLayouts(6);
        INCLUDES.setIncludes(1, new String[]{"layout_landing_gtu_header", "layout_landing_gtu_parking_card", "layout_items_landing_view"}, new int[]{3, 4, 5}, new int[]{com.galmetia.uilibgtc.R.layout.layout_landing_gtu_header, com.galmetia.uilibgtc.R.layout.layout_landing_gtu_parking_card, com.galmetia.uilibgtc.R.layout.layout_items_landing_view});
        VIEW_ID_MAP = null;
    }

}
