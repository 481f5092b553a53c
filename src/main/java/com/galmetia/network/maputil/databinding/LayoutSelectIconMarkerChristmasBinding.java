/*
 * Gives typed access to the views of one inflated marker layout: a root ConstraintLayout, a
 * Guideline, a nested indicator binding and a pin image. Callers either inflate the layout through
 * one of the two inflate overloads or pass an existing view to bind. Both paths end in bind, which
 * looks up each child by ID and builds the object only when all three are found. The indicator
 * view is bound in turn through LayoutIconMarkerDefaultBinding.bind, so its own required children
 * are checked as well.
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

public final class LayoutSelectIconMarkerChristmasBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline center;

  @NonNull
  public final LayoutIconMarkerDefaultBinding indicatorLayout;

  @NonNull
  public final AppCompatImageView pinImg;

  private LayoutSelectIconMarkerChristmasBinding(@NonNull ConstraintLayout rootView,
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
  public static LayoutSelectIconMarkerChristmasBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSelectIconMarkerChristmasBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; addView is done by hand instead, so bind always receives the
    // layout's own root rather than the parent. parent must be non-null whenever attachToParent is
    // true, since addView is called on it.
    View root = inflater.inflate(R.layout.layout_select_icon_marker_christmas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSelectIconMarkerChristmasBinding bind(@NonNull View rootView) {
    // Name of the first required view that is missing from the layout.
    String missingId;
    // Each failed lookup stores its name and breaks to the throw below, while success returns from
    // inside the block. The first missing view in the order center, indicatorLayout, pinImg is the
    // one reported.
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
      // The nested bind runs before pin_img is looked up, so a child missing inside the indicator
      // fails first.
      LayoutIconMarkerDefaultBinding binding_indicatorLayout = LayoutIconMarkerDefaultBinding.bind(indicatorLayout);

      AppCompatImageView pinImg = rootView.findViewById(R.id.pin_img);
      if (pinImg == null) {
        missingId = "pinImg";
        break missingId;
      }

      // The root view must be a ConstraintLayout, or this cast throws ClassCastException.
      return new LayoutSelectIconMarkerChristmasBinding((ConstraintLayout) rootView, center,
          binding_indicatorLayout, pinImg);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
