/*
 * Abstract base for the main panel binding: it holds the root's RecyclerView, a FadeOutLayout and
 * three nested bindings for header, list panel and footer, and declares setters for four variables
 * that subclasses store in the protected fields beside them.
 */
package com.galmetia.uilibgtc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.galmetia.uilibgtc.landing.LandingViewModel;
import com.galmetia.uilibgtc.landing.ScooterResViewModel;
import com.galmetia.uilibgtc.view.component.FadeOutLayout;
import com.galmetia.uilibgtc.view.component.RemoteControlItemView;

import app.api.EventListener;

public abstract class MainPanelBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView list;
  @NonNull
  public final FadeOutLayout fadeOutLayout;
  @NonNull
  public final GtuHeaderBinding header;
    /**
     * listPanel is a ListPanelBinding, so its LandingViewModel is set through its own
     * setViewModel, separately from this binding's viewModel field.
     */
    @NonNull
    public final ListPanelBinding listPanel;
  @NonNull
  public final LandingParkingBinding footer;
  protected MainPanelBinding(Object object, View root, int fieldCount, RecyclerView list,
      FadeOutLayout fadeOutLayout, GtuHeaderBinding header, ListPanelBinding listPanel,
      LandingParkingBinding footer) {
    super(object, root, fieldCount);
    this.list = list;
    this.fadeOutLayout = fadeOutLayout;
    this.header = header;
      this.listPanel = listPanel;
    this.footer = footer;
  }
    /**
     * Each abstract setter pairs with the protected field declared right after it, which the
     * implementing binding reads when it binds.
     */
    public abstract void setListener(RemoteControlItemView.RemoteControlClickListener listener);
    protected RemoteControlItemView.RemoteControlClickListener listener;

    public abstract void setViewModel(LandingViewModel viewModel);
    protected LandingViewModel viewModel;
    public abstract void setFormatter(EventListener formatter);
    protected EventListener formatter;
    public abstract void setItemModel(ScooterResViewModel itemModel);
    protected ScooterResViewModel itemModel;
}
