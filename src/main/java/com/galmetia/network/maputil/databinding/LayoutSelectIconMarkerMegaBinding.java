/*
 * Holds typed references to the views of the mega marker layout: a ConstraintLayout root, a center
 * Guideline, a nested bubble binding for the indicator and a pin image. Inflation through either
 * inflate overload, or a direct call to bind on an existing view, ends in bind. bind resolves
 * every child by ID and either returns a complete binding or throws naming the first missing view.
 * Unlike the other marker bindings, the indicator here is bound with LayoutBubbleMegaBinding.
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

public final class LayoutSelectIconMarkerMegaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline center;

  @NonNull
  public final LayoutBubbleMegaBinding indicatorLayout;

  @NonNull
  public final AppCompatImageView pinImg;

  private LayoutSelectIconMarkerMegaBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline center, @NonNull LayoutBubbleMegaBinding indicatorLayout,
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
  public static LayoutSelectIconMarkerMegaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSelectIconMarkerMegaBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attachment is kept out of inflate so that the returned View is the layout root, which bind
    // then uses. When attachToParent is true, parent must not be null because addView is called on
    // it.
    View root = inflater.inflate(R.layout.layout_select_icon_marker_mega, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSelectIconMarkerMegaBinding bind(@NonNull View rootView) {
    // Name of the first required view that is missing from the layout.
    String missingId;
    // A null lookup sets missingId and breaks past the return to the throw. Checks run center,
    // indicatorLayout, pinImg, so the earliest missing one is named.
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
      // Any required view missing from the nested bubble layout throws here, before pin_img is
      // looked up.
      LayoutBubbleMegaBinding binding_indicatorLayout = LayoutBubbleMegaBinding.bind(indicatorLayout);

      AppCompatImageView pinImg = rootView.findViewById(R.id.pin_img);
      if (pinImg == null) {
        missingId = "pinImg";
        break missingId;
      }

      // A ClassCastException follows if the root is not a ConstraintLayout.
      return new LayoutSelectIconMarkerMegaBinding((ConstraintLayout) rootView, center,
          binding_indicatorLayout, pinImg);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
