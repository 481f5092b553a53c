/*
 * Concrete binding for the stub layout. It wraps the ViewStub found by mapBindings in a
 * ViewStubProxy and forwards its viewModel to whatever binding the stub yields once inflated.
 * mDirtyFlags is guarded by synchronizing on this: bit 0x1 marks a new viewModel and bit 0x2 a
 * full invalidate. setViewModel and invalidateAll set bits and request a rebind, and
 * executeBindings consumes them.
 */
package com.galmetia.common.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.galmetia.common.ui.R;
import com.galmetia.uilibgtc.BR;

public class StubLayoutBindingImpl extends StubLayoutBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final FrameLayout mboundView0;
    private long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.viewStub, 1);
    }

    public StubLayoutBindingImpl(DataBindingComponent bindingComponent, @NonNull View view) {
        // 2 slots: the root FrameLayout in slot 0 and the stub in slot 1.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 2, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel(variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(Object viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // The flags are read and cleared together under the lock. A viewModel set while
            // bindings run therefore sets a fresh bit and a new rebind request, rather than being
            // wiped by this pass.
            mDirtyFlags = 0;
        }
        // The mask 3 tests both bits. After invalidateAll the flags are 0x2 and 3 & 0x2 = 2; after
        // setViewModel alone they are 0x1 and 3 & 0x1 = 1. Either case forwards the variable once
        // the stub is inflated.
        Object viewModel = this.viewModel;
        // Pass the variable on to the binding of the inflated stub.
        if ((((3 & dirtyFlags) != 0) && this.viewStub.isInflated())) {
            this.viewStub.getBinding().setVariable(BR.viewModel, viewModel);
        }
        // Whenever a child binding exists, its bindings run now, even when no bit was set, so it
        // updates in the same pass as this binding.
        if (this.viewStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(this.viewStub.getBinding());
        }
    }

    private StubLayoutBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0, new ViewStubProxy((ViewStub) bindings[1]));
        // -1 sets every bit, but invalidateAll below overwrites it with 0x2.
        this.mDirtyFlags = -1;
        FrameLayout frameLayout = (FrameLayout) bindings[0];
        this.mboundView0 = frameLayout;
        frameLayout.setTag(null);
        // Gives the proxy this binding, whose component it uses when the stub inflates.
        this.viewStub.setContainingBinding(this);
        setRootTag(view);
        invalidateAll();
    }
}
