/*
 * Abstract base for a panel binding whose layout root is a RecyclerView exposed as list, with a
 * LandingViewModel variable that subclasses store and apply through setViewModel.
 */
package com.galmetia.uilibgtc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.galmetia.uilibgtc.landing.LandingViewModel;

public abstract class ListPanelBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView list;
  protected ListPanelBinding(Object object, View root, int fieldCount, RecyclerView list) {
    super(object, root, fieldCount);
      this.list = list;
  }
    public abstract void setViewModel(LandingViewModel viewModel);
    protected LandingViewModel viewModel;
}
