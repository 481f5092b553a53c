package com.galmetia.common.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.galmetia.common.ui.R;

/**
 * Data-binding base for a layout whose content sits behind a ViewStub. The view model is held here
 * and handed to the stub's own binding.
 */
public abstract class StubLayoutBinding extends ViewDataBinding {
        @NonNull
    public final ViewStubProxy viewStub;

    /**
     * Stored so executeBindings can pass it to the inflated child binding.
     */
    protected Object viewModel;

        protected StubLayoutBinding(Object obj, View view, int i,
            ViewStubProxy viewStub) {
        super(obj, view, i);
        this.viewStub = viewStub;
    }

    @NonNull
    public static StubLayoutBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Uses the default component that DataBindingUtil registers for the app.
        return inflateWithComponent(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static StubLayoutBinding inflateWithComponent(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z, Object obj) {
        // The cast assumes stubLayout produces this binding type. When z is true the root is
        // attached to viewGroup.
        return (StubLayoutBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.item_msg_layout, viewGroup, z, obj);
    }

    public abstract void setViewModel(Object obj);
}
