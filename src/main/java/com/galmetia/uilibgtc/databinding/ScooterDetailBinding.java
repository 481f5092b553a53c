/*
 * Binds the scooter detail layout to a LandingViewModel, a presenter and a click listener, turning
 * every change into bits of mDirtyFlags that executeBindings later reads and clears. Setters and
 * the onChange handlers set one bit each: 1 scooter state, 2 location, 4 pending location, 8 view
 * model, 0x10 connected state, 0x20 trunk status, 0x40 presenter and 0x80 listener, while
 * invalidateAll sets 0x100 to force a full pass. executeBindings re-reads only the LiveData groups
 * whose bits are set, re-registers them as observed fields 0 to 5, and hands the values to the
 * ViewBinder from the binding component. Clicks on four items come back through onItemClick.
 */
package com.galmetia.uilibgtc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.galmetia.uilibgtc.BR;
import com.galmetia.uilibgtc.R;
import com.galmetia.uilibgtc.view.click.ItemClickListener;
import com.galmetia.uilibgtc.landing.LandingViewModel;
import com.galmetia.uilibgtc.view.binding.ViewBinder;
import com.galmetia.uilibgtc.view.component.FindScooterFrame;
import com.galmetia.uilibgtc.view.component.FindScooterItemView;
import com.galmetia.uilibgtc.view.component.HornItemView;
import com.galmetia.uilibgtc.view.component.LightItemView;
import com.galmetia.uilibgtc.view.component.ParkingBackground;
import com.galmetia.uilibgtc.view.component.ParkingCard;
import com.galmetia.uilibgtc.view.component.RemoteControlItemView;

import app.api.EventListener;
import app.maintenance.Location2;
import scooter.domain.LockState;
import scooter.domain.FindScooterMode;
import scooter.domain.ScooterEvent;

public class ScooterDetailBinding extends LandingParkingBinding implements ItemClickListener.OnItemClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only slots 9 and 10 are found by id alone; the constructor reads those views from the same
     * slots of the bindings array.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        // views that carry an id but no binding expression
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scooterStatusText, 9);
        sViewsWithIds.put(R.id.findScooterFrame, 10);
    }

    /**
     * Starts at -1 so every bit counts as dirty before the constructor's invalidateAll replaces it
     * with 0x100.
     */
    private long mDirtyFlags = -1L;

    /**
     * A Flow with no public field, kept here because executeBindings toggles its visibility for
     * the separate mode.
     */
    @NonNull
    private final Flow mboundView1;
    /**
     * Each callback is an ItemClickListener that calls onItemClick with its own source id from 1
     * to 4, created once in the constructor.
     */
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback1;

    public ScooterDetailBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots: the root plus every view with an id or an expression, indexed 0 to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index used in updateLiveDataRegistration or updateRegistration. Each
        // handler marks its own dirty bit and returns true only for a whole-object change
        // (BR._all), which lets the base class schedule a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeMetric((LiveData<ScooterEvent>) object, fieldId);
            case 1:
                return onChangeRightStatus((LiveData<Location2>) object, fieldId);
            case 2:
                return onChangeLeftStatus((LiveData<Location2>) object, fieldId);
            case 3:
                return onChangeViewModel((LandingViewModel) object, fieldId);
            case 4:
                return onChangeBusy((MediatorLiveData<Boolean>) object, fieldId);
            case 5:
                return onChangeBattery((LiveData<LockState>) object, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Returns false for any variable id other than presenter, listener and viewModel, telling
        // the caller that this layout does not declare it.
        if (BR.presenter == variableId) {
            setPresenter((EventListener) variable);
        }
        else if (BR.listener == variableId) {
            setListener((RemoteControlItemView.RemoteControlClickListener) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((LandingViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setListener(@Nullable RemoteControlItemView.RemoteControlClickListener Listener) {
        this.listener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable LandingViewModel ViewModel) {
        // Moves observation to the new view model as local field 3, dropping the old one, so its
        // property changes reach onChangeViewModel; bit 8 is in every group mask, so all LiveData
        // groups are re-read.
        updateRegistration(3, ViewModel);

        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setPresenter(@Nullable EventListener presenter) {
        // Bit 0x40 falls only in the 0x14e mask, so a new presenter re-reads the two location
        // LiveData and re-runs bindParkingCardClick alone.
        this.presenter = presenter;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x100 is in every mask in executeBindings, so the next pass reads all data and also
            // attaches the click listeners.
            mDirtyFlags = 256L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards clicks of the scooter, horn and light items to the bound listener.
     */
    @Override
    public final void onItemClick(int sourceId, View callbackView) {
        // Source ids follow the constructor: 1 is the left scooter item, 2 horn, 3 light and 4 the
        // right scooter item. Each case sends the click to the same listener, and a null listener
        // makes the click a no-op.
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                RemoteControlItemView.RemoteControlClickListener listenerObjectNonNull0 = listener;
                boolean listenerObjectJavaLangObjectNull1 = false;

                listenerObjectJavaLangObjectNull1 = (listenerObjectNonNull0) != (null);
                if (listenerObjectJavaLangObjectNull1) {
                    listenerObjectNonNull0.onClick(callbackView);
                }
                break;
            }
            case 2: {
                RemoteControlItemView.RemoteControlClickListener listenerObjectNonNull0 = listener;
                boolean listenerObjectJavaLangObjectNull1 = false;

                listenerObjectJavaLangObjectNull1 = (listenerObjectNonNull0) != (null);
                if (listenerObjectJavaLangObjectNull1) {
                    listenerObjectNonNull0.onClick(callbackView);
                }
                break;
            }
            case 3: {
                RemoteControlItemView.RemoteControlClickListener listenerObjectNonNull0 = listener;
                boolean listenerObjectJavaLangObjectNull1 = false;

                listenerObjectJavaLangObjectNull1 = (listenerObjectNonNull0) != (null);
                if (listenerObjectJavaLangObjectNull1) {
                    listenerObjectNonNull0.onClick(callbackView);
                }
                break;
            }
            case 4: {
                RemoteControlItemView.RemoteControlClickListener listenerObjectNonNull0 = listener;
                boolean listenerObjectJavaLangObjectNull1 = false;

                listenerObjectJavaLangObjectNull1 = (listenerObjectNonNull0) != (null);
                if (listenerObjectJavaLangObjectNull1) {
                    listenerObjectNonNull0.onClick(callbackView);
                }
                break;
            }
        }
    }

    /**
     * Reads the dirty flags, observes the view model's live data and pushes the values into the views.
     */
    @Override
    protected void executeBindings() {
        long localFlags;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so a change arriving while the views
            // are being set marks a new pass instead of being lost.
            localFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        EventListener currentPresenter = presenter;
        LandingViewModel currentViewModel = viewModel;
        // 0x14e covers the two location fields, the view model, the presenter and the full-pass
        // bit.
        long cardFlags = localFlags & 0x14eL;
        LockState lockStateObject30;
        boolean connected;
        boolean gtuActive;
        FindScooterMode scooterMode;
        ScooterEvent scooterEventObject20;
        Location2 rightStatus;
        int singleModeVisibility;
        int separateModeVisibility;
        Location2 leftStatus;
        // 0x17f is every bit except the listener's 0x80; when none of them is set, all values keep
        // their defaults and no binder call below matches.
        if ((0x17fL & localFlags) != 0L) {
            // Example: a connected-state change sets 0x10, so this branch re-reads the state,
            // connected and trunk values. Below, the two scooter buttons (0x139, 0x119) and horn
            // and light (0x118) are re-bound, while the location and mode blocks are skipped.
            if ((localFlags & 0x139L) != 0L) {
                LiveData<ScooterEvent> liveDataObject10;
                LiveData<Boolean> connectedLive;
                LiveData<LockState> liveDataObject14;
                if (currentViewModel != null) {
                    liveDataObject10 = currentViewModel.getScooterStateLive();
                    connectedLive = currentViewModel.getConnectedState();
                    liveDataObject14 = currentViewModel.getTrunkStatusLive();
                } else {
                    liveDataObject14 = null;
                    liveDataObject10 = null;
                    connectedLive = null;
                }
                // Re-registering replaces the LiveData observed under each field id, so a new view
                // model's LiveData are watched and a null leaves that field unobserved.
                updateLiveDataRegistration(0, liveDataObject10);
                updateLiveDataRegistration(4, connectedLive);
                updateLiveDataRegistration(5, liveDataObject14);
                if (liveDataObject10 != null) {
                    scooterEventObject20 = liveDataObject10.getValue();
                } else {
                    scooterEventObject20 = null;
                }
                Boolean connectedValue = connectedLive != null ? connectedLive.getValue() : null;
                lockStateObject30 = liveDataObject14 != null ? liveDataObject14.getValue() : null;
                // safeUnbox turns a missing value into false, so a null connected state binds as
                // not connected.
                connected = ViewDataBinding.safeUnbox(connectedValue);
            } else {
                scooterEventObject20 = null;
                lockStateObject30 = null;
                connected = false;
            }
            if (cardFlags != 0L) {
                LiveData<Location2> rightStatusLive;
                LiveData<Location2> leftStatusLive;
                if (currentViewModel != null) {
                    rightStatusLive = currentViewModel.getLocationLive();
                    leftStatusLive = currentViewModel.getPendingLocationLive();
                    // gtuActive is read only in this branch, yet the parking background call below
                    // also uses it; that call's mask 0x108 always overlaps 0x14e, so the value is
                    // read whenever that call runs.
                    gtuActive = currentViewModel.isGtuActive();
                } else {
                    rightStatusLive = null;
                    leftStatusLive = null;
                    gtuActive = false;
                }
                updateLiveDataRegistration(1, rightStatusLive);
                updateLiveDataRegistration(2, leftStatusLive);
                if (rightStatusLive != null) {
                    rightStatus = rightStatusLive.getValue();
                } else {
                    rightStatus = null;
                }
                if (leftStatusLive != null) {
                    leftStatus = leftStatusLive.getValue();
                } else {
                    leftStatus = null;
                }
            } else {
                rightStatus = null;
                leftStatus = null;
                gtuActive = false;
            }
            long modeFlags = localFlags & 0x108L;
            if (modeFlags != 0L) {
                if (currentViewModel != null) {
                    scooterMode = currentViewModel.getScooterMode();
                } else {
                    scooterMode = null;
                }
                // A null view model gives a null mode, so both checks fail and both visibilities
                // become GONE.
                boolean singleMode = scooterMode == FindScooterMode.SINGLE_MODE;
                boolean separateMode = scooterMode == FindScooterMode.SEPARATE_MODE;
                if (modeFlags != 0L) {
                    localFlags |= singleMode ? 4096L : 2048L;
                }
                if ((localFlags & 0x108L) != 0L) {
                    localFlags |= separateMode ? 1024L : 512L;
                }
                // SINGLE_MODE shows both scooter items, SEPARATE_MODE shows mboundView1, and any
                // other mode hides both.
                singleModeVisibility = singleMode ? View.VISIBLE : View.GONE;
                separateModeVisibility = separateMode ? View.VISIBLE : View.GONE;
            } else {
                scooterMode = null;
                separateModeVisibility = 0;
                singleModeVisibility = 0;
            }
        } else {
            scooterMode = null;
            separateModeVisibility = 0;
            scooterEventObject20 = null;
            singleModeVisibility = 0;
            lockStateObject30 = null;
            connected = false;
            leftStatus = null;
            rightStatus = null;
            gtuActive = false;
        }
        // first binding: attach the click callbacks
        if ((localFlags & 0x100L) != 0L) {
            hornItem.setOnClickListener(mCallback2);
            lightItem.setOnClickListener(mCallback3);
            scooterItemLeft.setOnClickListener(mCallback1);
            scooterItemRight.setOnClickListener(mCallback4);
        }
        if ((0x108L & localFlags) != 0L) {
            scooterItemLeft.setVisibility(singleModeVisibility);
            scooterItemRight.setVisibility(singleModeVisibility);
            // Uses gtuActive from the location branch and the mode from the branch above, both
            // re-read when the view model changes.
            this.mBindingComponent.getViewBinder().bindParkingBackground(parkingBackground, gtuActive);
            mboundView1.setVisibility(separateModeVisibility);
            this.mBindingComponent.getViewBinder().bindFindScooterGap(flow, scooterMode);
        }
        if ((0x139L & localFlags) != 0L) {
            // Only the left scooter item receives the trunk status, so a trunk change (0x20)
            // re-binds just this button; the right item below gets null instead.
            this.mBindingComponent.getViewBinder().bindFindScooterButton(scooterItemLeft, connected, scooterEventObject20, lockStateObject30);
        }
        if ((0x119L & localFlags) != 0L) {
            this.mBindingComponent.getViewBinder().bindFindScooterButton(scooterItemRight, connected, scooterEventObject20, null);
        }
        if ((0x118L & localFlags) != 0L) {
            this.mBindingComponent.getViewBinder().bindRemoteButton(hornItem, connected);
            this.mBindingComponent.getViewBinder().bindRemoteButton(lightItem, connected);
        }
        if ((0x14eL & localFlags) != 0L) {
            // Needs the presenter and both locations, and bit 0x40 is in this mask, so a new
            // presenter reaches this call.
            this.mBindingComponent.getViewBinder().bindParkingCardClick(parkingCard, gtuActive, currentPresenter, rightStatus, leftStatus);
        }
        if ((localFlags & 0x10eL) != 0L) {
            // The mask leaves out 0x40, so the distance text ignores presenter changes but follows
            // both locations and gtuActive.
            this.mBindingComponent.getViewBinder().bindParkingDistance(titleText, gtuActive, rightStatus, leftStatus);
        }
    }

    /**
     * Registered as field 0 on the scooter state LiveData; any other property id is ignored and
     * returns false.
     */
    private boolean onChangeMetric(@Nullable LiveData<ScooterEvent> value, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeRightStatus(@Nullable LiveData<Location2> value, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeLeftStatus(@Nullable LiveData<Location2> value, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModel(@Nullable LandingViewModel viewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field 4 carries the connected-state LiveData from getConnectedState and marks bit 0x10.
     */
    private boolean onChangeBusy(@Nullable MediatorLiveData<Boolean> vJavaLangObjectNull, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field 5 carries the trunk status LiveData of LockState and marks bit 0x20.
     */
    private boolean onChangeBattery(@Nullable LiveData<LockState> value, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private ScooterDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Six local fields match ids 0 to 5. parkingCard comes from slot 0, the root view, and
        // each other view is taken from its fixed slot.
        super(bindingComponent, root, 6, (FindScooterItemView) bindings[4], (FindScooterFrame) bindings[10], (FindScooterItemView) bindings[8], (HornItemView) bindings[6], (LightItemView) bindings[7], (ParkingCard) bindings[0], (ParkingBackground) bindings[1], (Flow) bindings[2], (TextView) bindings[3], (TextView) bindings[9]);
        // Throws unless the binding component provides a ViewBinder, since every binder call in
        // executeBindings goes through it.
        ensureBindingComponentIsNotNull(ViewBinder.class);
        this.scooterItemLeft.setTag(null);
        this.scooterItemRight.setTag(null);
        this.hornItem.setTag(null);
        this.lightItem.setTag(null);
        this.parkingCard.setTag(null);
        this.parkingBackground.setTag(null);
        this.mboundView1 = (Flow) bindings[5];
        this.mboundView1.setTag(null);
        this.flow.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // Callbacks are built after all views are set and before invalidateAll, so the first pass
        // has listeners to attach.
        this.mCallback4 = new ItemClickListener(this, 4);
        this.mCallback2 = new ItemClickListener(this, 2);
        this.mCallback3 = new ItemClickListener(this, 3);
        this.mCallback1 = new ItemClickListener(this, 1);
        invalidateAll();
    }
}
