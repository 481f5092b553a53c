/*
 * Abstract data-binding base for a layout whose content comes from a ViewStub. It exposes the stub
 * through a ViewStubProxy and holds the last viewModel given to it. Its static inflate helpers go
 * through ViewDataBinding.inflateInternal and cast the result to this type.
 */
package com.galmetia.common.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.galmetia.common.ui.R;

public abstract class StubLayoutBinding extends ViewDataBinding {
        @NonNull
    public final ViewStubProxy viewStub;

    /**
     * Written by the subclass's setViewModel and read in executeBindings, which passes it on to
     * the stub's own binding.
     */
    protected Object viewModel;

        protected StubLayoutBinding(Object bindingComponent, View view, int localFieldCount,
            ViewStubProxy viewStub) {
        super(bindingComponent, view, localFieldCount);
        this.viewStub = viewStub;
    }

    @NonNull
    public static StubLayoutBinding inflate(@NonNull LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // getDefaultComponent returns the component set on DataBindingUtil, or null when none was
        // set.
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static StubLayoutBinding inflateWithComponent(@NonNull LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // The cast assumes stubLayout produces this binding type. When attachToRoot is true the
        // inflated root is attached to root.
        return (StubLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_msg_layout, root, attachToRoot, component);
    }

    public abstract void setViewModel(Object viewModel);
}
