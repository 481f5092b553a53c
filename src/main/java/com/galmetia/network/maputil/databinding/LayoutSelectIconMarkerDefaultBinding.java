/*
 * Binds the default marker layout to typed fields: its ConstraintLayout root, a center Guideline,
 * a nested indicator binding and a pin image. Both inflate overloads inflate the layout and then
 * delegate to bind, which finds each required child by ID and constructs the binding only when
 * none is missing. The indicator child is bound through LayoutIconMarkerDefaultBinding.bind, so
 * one missing lookup, here or in that nested layout, aborts the whole binding with a
 * NullPointerException.
 */
package com.galmetia.network.maputil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.galmetia.network.maputil.R;

public final class LayoutSelectIconMarkerDefaultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline center;

  @NonNull
  public final LayoutIconMarkerDefaultBinding indicatorLayout;

  @NonNull
  public final AppCompatImageView pinImg;

  private LayoutSelectIconMarkerDefaultBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline center, @NonNull LayoutIconMarkerDefaultBinding indicatorLayout,
      @NonNull AppCompatImageView pinImg) {
    this.rootView = rootView;
    this.center = center;
    this.indicatorLayout = indicatorLayout;
    this.pinImg = pinImg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSelectIconMarkerDefaultBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSelectIconMarkerDefaultBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below, so the View returned is always the layout root that bind
    // expects, never the parent. A null parent with attachToParent true would fail in addView.
    View root = inflater.inflate(R.layout.layout_select_icon_marker_default, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSelectIconMarkerDefaultBinding bind(@NonNull View rootView) {
    // Name of the first required view that is missing from the layout.
    String missingId;
    // Lookups run in a fixed order, and the first null records its name and jumps to the throw.
    // Only a complete set reaches the return, so the exception message always names exactly one
    // missing view.
    missingId: {
      Guideline center = rootView.findViewById(R.id.center);
      if (center == null) {
        missingId = "center";
        break missingId;
      }

      View indicatorLayout = rootView.findViewById(R.id.indicatorLayout);
      if (indicatorLayout == null) {
        missingId = "indicatorLayout";
        break missingId;
      }
      // Failures inside the nested indicator layout surface from this call, before pin_img is ever
      // checked.
      LayoutIconMarkerDefaultBinding binding_indicatorLayout = LayoutIconMarkerDefaultBinding.bind(indicatorLayout);

      AppCompatImageView pinImg = rootView.findViewById(R.id.pin_img);
      if (pinImg == null) {
        missingId = "pinImg";
        break missingId;
      }

      // Casting the root assumes the layout's top element is a ConstraintLayout.
      return new LayoutSelectIconMarkerDefaultBinding((ConstraintLayout) rootView, center,
          binding_indicatorLayout, pinImg);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
