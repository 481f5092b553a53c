/*
 * Base for view-model handlers bound to exactly one settings key; dispatch calls onValueChanged
 * only on an exact, case-sensitive match.
 */
package com.galmetia.smartclient.presentation.events.settings.handlers;

import androidx.lifecycle.ViewModel;

import com.galmetia.smartclient.presentation.events.BaseEventHandler;
import com.google.common.base.Strings;

public abstract class SingleKeyEventHandler<T extends ViewModel> extends BaseEventHandler<T> {
    private final String sharePreferenceKey;

    public SingleKeyEventHandler(@androidx.annotation.NonNull String sharePreferenceKey) {
        // Null and empty keys are rejected here, so the equals call in dispatch never runs on a
        // null receiver.
        if (Strings.isNullOrEmpty(sharePreferenceKey)) {
            throw new IllegalArgumentException("Event sharePreferenceKey not allowed null or Empty");
        }
        this.sharePreferenceKey = sharePreferenceKey;
    }

    public abstract void onValueChanged(T viewModel);

    /**
     * Final, so subclasses cannot change the matching rule.
     */
    public final void dispatch(String sharePreferenceKey, T viewModel) {
        if (this.sharePreferenceKey.equals(sharePreferenceKey)) {
            onValueChanged(viewModel);
        }
    }

}
