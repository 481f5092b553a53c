/*
 * Base for view-model handlers that react to any of several settings keys: dispatch calls
 * onValueChanged only when the changed key is in the list given at construction.
 */
package com.galmetia.smartclient.presentation.events.settings.handlers;

import androidx.lifecycle.ViewModel;

import com.galmetia.smartclient.presentation.events.BaseEventHandler;

import java.util.List;

public abstract class MultiKeyEventHandler<T extends ViewModel> extends BaseEventHandler<T> {
    private final List<String> sharePreferenceKeys;

    public MultiKeyEventHandler(@androidx.annotation.NonNull List<String> sharePreferenceKeys) {
        // An empty list is rejected at construction, so every handler watches at least one key.
        if (sharePreferenceKeys.isEmpty()) {
            throw new IllegalArgumentException("Event sharePreferenceKeys not allowed Empty");
        }
        this.sharePreferenceKeys = sharePreferenceKeys;
    }

    public abstract void onValueChanged(T viewModel);

    public void dispatch(String sharePreferenceKey, T viewModel) {
        if (sharePreferenceKeys.contains(sharePreferenceKey)) {
            onValueChanged(viewModel);
        }
    }

}
