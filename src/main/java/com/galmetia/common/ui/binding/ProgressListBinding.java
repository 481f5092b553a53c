/*
 * Abstract data-binding base for a layout with a progress bar and a list. It keeps the ProgressBar
 * and RecyclerView handed to its constructor as public final fields. It declares the viewModel
 * setter that a concrete subclass supplies.
 */
package com.galmetia.common.ui.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.galmetia.common.ui.message.livedata.MessageViewModel;

public abstract class ProgressListBinding extends ViewDataBinding {
    
    @NonNull
    public final ProgressBar progressBar;
    
    @NonNull
    public final RecyclerView recyclerView;
    protected ProgressListBinding(Object bindingComponent, View view, int localFieldCount,
            View topDivider,
            ProgressBar progressBar,
            RecyclerView recyclerView) {
        super(bindingComponent, view, localFieldCount);
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
    }
    
    public abstract void setViewModel(MessageViewModel messageViewModel);
}
